package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Stand-in for the camera preview view (the library is not served here; the camera is a device).
 * start() opens the device's first camera through android.hardware.Camera and shows its preview
 * on a surface, or throws when no camera can be opened; stop() releases it.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    private Camera camera;
    /** The preview surface while it exists. */
    private SurfaceHolder surface;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
    }

    public void start() {
        if (Camera.getNumberOfCameras() == 0) {
            throw new IllegalStateException("No camera");
        }
        camera = Camera.open(0);
        showPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    private void showPreview() {
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        camera.startPreview();
    }
}
