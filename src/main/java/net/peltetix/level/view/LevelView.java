/*
 * Connects the surface's lifecycle and the sensor readings to a LevelRenderer. The surface
 * callbacks create and size the painter, and each onOrientationChanged call turns the angles into
 * the painter's targets tiltDX, tiltDY and tilt.
 */
package net.peltetix.level.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import level.render.LevelRenderer;
import level.sensor.LevelListener;
import level.sensor.ScreenEdge;

/**
 * The level screen's surface. Its painter is made when the surface is created, sized and started
 * when it changes and paused when it is destroyed; each reading moves the painter's bubble.
 */
public class LevelView extends SurfaceView implements SurfaceHolder.Callback, LevelListener {

    /**
     * Degrees off level at which the bubble reaches the end of its travel.
     */
    private static final float FULL_TILT = 10;

    public LevelRenderer painter;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // new Handler() binds to the looper of the thread calling surfaceCreated. A fresh painter
        // replaces any earlier one each time the surface is recreated.
        painter = new LevelRenderer(holder, new Handler());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Assumes surfaceCreated ran first; painter is null before that.
        painter.surfaceWidth = width;
        painter.surfaceHeight = height;
        painter.setEdge(painter.screen);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        painter.setPaused(true);
    }

    /**
     * Moves the bubble toward the raised side: along the screen's x axis by how far the right edge
     * is raised, or on a side edge by the turn in the screen plane, and lying flat along y too.
     */
    @Override
    public void onOrientationChanged(ScreenEdge orientation, float azimuth, float pitchX, float pitchY,
            float offsetX, float offsetY, float distance) {
        // Readings can arrive before the surface exists; they are dropped.
        if (painter == null) {
            return;
        }
        if (painter.screen != orientation) {
            painter.setEdge(orientation);
        }
        boolean side = orientation == ScreenEdge.LEFT || orientation == ScreenEdge.RIGHT;
        // Example: lying flat with the right and bottom edges raised by 5.86 degrees gives pitchY
        // 5.86 and pitchX -5.86, so tiltDX and tiltDY are both 0.586.
        painter.tiltDX = (side ? offsetX : pitchY) / FULL_TILT;
        painter.tiltDY = -pitchX / FULL_TILT;
        painter.tilt = -distance;
    }

    @Override
    public void onCalibrationSaved(boolean available) {
    }

    @Override
    public void onCalibrationReset(boolean available) {
    }
}
