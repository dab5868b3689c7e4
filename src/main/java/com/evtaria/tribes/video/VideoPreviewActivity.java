package com.evtaria.tribes.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.evtaria.tribes.R;

/**
 * Plays the recording at the path in extra "video". Use answers RESULT_OK; Record again (or Back)
 * answers RESULT_CANCELED.
 */
public class VideoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView video = (VideoView) findViewById(R.id.com_evtaria_video_preview);
        video.setVideoPath(getIntent().getStringExtra("video"));
        video.start();
    }

    public void onUse(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void onRecordAgain(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
