/*
 * Shows one job listing in a detail fragment, tracks how long it stays visible and how far it was
 * scrolled, and lets the user share it or submit a video introduction. A video chosen in another
 * activity comes back through onActivityResult. submitVideo then takes a preview frame, uploads
 * the video and the frame in parallel, fetches the signed-in user's profile and saves a
 * VideoIntroduction linking profile, listing and preview. Outcomes of the video flow are recorded
 * as started-video events through the shared EventManager, with completed true only after a
 * successful save.
 */
package com.evtaria.tribes.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.evtaria.tribes.CacheManager;
import com.evtaria.tribes.ParseUpload;
import com.evtaria.tribes.R;
import com.evtaria.tribes.events.EventManager;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.evtaria.tribes.model.VideoIntroduction;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An activity representing a single Job detail screen.
 */
public class JobDetailActivity extends Activity {

    /**
     * Request code that onActivityResult checks to recognise the result of the video activity.
     */
    private static final int AQUIRE_VIDEO_REQUEST = 0;
    /**
     * Assigned in both branches of onCreate, because onStop reads its maximum scroll.
     */
    private JobDetailFragment fragment;
    /**
     * Resolved from the cache by the id in the launching intent, and used for events, sharing and
     * the saved introduction.
     */
    private JobListing jobListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.

        if (getIntent() != null) {
            String jobListingId =  getIntent().getStringExtra(JobDetailFragment.ARG_ITEM_ID);
            // The cache is looked up by the id passed in the intent extra under the fragment's own
            // argument key.
            jobListing = CacheManager.getJobListing(jobListingId);
        }

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The fragment gets the same id, so it can load the listing itself.
            arguments.putString(JobDetailFragment.ARG_ITEM_ID,
                    jobListing.getObjectId());
            fragment = new JobDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.job_detail_container, fragment)
                    .commit();
        } else {
            // Pick up the re-added fragment so onStop can read its scroll position.
            fragment = (JobDetailFragment) getFragmentManager().findFragmentById(R.id.job_detail_container);
        }
    }

    /**
     * Starts whichever activity handles the custom action and waits for its result under
     * AQUIRE_VIDEO_REQUEST; the data Uri of the returned intent is the video to submit.
     */
    public void onVideo(View view) {
        Intent intent = new Intent();
        intent.setAction("com.evtaria.tribes.action.VIDEO_WELCOME");
        startActivityForResult(intent, AQUIRE_VIDEO_REQUEST);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, writing only the len bytes each read
     * returned, so the last partial chunk adds no stale bytes.
     */
    private static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer2= new byte[bufferSize];

        int len;
        while ((len = input.read(buffer2)) != -1) {
            buffer.write(buffer2, 0, len);
        }
        return buffer.toByteArray();
    }

    private static Bitmap getVideoFrame(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // The time is in microseconds, so this is the frame two seconds in, used as the
            // preview image. The retriever is released on every path, and any failure becomes an
            // unchecked exception that keeps its cause.
            return retriever.getFrameAtTime(2000000);
        } catch (IllegalArgumentException ex) {
            throw new RuntimeException(ex);
        } catch (RuntimeException ex) {
            throw new RuntimeException(ex);
        } finally {
            try { retriever.release(); } catch (IOException e) { }
        }
    }

    private void submitVideo(final Uri data) {
        String type = getContentResolver().getType(data);

        // The extension comes from the content's MIME type, e.g. "video/mp4" gives "video.mp4".
        final String videoFileName = "video." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);

        // Extracted synchronously, before the progress dialog is shown. A failure here aborts
        // before any upload starts, recorded as an attempt that did not complete.
        Bitmap videoFrame;
        try {
            videoFrame = getVideoFrame(this, data);
        } catch (RuntimeException e) {
            Log.w("JobDetailActivity", "Could not read the video", e);
            EventManager.getSharedInstance().startedVideoIntroduction(jobListing, false);
            return;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The frame is stored as a JPEG at quality 85, to match the "image/jpeg" type of the
        // preview file.
        videoFrame.compress(Bitmap.CompressFormat.JPEG, 85, output);
        byte[] videoFrameData = output.toByteArray();

        final ParseFile videoFrameFile = new ParseFile("preview.jpg", videoFrameData, "image/jpeg");

        final Capture<Boolean> canceled = new Capture<Boolean>(false);
        final ProgressDialog dialog = new ProgressDialog(JobDetailActivity.this);
        // Uploads the content behind the Uri under the derived file name and type, with progress
        // reported through the callback passed to upload.
        final ParseUpload upload = new ParseUpload(JobDetailActivity.this, videoFileName, data, type);

        // The dialog can't be dismissed by touch or back, so the Cancel button is the only way to
        // stop the upload phase.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("Submitting...");
        dialog.setMessage("Submitting your video - please wait...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgressNumberFormat(null);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Cancel stops both parallel uploads, marks the attempt as cancelled and closes
                // the dialog.
                upload.cancel();
                videoFrameFile.cancel();
                canceled.set(true);
                dialog.dismiss();
            }
        });
        dialog.show();

        final VideoIntroduction intro = new VideoIntroduction();

        ArrayList<Task<Void>> tasks = new ArrayList<Task<Void>>();
        // Upload progress drives the horizontal bar. After success, the server's JSON reply for
        // the video is stored on the introduction under "video".
        tasks.add(upload.upload(new ProgressCallback() {
            @Override
            public void done(Integer i) {
                dialog.setProgress(i);
            }
        }).onSuccessTask(new Continuation<JSONObject, Task<Void>>() {
            @Override
            public Task<Void> then(Task<JSONObject> t) throws Exception {
                intro.put("video", t.getResult());
                return null;
            }
        }));
        // TODO: Get better progress to report here?
        tasks.add(videoFrameFile.saveInBackground());
        // whenAll waits for both the video and the preview frame, and each onSuccessTask step runs
        // only when the step before it succeeded; a fault or cancellation skips straight to the
        // final continueWith.
        Task.whenAll(tasks).onSuccessTask(new Continuation<Void, Task<JobSeekerProfile>>() {
            @Override
            public Task<JobSeekerProfile> then(Task<Void> t) throws Exception {
                // Dialog changes are posted to the UI thread, because this continuation may run
                // off it.
                JobDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Indicate progress.
                        dialog.setTitle("Finalizing...");
                        dialog.setMessage("Finalizing your submission...");
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setIndeterminate(true);
                        // The Cancel button is hidden from here on, since cancelling now would not
                        // stop the profile query or the final save.
                        dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    }
                });
                // The signed-in user's own profile, from the server (a task can't take cached
                // results first).
                return JobSeekerProfile.getQueryForCurrentUser()
                        .setCachePolicy(ParseQuery.CachePolicy.IGNORE_CACHE).getFirstInBackground();
            }
        }).onSuccessTask(new Continuation<JobSeekerProfile, Task<Void>>() {
            @Override
            public Task<Void> then(Task<JobSeekerProfile> t) throws Exception {
                ParseObject jobSeekerProfile = t.getResult();
                // The introduction links the fetched profile, this listing and the uploaded
                // preview before it is saved.
                intro.setJobSeekerProfile(jobSeekerProfile);
                intro.setJobListing(jobListing);
                intro.setVideoPreview(videoFrameFile);
                return intro.saveInBackground();
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(final Task<Void> task) throws Exception {
                // continueWith runs whatever the outcome, so the dialog is always dismissed and
                // the result is reported to the user and to analytics.
                JobDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A failure at any step, whether frame upload, video upload, profile query
                        // or save, shows the same error with a Retry option.
                        if (task.isFaulted()) {
                            final  AlertDialog errorDialog = new AlertDialog.Builder(JobDetailActivity.this)
                                    .setTitle("Submit failed")
                                    .setMessage("Sorry - we could not submit your video at this time. Please check your connection and try again.")
                                    .setNegativeButton("Cancel", null)
                                    .create();

                            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    errorDialog.dismiss();
                                    // Retry reruns the whole submission with the same Uri: a new
                                    // preview frame, both uploads again and a new introduction
                                    // object.
                                    submitVideo(data);
                                }
                            });

                            errorDialog.show();

                        } else if (!task.isCancelled()) {
                            // A cancelled task shows no dialog at all, because the user chose to
                            // stop.
                            new AlertDialog.Builder(JobDetailActivity.this)
                                    .setTitle("Video submitted")
                                    .setMessage("Your video has been submitted! Good luck!")
                                    .setNegativeButton("Ok", null)
                                    .show();
                        }

                        // One event is recorded per finished chain, so each retry adds another
                        // event for that attempt.
                        if (!task.isCancelled() && !task.isFaulted()) {
                            EventManager.getSharedInstance().startedVideoIntroduction(jobListing, true);
                        } else {
                            EventManager.getSharedInstance().startedVideoIntroduction(jobListing, false);
                        }
                    }
                });
                return null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AQUIRE_VIDEO_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Only a successful result with this request code is submitted; any other result
                // counts as a video attempt that did not complete, and other request codes are
                // ignored.
                submitVideo(data.getData());
            } else {
                EventManager.getSharedInstance().startedVideoIntroduction(jobListing, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button; close this screen.
            finish();
            return true;
        } else if (id == R.id.action_share) {

                String text = " www.jobshare.example/jobs/" + jobListing.getObjectId();

                if ( ParseUser.getCurrentUser() != null ) {
                    text = text + "?r=" + ParseUser.getCurrentUser().getObjectId();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_job_text) + text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_job_subject));

                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_job_title)));

                // Recorded as soon as the chooser opens, before any app is picked, with a fixed
                // method string because the chooser reports no choice.
                EventManager.getSharedInstance().sharedAJob(jobListing, "Maybe-MaybeNot");
        }
        // The share branch does not return true, so it also falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop, so each visible period is timed separately and a return to the screen
        // restarts the clock.
        EventManager.getSharedInstance().startedViewingJobDetails(jobListing);
    }

    @Override
    protected void onStop() {
        // The finish is recorded before super.onStop, using the fragment's furthest scroll as the
        // percentage scrolled.
        EventManager.getSharedInstance().finishedViewingJobDetails(jobListing, fragment.getMaxScroll());
        super.onStop();
    }
}
