/*
 * Drives a video job application end to end against local servers, starting from the job list and
 * going through the camera, the preview and the upload, then checking what was stored. Each test
 * calls openCamera, which walks from the launcher to the camera screen and keeps every screen and
 * request in fields. The other helpers use those fields to pass results back along the same chain,
 * in the order camera, welcome screen, job screen, just as the system would. The phone() setup
 * registers two cameras and the Media provider, which stores picked videos so the app can read
 * them. Results are then read from the Parse server and the event server over HTTP.
 */
package com.evtaria.tribes.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.MainActivity;
import com.evtaria.tribes.R;
import com.evtaria.tribes.applications.ApplicationsAdapter;
import com.evtaria.tribes.applications.ApplicationsFragment;
import com.evtaria.tribes.events.EventCollection;
import com.evtaria.tribes.jobs.JobDetailActivity;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Apply with a video, from the job screen through the camera and preview to the upload. */
public class VideoApplicationTest extends AppTest {
    private MainActivity main;
    private JobListing listing;
    private JobDetailActivity detail;
    private WelcomeActivity welcome;
    /**
     * The request the job screen made for the welcome screen; reply uses it to deliver the welcome
     * screen's answer to that request.
     */
    private IntentForResult toWelcome;
    /**
     * The request the welcome screen made for the camera; submit and the unreadable-video test
     * answer it.
     */
    private IntentForResult toCamera;

    /**
     * The phone's media store of the app's time: rows keep the values given and their _data file is
     * read through the resolver. (Robolectric's FakeMediaProvider refuses _data and needs native
     * SQLite, which its runtime lacks on Linux Arm.)
     */
    public static class Media extends ContentProvider {
        /**
         * Row i is stored at index i - 1, so its Uri id is i, starting at 1; rows are never
         * removed.
         */
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the list size after the add, so the first row gets 1 and getType can find
            // it again at index id - 1.
            rows.add(values);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            // The supplier opens the file only when the stream is read, so a file written after
            // the insert is still seen; a missing file gives a null stream.
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Works only for Uris this provider returned; any other id goes outside the list.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone: a back and a front camera with their camcorder profile, and its media store. */
    @Before
    public void phone() {
        // Camera ids 0 and 1 get facing values 0 and 1, that is back and front, and each gets a
        // QUALITY_HIGH camcorder profile.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
                    .createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 921600, 30, 640, 480, 3, 196608, 44100, 1));
        }
        // Routes every content Uri under the media store authority to Media, including the rows
        // pick inserts.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void appliesWithARecordedVideo() throws Exception {
        // Another applicant's profile, which this user may read, is not the one linked.
        http("POST", "http://127.0.0.1:1337/parse/classes/JobSeekerProfile", "{\"ACL\":{\"*\":{\"read\":true}}}",
                "X-Parse-Application-Id", "tribes", "X-Parse-Master-Key", "tribes-master-key");
        CameraActivity camera = openCamera();
        // 5100 ms is just over the five-second minimum that the refusal message states.
        record(camera, 5100);
        IntentForResult toPreview = next(camera, VideoPreviewActivity.class);
        String path = toPreview.intent.getStringExtra("video");
        // Replaces the file at the path the camera handed to the preview with known bytes, so the
        // upload can be compared with them below.
        Files.write(new File(path).toPath(), "recorded".getBytes());
        VideoPreviewActivity preview = start(toPreview, VideoPreviewActivity.class);
        assertEquals(path, shadowOf((VideoView) preview.findViewById(R.id.com_evtaria_video_preview)).getVideoPath());
        click(preview, "Use video");
        reply(preview, camera, toPreview);
        submit(camera);
        waitForDialog("Video submitted");

        JSONObject intro = intros().getJSONObject(0);
        // Finds the current user's own profile, which is the one the introduction must point at,
        // not the public one made above.
        String profileId = await(ParseQuery.getQuery(JobSeekerProfile.class)
                .whereEqualTo(JobSeekerProfile.USER_KEY, ParseUser.getCurrentUser()).getFirstInBackground()).getObjectId();
        assertEquals(profileId, intro.getJSONObject("jobSeekerProfile").getString("objectId"));
        assertEquals("recorded", http("GET", intro.getJSONObject("video").getString("url"), null));
        assertTrue(intro.getJSONObject("video").getString("name").endsWith("video.mp4"));
        assertTrue(intro.getJSONObject("videoPreview").getString("name").endsWith("preview.jpg"));
        waitForEvent(true);

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // The fragment is found by the tag FragmentPagerAdapter gives page 1 of the pager.
        ApplicationsAdapter adapter = (ApplicationsAdapter) ((ApplicationsFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":1")).getListAdapter();
        adapter.loadObjects();
        // loadObjects runs a background query, so the test polls until the one application
        // arrives.
        waitFor("application", () -> adapter.getCount() == 1);
        View row = adapter.getView(0, null, new FrameLayout(main));
        assertEquals("Barista", ((TextView) row.findViewById(R.id.com_evtaria_application_role)).getText().toString());
    }

    @Test
    public void refusesShortRecordingsAndReopensTheCamera() throws Exception {
        CameraActivity camera = openCamera();
        ViewGroup layout = (ViewGroup) camera.findViewById(R.id.com_evtaria_video_camerapreview);
        View preview = layout.getChildAt(0);
        // Taken before recording; after the refusal the same value must still be next, which shows
        // that no preview screen was started.
        IntentForResult started = shadowOf(camera).peekNextStartedActivityForResult();
        record(camera, 1000);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry - your video must be at least 5 seconds long. Try again!",
                shadowOf(refusal).getMessage().toString());
        press(refusal, AlertDialog.BUTTON_NEGATIVE);
        // The camera preview view was replaced, so the camera was opened again for a new take.
        assertNotSame(preview, layout.getChildAt(0));
        assertSame(started, shadowOf(camera).peekNextStartedActivityForResult());

        preview = layout.getChildAt(0);
        record(camera, 5100);
        IntentForResult toPreview = next(camera, VideoPreviewActivity.class);
        VideoPreviewActivity previewScreen = start(toPreview, VideoPreviewActivity.class);
        // Choosing Record again returns to the camera, which must stay open with a fresh preview
        // rather than finish.
        click(previewScreen, "Record again");
        reply(previewScreen, camera, toPreview);
        assertFalse(camera.isFinishing());
        assertNotSame(preview, layout.getChildAt(0));
    }

    @Test
    public void usesACameraRollVideoAsItIsAndRetriesAFailedUpload() throws Exception {
        CameraActivity camera = openCamera();
        // The file is not written yet, so the first upload finds no data and fails.
        File file = new File(camera.getCacheDir(), "clip.mp4");
        Uri clip = pick(camera, file);
        // The welcome screen passes on the picked Uri itself, unchanged.
        assertEquals(clip, submit(camera));
        AlertDialog failed = waitForDialog("Submit failed");
        waitForEvent(false);

        // The file is written only after the failure, so a successful retry proves the video is
        // read again from the Uri.
        Files.write(file.toPath(), "from the camera roll".getBytes());
        assertEquals("Retry", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(failed, AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Video submitted");
        assertEquals("from the camera roll",
                http("GET", intros().getJSONObject(0).getJSONObject("video").getString("url"), null));
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        CameraActivity camera = openCamera();
        Uri clip = pick(camera, new File(camera.getCacheDir(), "clip.mp4"));
        PipedOutputStream phone = new PipedOutputStream();
        // Replaces the file-backed stream for this Uri. The pipe is never closed, so the upload
        // cannot reach the end of its data, and only the cancel can end it.
        PipedInputStream content = new PipedInputStream(phone, 65536);
        shadowOf(camera.getContentResolver()).registerInputStream(clip, content);
        submit(camera);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        phone.write(new byte[16384]);
        // Once the first bytes have been read, the upload is known to be running before the cancel
        // is pressed.
        waitFor("upload", () -> content.available() == 0);
        press(progress, AlertDialog.BUTTON_NEGATIVE);
        // More data arrives after the cancel, which must not make the upload go on.
        phone.write(new byte[16384]);
        waitForEvent(false);
        assertFalse(progress.isShowing());
        // No dialog was shown after the progress dialog, so neither success nor failure was
        // reported.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, intros().length());
    }

    /** A picked video that can't be read ends the application, recorded as not completed. */
    @Test
    public void aVideoThatCannotBeReadEndsTheApplication() throws Exception {
        CameraActivity camera = openCamera();
        Uri clip = pick(camera, new File(camera.getCacheDir(), "clip.mp4"));
        // The camera's answer goes straight back here, not through submit, so no frame is
        // registered and the next line instead makes reading metadata for this Uri throw.
        reply(camera, welcome, toCamera);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(detail, clip), new IllegalArgumentException());
        reply(welcome, detail, toWelcome);
        waitForEvent(false);
        // The failure is silent: no dialog is shown, and no introduction is saved.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, intros().length());
    }

    /** From the launcher: open a listing, Apply, Go; returns the camera screen. */
    private CameraActivity openCamera() throws Exception {
        // Sets main, listing, detail, welcome, toWelcome and toCamera, which the later helpers and
        // assertions rely on, so every test must call this first.
        main = startApp();
        listing = new JobListing();
        listing.put("title", "Barista");
        listing.put("companyName", "Bean Co");
        listing.put("active", true);
        listing.put("type", 0);
        await(listing.saveInBackground());
        main.onItemSelected(listing);
        // Builds the job screen from the intent main just started, as the system would.
        detail = Robolectric.buildActivity(JobDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        click(detail, "Apply");
        toWelcome = next(detail, WelcomeActivity.class);
        welcome = start(toWelcome, WelcomeActivity.class);
        ((ViewPager) welcome.findViewById(R.id.com_evtaria_pager)).setCurrentItem(3, false);
        click(welcome, "Go");
        toCamera = next(welcome, CameraActivity.class);
        return start(toCamera, CameraActivity.class);
    }

    /** Picks a camera roll video, a media store row for the file, as the gallery would. */
    private static Uri pick(CameraActivity camera, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Goes through the Media provider registered in phone(), so the Uri's id and type come
        // from that provider.
        Uri clip = camera.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        click(camera, "Camera roll");
        IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers a gallery answer with the clip as its data to the camera screen's open request.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));
        return clip;
    }

    /** Passes the camera's answer back through the welcome screen to the job screen; returns its Uri. */
    private Uri submit(CameraActivity camera) {
        // The camera must already have set its result and finished before that result is passed
        // on.
        assertTrue(camera.isFinishing());
        reply(camera, welcome, toCamera);
        Uri uri = shadowOf(welcome).getResultIntent().getData();
        // Registers one 8×8 frame at time 2000000 in the retriever's microseconds, that is at 2 s,
        // for the same context and Uri the job screen will read. The upload then has a frame for
        // its preview image.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(detail, uri), 2000000,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        reply(welcome, detail, toWelcome);
        return uri;
    }

    private static void record(CameraActivity camera, long millis) throws InterruptedException {
        View button = camera.findViewById(R.id.com_evtaria_video_record);
        button.performClick();
        // Real time passes between the two clicks, so the length of the take is the sleep plus the
        // click handling.
        Thread.sleep(millis);
        button.performClick();
    }

    private static IntentForResult next(Activity from, Class<? extends Activity> to) {
        // Removes the request from the queue, so the next call sees the request after it.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Compares the component the intent resolves to, so both explicit and implicit intents are
        // checked.
        assertEquals(to.getName(), started.intent.resolveActivity(from.getPackageManager()).getClassName());
        return started;
    }

    private static <A extends Activity> A start(IntentForResult started, Class<A> type) {
        // setup runs the activity through create, start and resume, so its views exist at once.
        return Robolectric.buildActivity(type, new Intent(started.intent)).setup().get();
    }

    private static void reply(Activity from, Activity to, IntentForResult started) {
        // Hands from's result code and data to to's handler for the request that was started with
        // that intent.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // This search matches any view whose text contains the string, ignoring case, so the loop
        // keeps only an exact match.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                // Runs the work the click posted to the main thread before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no view has exactly this text.
        throw new AssertionError("no " + text);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the dialog's posted work, such as dismissing it and calling its listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitForDialog(String title) {
        waitFor(title, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title into "null", so the match fails instead of
            // throwing.
            return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** This listing's video introductions on the server. */
    private JSONArray intros() throws Exception {
        // A Parse where clause matching the job listing pointer of this test's listing.
        String where = "{\"jobListing\":{\"__type\":\"Pointer\",\"className\":\"JobListing\",\"objectId\":\""
                + listing.getObjectId() + "\"}}";
        // Uses the master key, so it sees every introduction whatever its ACL.
        return new JSONObject(http("GET", "http://127.0.0.1:1337/parse/classes/VideoIntroduction?where="
                + URLEncoder.encode(where, "UTF-8"), null, "X-Parse-Application-Id", "tribes",
                "X-Parse-Master-Key", "tribes-master-key")).getJSONArray("results");
    }

    /** Waits for this user's StartedVideoApplication event with the given completed value. */
    private static void waitForEvent(boolean completed) {
        // Read before polling; a session must be current, which openCamera provides.
        String user = ParseUser.getCurrentUser().getObjectId();
        waitFor("event", () -> {
            // Fetches all events of the StartedVideoApplication collection from the event server
            // and matches them by user and completed flag.
            JSONArray events = new JSONArray(http("GET", "http://127.0.0.1:8701/3.0/projects/tribes/events/"
                    + EventCollection.StartedVideoApplication.getValue(), null,
                    "Authorization", "tribes-keen-read-key"));
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (user.equals(event.getJSONObject("user").getString("objectId"))
                        && event.getBoolean("completed") == completed) {
                    return true;
                }
            }
            return false;
        });
    }
}
