package level.render;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;

import app.level.view.LevelDrawable;
import app.level.view.LevelDrawable2;
import app.rating.res.ColorResources;
import app.rating.res.DimenResources;
import app.rating.res.IntegerResources;
import level.sensor.ScreenEdge;

import net.peltetix.level.LevelStandard;

/**
 * Posted on the handler once per frame. Each run eases the shown position toward the target
 * tiltDX/tiltDY, keeps it in range and draws the matching drawable.
 */
public class LevelRenderer implements Runnable {
    public float tilt;
    public double tiltX, tiltY;
    public double tiltDX, tiltDY;
    public double vX, vY;
    public double timeScale;

    public final Handler handler;
    public final SurfaceHolder surfaceHolder;
    public final long frameDelay;
    public int surfaceWidth, surfaceHeight;
    public int viewWidth, viewHeight;
    public long frameStartTime, lastFrameTime;
    public boolean started, paused;
    public ScreenEdge screen;
    public boolean instant;
    public final int padding;

    public final LevelDrawable bubbleLevel;
    public final LevelDrawable2 landingLevel;

    public int background;


    public LevelRenderer(SurfaceHolder surfaceHolder, Handler handler) {
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;

        int frameRate = LevelStandard.getInstance().getResources().getInteger(IntegerResources.frame_rate);

        // This is integer division: 60 fps gives a 16 ms delay. A frame_rate of 0 throws
        // ArithmeticException.
        frameDelay = 1000 / frameRate;

        padding = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.padding);

        bubbleLevel = new LevelDrawable(LevelStandard.getInstance());
        landingLevel = new LevelDrawable2(LevelStandard.getInstance());

        background = LevelStandard.resolveThemeAttribute(LevelStandard.getInstance(), ColorResources.background);
        screen = ScreenEdge.LANDING;
        instant = false;
        paused = true;
        started = false;
    }


    @Override
    public void run() {
        frameStartTime = System.currentTimeMillis();

        // The first frame has no earlier timestamp, so the position is left unchanged and only the
        // time is recorded.
        if (lastFrameTime > 0) {
            if (instant) {
                // Jump straight to the target position instead of moving gradually.
                tiltX = tiltDX;
                tiltY = tiltDY;
            } else {
                // Compute the number of milliseconds since the last frame.
                double millisSinceLastFrame = frameStartTime - lastFrameTime;
                // For example, 16 ms gives 0.096, so each frame closes about 9.6% of the gap. A
                // gap of 167 ms or more gives a step of at least 1 and overshoots the target.
                timeScale = millisSinceLastFrame * 6.0 / 1000;

                switch(screen) {
                    case TOP:
                    case LEFT:
                    case RIGHT:
                    case BOTTOM:
                        // Edge modes move along x only, and tiltY is left unchanged.
                        vX = tiltDX - tiltX;
                        break;
                    case LANDING:
                        vX = tiltDX - tiltX;
                        vY = tiltDY - tiltY;
                        tiltY += timeScale * vY;
                        break;
                    default:
                        break;
                }

                // Update the position.
                tiltX += timeScale * vX;
            }

            switch(screen) {
                case TOP:
                case LEFT:
                case RIGHT:
                case BOTTOM:
                    // Edge modes clamp x to [-1, 1].
                    if (tiltX < -1.0 || tiltX > 1.0) {
                        tiltX = Math.signum(tiltX);
                    }
                    break;
                case LANDING:
                    // Keep the position within the unit circle.
                    double dist = Math.sqrt((tiltX * tiltX) + (tiltY * tiltY));
                    // For example, (0.8, 0.9) has length about 1.204 and becomes about (0.664,
                    // 0.747).
                    if (dist > 1) {
                        tiltX = tiltX / dist;
                        tiltY = tiltY / dist;
                    }
                    break;
                default:
                    break;
            }
        }

        lastFrameTime = frameStartTime;

        // Pass the position to the drawables.
        bubbleLevel.tiltX = tiltX;

        // The landing drawable also takes the tilt angle and the screen rotation.
        landingLevel.tiltX = tiltX;
        landingLevel.tiltY = tiltY;
        // The angle is measured from +y toward +x, which matches the sin/cos pairing in
        // LevelDrawable2.
        landingLevel.tiltAngle = Math.atan2(tiltX, tiltY);
        landingLevel.tiltDegrees = tilt;

        Canvas c = null;
        try {
            c = surfaceHolder.lockCanvas(null);
            if (c != null) {
                // This holds the same lock setEdge takes, so the screen and sizes never change in
                // the middle of a frame.
                synchronized (surfaceHolder) {
                    drawFrame(c);
                }
            }
        } finally {
            // Do this in a finally so that if an exception is thrown during
            // the above, we don't leave the Surface in an inconsistent state.
            if (c != null) {
                try {
                    surfaceHolder.unlockCanvasAndPost(c);
                } catch (IllegalArgumentException e) {
                    // Ignore a failed unlock.
                }
            }
        }

        // Reschedule the next rendering.  Subtract the time spent in the
        // rendering so that we wake up the desired time after the last frame
        // start time.
        handler.removeCallbacks(this);
        if (!paused) {
            // For example, a 16 ms delay and a 5 ms frame post the next run 11 ms later. A frame
            // over budget gives a negative delay, and the next run is posted without waiting.
            handler.postDelayed(this, frameDelay - System.currentTimeMillis() + lastFrameTime);
        }
    }


    /**
     * Actually draw the frame.  This does the work of setting up the canvas,
     * object position, and calling the level drawables.
     */
    public final void drawFrame(Canvas c) {
        c.save();

        // Clear the display with the background color.
        c.drawColor(background);

        // Center the drawable area within the surface.
        c.translate((surfaceWidth - viewWidth) / 2, (surfaceHeight - viewHeight) / 2);

        if (screen == ScreenEdge.LANDING) {
            landingLevel.draw(c);
        } else {
            bubbleLevel.draw(c);
        }

        c.restore();
    }


    /**
     * Sets the screen edge and sizes the matching level drawable.
     */
    public final void setEdge(ScreenEdge edge) {
        // Calls are ignored until the surface has a size. The first sized call starts the
        // animation.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            synchronized (surfaceHolder) {
                screen = edge;
                viewHeight = surfaceHeight;
                viewWidth = surfaceWidth;
                if (screen == ScreenEdge.LANDING) {
                    landingLevel.setBoundsAndUpdate(screen, padding, padding,
                            viewWidth - padding, viewHeight - padding);
                } else {
                    bubbleLevel.setBoundsAndUpdate(screen, padding, padding,
                            viewWidth - padding, viewHeight - padding);
                }
                if (!started) {
                    // Start the animation on the first sizing.
                    started = true;
                    setPaused(false);
                }
            }
        }
    }

    /**
     * Pauses or unpauses the animation.
     */
    public void setPaused(boolean pause) {
        // The renderer cannot be unpaused before the first setEdge has sized it.
        paused = !started || pause;
        if (!paused) {
            handler.postDelayed(this, frameDelay);
        }
    }

}
