/*
 * Runs a camera's live preview on a SurfaceView. The constructor registers the view as its own
 * holder's callback; the preview is attached and started when the surface is created, and stopped
 * when it is destroyed. The camera is passed in, and this view never opens or releases it.
 */
package com.evtaria.tribes.video;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

/**
 * Shows the camera's preview while its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // Without this registration none of the callbacks below would be called, so the preview
        // would never start.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview. If setPreviewDisplay throws,
            // startPreview is skipped and the error is only logged, so the view stays blank
            // instead of crashing.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // The activity may already have released the camera.
        }
    }
}
