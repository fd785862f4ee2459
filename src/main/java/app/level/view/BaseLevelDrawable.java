package app.level.view;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import level.sensor.ScreenEdge;

/**
 * Callers should size through setBoundsAndUpdate, so that the position is recomputed from the new
 * bounds.
 */
public abstract class BaseLevelDrawable extends Drawable {
    /**
     * Abstract method that need to be override.
     * Update drawable position.
     *
     * @param bubbleEdge edge specifying the bubble position.
     */
    public abstract void updatePosition(ScreenEdge bubbleEdge);

    /**
     * Set the bounds of the drawable then update the drawable position.
     *
     * @param bubbleEdge edge specifying the bubble position.
     * @param left       The left edge of the drawable bounds in pixels.
     * @param top        The top edge of the drawable bounds in pixels.
     * @param right      The right edge of the drawable bounds in pixels.
     * @param bottom     The bottom edge of the drawable bounds in pixels.
     */
    public void setBoundsAndUpdate(ScreenEdge bubbleEdge, int left, int top, int right, int bottom) {
        // Bounds are set first because updatePosition reads getBounds() to size the shapes.
        super.setBounds(left, top, right, bottom);
        updatePosition(bubbleEdge);
    }

    /**
     * Alpha has no effect, because colors come only from the subclass paints.
     */
    @Override
    public void setAlpha(int alpha) {
        // ignored
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // ignored
    }

    @Override
    public int getOpacity() {
        // The drawable makes no claim about its transparency.
        return PixelFormat.UNKNOWN;
    }
}
