/*
 * Records a portrait video with a live camera preview and hands the caller either the new clip as
 * a media-store URI or a video picked from the device. onCreate opens the front camera when there
 * is one (the back one otherwise), sizes the preview frame and attaches a CameraPreview. The
 * record toggle builds a MediaRecorder around the unlocked camera and starts a 100 ms timer for
 * the elapsed label and progress bar. Stopping either rejects clips under 5 seconds and reopens
 * the camera, or releases it and opens a preview screen whose OK inserts the file's metadata.
 * mCamera, mMediaRecorder and m_Stopped are shared by these steps and by the lifecycle callbacks,
 * which release the camera on pause.
 */
package com.evtaria.tribes.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.evtaria.tribes.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity {
	
	private static final boolean AUTO_HIDE = true;
	/**
	 * Delay before immersive mode is reapplied once the system bars reappear; passed to
	 * delayedHide.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final boolean TOGGLE_ON_CLICK = true;
	/**
	 * Request codes that onActivityResult uses to tell the preview screen's result from the video
	 * picker's.
	 */
	private static final int REQUEST_VIDEO_PREVIEW = 1;
	private static final int REQUEST_CAMERA_ROLL = 0;
	
	private FrameLayout mPreviewLayout;
	private CameraPreview mPreview;
	private ToggleButton mRecordButton;
	private TextView mTimeLabel;
	private View mProgressBar;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private File mOutputFile;
	/**
	 * Facing constant of the open camera; onFlip switches to the other facing.
	 */
	private int mCameraType;
	/**
	 * Id of the camera last requested in getCameraInstance; resetCamera reopens it and
	 * prepareVideoRecorder looks up its CamcorderProfile.
	 */
	private int mCameraId;
	/**
	 * Sensor orientation in degrees of that camera, later passed to the recorder as its
	 * orientation hint.
	 */
	private int mOrientation;
	private Button mFlipButton;
	private Button mCameraRollButton;
	/**
	 * Metadata for the current output file, built in getOutputMediaFile and inserted into the
	 * media store only when the preview screen returns OK.
	 */
	private ContentValues mContentValues;
	private Handler mTimeHandler = new Handler();
	private long mStartTime;
	/**
	 * Set once a recording is stopped or cancelled so the recorder is stopped and released only
	 * once; cleared only after a successful prepare.
	 */
	private boolean m_Stopped;
	/**
	 * Recording limit in seconds from the launching intent; 0 means no limit.
	 */
	private int mMaxDuration;

	/**
	 * Scans camera ids in ascending order and returns the first front-facing one, or -1 if there
	 * is none.
	 */
	private static int getFrontCameraId() {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return -1; // No front-facing camera found
	}

	/**
	 * Returns the first id whose facing is anything but front, so a device with only a front
	 * camera gives -1.
	 */
	private static int getBackCameraId() {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return -1; // No back-facing camera found
	}

	/**
	 * Picks the preview size closest to a 4:3 ratio that is narrower than 800
	 * pixels.
	 * 
	 * @param sizes
	 */
	private Size getOptimalPreviewSize(List<Size> sizes) {
		// Keeps the size with the smallest ratio gap among widths under 800; ties keep the earlier
		// one. With 1280x960, 640x480 and 720x480, 1280x960 is skipped for width, 640x480 gives a
		// gap of 0 and wins over 720x480's 0.17. Returns null for a null list or when no width is
		// under 800.
		double targetRatio = (double) 4 / 3;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find a size that matches the aspect ratio
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) < minDiff && size.width < 800) {
				optimalSize = size;
				minDiff = Math.abs(ratio - targetRatio);
			}
		}

		return optimalSize;
	}

	private int[] getOptimalPreviewFps(List<int[]> fpsList) {
		// Keeps the range with the highest maximum and breaks ties with the higher minimum; from
		// {15000,30000}, {30000,30000} and {7500,24000} it returns {30000,30000}. An empty list
		// gives {0,0}.
		int[] bestFps = new int[] { 0, 0 };

		for (int[] fps : fpsList) {
			if (fps[1] > bestFps[1]
					|| (fps[1] == bestFps[1] && fps[0] > bestFps[0])) { //use the highest MAX fps range
				bestFps = fps;
			}
		}
		return bestFps;
	}

	/**
	 * An id of -1 selects the back camera. The id and sensor orientation go into fields before the
	 * camera is opened; any exception in lookup or open is reported and yields null, and every
	 * caller then shows the failure alert.
	 */
	public Camera getCameraInstance(int id) {
		Camera c = null;
		try {
			if (id == -1) {
				id = getBackCameraId();
			}
			mCameraId = id;

			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(id, ci);
			mOrientation = ci.orientation;
			c = Camera.open(id);
		} catch (Exception e) {
			Crashlytics.logException(e);
			return null;
		}
		// Preview display and picture rotation are fixed at 90 degrees for the portrait layout,
		// while recordings use the sensor's own orientation through mOrientation.
		c.setDisplayOrientation(90);
		Camera.Parameters parameters = c.getParameters();

		List<Size> sizes = parameters.getSupportedPreviewSizes();
		Size optimalSize = getOptimalPreviewSize(sizes);

		parameters.set("orientation", "portrait");
		parameters.setRotation(90);

		List<int[]> fps = parameters.getSupportedPreviewFpsRange();

		int[] optimalFps = getOptimalPreviewFps(fps);

		parameters.setPreviewFpsRange(optimalFps[0], optimalFps[1]);
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		c.setParameters(parameters);
		return c;
	}

	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Tribes");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// A null return means no file could be made; prepareVideoRecorder treats it as a
			// failed setup.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Names use a timestamp with one-second resolution under the Tribes folder, with IMG_ or
		// VID_ prefixes by type.
		File mediaFile = null;
		long dateTaken = System.currentTimeMillis();
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		// These values are only kept in mContentValues here; onActivityResult inserts them once
		// the user accepts the clip.
		ContentValues values = new ContentValues(7);
		values.put(Video.Media.TITLE, "Tribes " + timeStamp);
		values.put(Video.Media.DISPLAY_NAME, "Tribes " + timeStamp);
		values.put(Video.Media.DATE_TAKEN, dateTaken);
		values.put(Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Images.Media.DATA, mediaFile.toString());
		mContentValues = values;

		return mediaFile;
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Steps follow MediaRecorder's required order: camera unlocked and attached, sources set
	 * before the profile, the profile before the overriding video size, then output file, preview
	 * surface and limits before prepare. Each failure releases the recorder, which relocks the
	 * camera, and returns false.
	 */
	private boolean prepareVideoRecorder() {

		// Step 1: Unlock and set camera to MediaRecorder
		Parameters parameters = mCamera.getParameters();
		mMediaRecorder = new MediaRecorder();
		// Unlocking hands the camera to the recorder; releaseMediaRecorder locks it again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		// should be set before setOutputFormat, but seems that is the
		// default.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 2: Set a CamcorderProfile
		CamcorderProfile profile = CamcorderProfile.get(mCameraId,
				CamcorderProfile.QUALITY_HIGH);
		
		// Bitrates (bits per second), codec and container replace the profile's values; the rest
		// comes from this camera's high-quality profile.
		profile.audioBitRate = 196608;
		profile.videoBitRate = 921600;
		profile.videoCodec = MediaRecorder.VideoEncoder.H264;
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;		
		mMediaRecorder.setProfile(profile);

		// Recorded frame size follows the preview size chosen in getCameraInstance instead of the
		// profile's.
		mMediaRecorder.setVideoSize(parameters.getPreviewSize().width,
				parameters.getPreviewSize().height);
		// Also refreshes mContentValues for this file.
		mOutputFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
		if (mOutputFile == null) {
			releaseMediaRecorder();
			return false;
		}
		mMediaRecorder.setOutputFile(mOutputFile.toString());

		SurfaceHolder holder = mPreview.getHolder();
		Surface surface = holder.getSurface();
		mMediaRecorder.setPreviewDisplay(surface);

		// Seconds become milliseconds, so a 30-second limit gives 30000; MediaRecorder treats 0 as
		// no limit, so the listener never sees the limit reached.
		mMediaRecorder.setMaxDuration(mMaxDuration * 1000);
		mMediaRecorder.setOnInfoListener(m_InfoListener);

		// A sensor mounted at 270 degrees gives a hint of 270, letting players rotate the clip
		// upright.
		mMediaRecorder.setOrientationHint(mOrientation);
		// Step 6: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Crashlytics.logException(e);
			Log.d("Camera", "IllegalStateException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Crashlytics.logException(e);
			Log.d("Camera", "IOException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * Installed on each new recorder in prepareVideoRecorder.
	 */
	private OnInfoListener m_InfoListener = new OnInfoListener() {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			// Reaching the duration limit goes through the same path as a manual stop, with the
			// toggle released as a tap would.
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				mRecordButton.setChecked(false);
				stopVideo();
			}
		}
	};

	public CameraActivity() {
	}

	/**
	 * The toggle has already changed state when this runs, so checked means the user asked to
	 * start. On a failed prepare the toggle is set back and an alert shown; m_Stopped is cleared
	 * only on success.
	 */
	public void onRecordOrStop(View v) {
		ToggleButton button = (ToggleButton) v;
		final boolean checked = button.isChecked();

		if (checked) {
			boolean success = prepareVideoRecorder();
			if (success) {
				m_Stopped = false;
				startVideo();
			} else {
				button.setChecked(false);
				new AlertDialog.Builder(this)
						.setMessage(
								"Sorry - we couldn't start your recording at this time!")
						.setNegativeButton("Ok", null).show();
			}
		} else {
			stopVideo();
		}
	}

	/**
	 * Reschedules itself every 100 ms until stopVideo or cancelVideo removes it. After 12,345 ms
	 * with a 30-second limit the label shows 12.3 and the bar weight is 12345 / 30000, about 0.41.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long duration = new Date().getTime() - mStartTime;
			final float seconds = duration / 1000f;

			mTimeLabel.setText(String.format("%.1f", seconds));

			// Without a limit (0) the bar stays empty.
			float mul = mMaxDuration > 0 ? (float) duration / (mMaxDuration * 1000) : 0;

			// The bar's width follows its LinearLayout weight, so rewriting the params is what
			// makes it grow.
			LinearLayout.LayoutParams lp = (LayoutParams) mProgressBar
					.getLayoutParams();
			lp.weight = mul;
			mProgressBar.setLayoutParams(lp);
			mTimeHandler.postDelayed(mUpdateTimeTask, 100);
		}
	};

	/**
	 * Start time is taken right after the recorder starts, and the first timer tick comes 100 ms
	 * later. A flip button already GONE because there is no front camera stays GONE.
	 */
	private void startVideo() {
		mMediaRecorder.start();
		mStartTime = new Date().getTime();
		mTimeHandler.postDelayed(mUpdateTimeTask, 100);
		if (mFlipButton.getVisibility() != View.GONE) {
			mFlipButton.setVisibility(View.INVISIBLE);
			mFlipButton.setEnabled(false);
		}
		mCameraRollButton.setVisibility(View.INVISIBLE);
		mCameraRollButton.setEnabled(false);
	}

	/**
	 * Reopens the camera last used and restores the idle screen. It expects the old camera to be
	 * released already, as it is on the short-clip dialog and after stopVideo hands off to the
	 * preview screen.
	 */
	private void resetCamera() {
		mPreviewLayout.removeView(mPreview);
		mPreview = null;
		mCamera = getCameraInstance(mCameraId);
		if (mCamera == null) {
			showFailedCameraAlert();
		} else {
			mPreview = new CameraPreview(this, mCamera);
			mPreviewLayout = (FrameLayout) findViewById(R.id.com_evtaria_video_camerapreview);
			mPreviewLayout.addView(mPreview);
			mTimeLabel.setText("0.0");
			LinearLayout.LayoutParams lp = (LayoutParams) mProgressBar
					.getLayoutParams();
			lp.weight = 0;
			mProgressBar.setLayoutParams(lp);
			if (mFlipButton.getVisibility() != View.GONE) {
				mFlipButton.setVisibility(View.VISIBLE);
				mFlipButton.setEnabled(true);
			}
			mCameraRollButton.setVisibility(View.VISIBLE);
			mCameraRollButton.setEnabled(true);
		}
	}

	/**
	 * Used on pause to drop a recording without dialog or preview. Any RuntimeException from stop
	 * is reported and ignored, and releaseMediaRecorder does nothing when no recorder exists.
	 */
	private void cancelVideo() {
		if (!m_Stopped) {
			m_Stopped = true;
			mTimeHandler.removeCallbacks(mUpdateTimeTask);
			mRecordButton.setChecked(false);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				Crashlytics.logException(e);
			}
			releaseMediaRecorder();
		}
	}

	/**
	 * Duration is measured before stopping. If stop throws, the recorder is released, the controls
	 * come back and the camera stays open so the user can retry at once.
	 */
	private void stopVideo() {
		if (!m_Stopped) {
			final long currentTime = new Date().getTime();
			final long duration = currentTime - mStartTime;
			m_Stopped = true;
			mTimeHandler.removeCallbacks(mUpdateTimeTask);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// Video not captured
				releaseMediaRecorder();
				if (mFlipButton.getVisibility() != View.GONE) {
					mFlipButton.setVisibility(View.VISIBLE);
					mFlipButton.setEnabled(true);
				}
				mCameraRollButton.setVisibility(View.VISIBLE);
				mCameraRollButton.setEnabled(true);
				new AlertDialog.Builder(CameraActivity.this)
						.setMessage(
								"Oops - there was a problem recording your video - please try again!")
						.setNegativeButton("Ok", null).show();
				return;
			}
			releaseMediaRecorder();
			// A 4,800 ms clip is rejected here; 5,000 ms or more goes on to the preview screen.
			if (duration < 5000) {
				Parameters parameters = mCamera.getParameters();
				parameters.setExposureCompensation(0);
				mCamera.setParameters(parameters);
				new AlertDialog.Builder(CameraActivity.this)
						.setMessage(
								"Sorry - your video must be at least 5 seconds long. Try again!")
						.setNegativeButton("Ok", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								releaseCamera();
								// The dialog's OK is the only way back to a live preview after a
								// short clip: the camera is released and reopened.
								resetCamera();
							}
						}).show();
			} else {
				// The camera is released before the preview screen starts; onActivityResult either
				// finishes or reopens it with resetCamera.
				mCamera.stopPreview();
				releaseCamera();
				Intent intent = new Intent(
						"com.evtaria.tribes.action.VIDEO_PREVIEW");
				intent.putExtra("video", mOutputFile.getPath());
				startActivityForResult(intent, REQUEST_VIDEO_PREVIEW);
			}
		}
	};

	public void onClose(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Any video the system picker returns with OK is forwarded to the caller unchanged.
	 */
	public void onCameraRoll(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.setType("video/*");
		startActivityForResult(intent, REQUEST_CAMERA_ROLL);
	}

	/**
	 * Picker OK forwards the picker's data; preview OK inserts the stored metadata into the
	 * external video store and returns the new URI; a preview that is not OK reopens the camera. A
	 * picker cancel leaves things to onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ((requestCode == REQUEST_CAMERA_ROLL) && (resultCode == RESULT_OK)) {
			setResult(resultCode, data);
			finish();
		} else if ((requestCode == REQUEST_VIDEO_PREVIEW)
				&& (resultCode == RESULT_OK)) {
			Intent intent = new Intent();
			Uri uri = getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, mContentValues);
			intent.setData(uri);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (requestCode == REQUEST_VIDEO_PREVIEW) {
				resetCamera();
			}
		}
	}

	/**
	 * Tears down the preview and camera before opening the other facing; going to the back passes
	 * -1, which getCameraInstance resolves to the back camera.
	 */
	public void onFlip(View view) {
		mPreviewLayout.removeView(mPreview);
		mPreview = null;
		mCamera.stopPreview();
		releaseCamera();
		if (mCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
			mCamera = getCameraInstance(-1);
		} else {
			mCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
			mCamera = getCameraInstance(getFrontCameraId());
		}
		if (mCamera == null) {
			showFailedCameraAlert();
		} else {
			mPreview = new CameraPreview(this, mCamera);
			mPreviewLayout = (FrameLayout) findViewById(R.id.com_evtaria_video_camerapreview);
			mPreviewLayout.addView(mPreview);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set up the user interaction to manually show or hide the system UI.
		final View contentView = getWindow().getDecorView();
		contentView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		setContentView(R.layout.activity_camera);
		// Whenever the bars come back, delayedHide restores immersive mode after
		// AUTO_HIDE_DELAY_MILLIS.
		contentView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					// Detect when the UI controls appear and revert to immersive after a couple seconds.
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
							delayedHide(AUTO_HIDE_DELAY_MILLIS);
						}
					}
				});

		mTimeLabel = (TextView) findViewById(R.id.com_evtaria_video_time);
		mProgressBar = findViewById(R.id.com_evtaria_video_progressbar);
		mFlipButton = (Button) findViewById(R.id.com_evtaria_video_flip);
		mCameraRollButton = (Button) findViewById(R.id.com_evtaria_video_cameraroll);

		mRecordButton = (ToggleButton) findViewById(R.id.com_evtaria_video_record);
		// Limit in seconds from the caller, 0 when the extra is absent.
		mMaxDuration = getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);

		// Front camera preferred; without one the flip button is hidden and -1 makes
		// getCameraInstance open the back camera.
		int frontCamera = getFrontCameraId();
		if (frontCamera == -1) {
			// only create and instantiate the front camera if it's actually
			// there!
			mCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
			mFlipButton.setVisibility(View.GONE);
		} else {
			mCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		mCamera = getCameraInstance(frontCamera);
		if (mCamera == null) {
			showFailedCameraAlert();
		} else {
			mPreviewLayout = (FrameLayout) findViewById(R.id.com_evtaria_video_camerapreview);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = 0;
			int height = 0;
			// The frame is always 3 wide by 4 tall, matching the 4:3 preview turned by 90 degrees.
			// A 1080x1920 screen gives 1440x1920 and a 1920x1080 screen gives 1920x2560; the frame
			// is centered.
			float ratio = (float) size.x / size.y;
			if (ratio > 1) {
				width = size.x;
				height = (int) ((size.x / 3f) * 4f);
			} else {
				width = (int) ((size.y / 4f) * 3f);
				height = size.y;
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			params.gravity = Gravity.CENTER;
			mPreviewLayout.setLayoutParams(params);
			mPreview = new CameraPreview(this, mCamera);
			mPreviewLayout.addView(mPreview);
		}
	}

	/**
	 * The OK button finishes the activity, so the user returns to the caller.
	 */
	private void showFailedCameraAlert() {
		new AlertDialog.Builder(this)
				.setMessage(
						"Oops - we couldn't start your camera. You might want to restart your device and try again.")
				.setNegativeButton("Ok", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
					}
				}).show();
	}

	/**
	 * Reset then release frees the recorder; relocking returns the camera to this app for preview
	 * and parameter changes. It relies on mCamera still being open whenever a recorder exists.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * Any running recording is dropped before the camera is released for other apps; mPreview is
	 * kept, which onResume reads as the cue to rebuild.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cancelVideo();
		releaseCamera(); // release the camera immediately on pause event
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate the camera is already open, so nothing is rebuilt.
		if (mCamera == null && mPreview != null)
			resetCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recorder is released before the camera because releasing it relocks the camera.
		releaseMediaRecorder();
		if (mCamera != null) {
			mCamera.stopPreview();
			releaseCamera();
		}
	}

	/**
	 * Reapplies the same immersive flags set in onCreate.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LOW_PROFILE
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	};

	/**
	 * Schedules mHideRunnable in [delay] milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		// Removing first means repeated bar appearances restart the countdown rather than stacking
		// hides.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}
}
