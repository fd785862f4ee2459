/*
 * Draws a one-dimensional spirit level: a liquid-filled tube with end borders, a half-oval bubble
 * in the tube's upper half, a marker line in its lower half, and two fixed bars around the centre.
 * The constructor builds the paints and shapes and reads the dimensions and theme colours once.
 * updatePosition, reached through setBoundsAndUpdate, derives the tube size from the bounds,
 * rebuilds the gradients and resizes the shapes. draw only translates the canvas and paints. tiltX
 * moves the bubble, and tiltY, taken from positionTilts for the bubble edge, moves the marker.
 */
package app.level.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import app.rating.res.ColorResources;
import app.rating.res.DimenResources;

import java.util.EnumMap;
import java.util.Map;

import level.sensor.ScreenEdge;

import net.peltetix.level.LevelStandard;

public class LevelDrawable extends BaseLevelDrawable {
    /**
     * Paint for the full oval drawn under the bubble; the shorter bubble oval drawn on top leaves
     * its lower edge showing as a rim.
     */
    public final Paint bubbleBorderPaint;
    /**
     * Paint used to draw marker center.
     */
    public final Paint markerPaint;

    /**
     * Paint used to draw the borders.
     */
    public final Paint borderPaint;
    /**
     * Fill for the tube body; its vertical gradient shader is replaced on each updatePosition.
     */
    public final Paint liquidPaint;
    /**
     * Tube body, resized to bubbleWidth by bubbleHeight in updatePosition.
     */
    public final Shape bodyShape = new RectShape();
    public final Paint bubblePaint;
    /**
     * Bubble oval, bubbleHeight wide and 0.9 of that tall, drawn over bubbleBorderShape.
     */
    public final Shape bubbleShape;
    public final Shape bubbleBorderShape;
    /**
     * Current drawable colors.
     */
    public int borderColor;
    /**
     * Base and middle colours of the border and liquid gradients; they are read only when
     * updatePosition builds the shaders, so a change shows after the next update.
     */
    public int borderReflectColor;
    public int liquidColor;
    public int liquidReflectColor;
    /**
     * Height of the drawable.
     */
    public float bubbleHeight;
    /**
     * Witdh of the drawable.
     */
    public float bubbleWidth;
    /**
     * The width of the border.
     */
    public final int borderWidth;
    /**
     * The space between the level border and marker center.
     */
    public final int markerSpacing;
    /**
     * Marker thickness.
     */
    public final int markerThickness;
    /**
     * Tilt used to place the marker.
     */
    public double tiltY;
    /**
     * Tilt used to place the bubble.
     */
    public double tiltX;

    /**
     * Tilt for each screen edge.
     */
    public final Map<ScreenEdge, Double> positionTilts = new EnumMap<>(ScreenEdge.class);

    /**
     * Main Level Drawable constructor.
     */
    public LevelDrawable(final Context context) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        liquidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        liquidPaint.setStyle(Paint.Style.FILL);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStyle(Paint.Style.FILL);

        bubbleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleBorderPaint.setStyle(Paint.Style.FILL);

        bubbleShape = new OvalShape();
        bubbleBorderShape = new OvalShape();

        // Dimensions come from LevelStandard.getInstance() rather than context, so that instance
        // must exist before construction.
        borderWidth = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.level1d_border_width);
        markerSpacing = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.marker_spacing);
        markerThickness = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.marker_thickness);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(markerThickness);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);

        // Each of the five listed edges starts at 0.0, so the lookup in updatePosition finds a
        // value for them; an edge absent from the map would make the unboxing there throw
        // NullPointerException.
        positionTilts.put(ScreenEdge.TOP, 0.0);
        positionTilts.put(ScreenEdge.BOTTOM, 0.0);
        positionTilts.put(ScreenEdge.RIGHT, 0.0);
        positionTilts.put(ScreenEdge.LEFT, 0.0);
        positionTilts.put(ScreenEdge.LANDING, 0.0);

        borderColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_border);
        borderReflectColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_border_reflect);

        liquidColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_liquid);
        liquidReflectColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_liquid_reflect);

        bubblePaint.setColor(LevelStandard.resolveThemeAttribute(context, ColorResources.background));
        bubbleBorderPaint
                .setColor(LevelStandard.resolveThemeAttribute(context, ColorResources.bubble_border));
    }

    @Override
    public void updatePosition(final ScreenEdge bubbleEdge) {
        tiltY = positionTilts.get(bubbleEdge);
        // The tube height is 15% of the inner width, capped by the bounds height, and the width is
        // derived back from it so the 1 : 0.15 ratio holds even when capped: bounds 400 by 100
        // with borderWidth 4 give round(392 × 0.15) = 59, so bubbleHeight is 59 and bubbleWidth is
        // about 393.3; bounds 400 by 40 give 40 and about 266.7.
        bubbleHeight = Math.min(getBounds().height(), Math.round((getBounds().width() - borderWidth * 2) * 0.15f));
        bubbleWidth = bubbleHeight / 0.15f;

        bodyShape.resize(bubbleWidth, bubbleHeight);
        // Gradients run colour, reflect, colour from y 0 to bubbleHeight in local coordinates,
        // which is why draw translates the canvas to the tube top before painting the body and
        // borders.
        borderPaint.setShader(new LinearGradient(0, 0, 0, bubbleHeight, new int[]{borderColor, borderReflectColor,
                borderColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP));
        liquidPaint.setShader(new LinearGradient(0, 0, 0, bubbleHeight, new int[]{liquidColor, liquidReflectColor,
                liquidColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP));

        bubbleBorderShape.resize(bubbleHeight, bubbleHeight);
        // The bubble is 10% shorter than its border oval, so the border shows as a rim along the
        // bottom.
        bubbleShape.resize(bubbleHeight, bubbleHeight * 0.9f);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Fill body with color
        canvas.save();
        // Centres the tube in the bounds on both axes.
        canvas.translate(getBounds().left + (getBounds().width() - bubbleWidth) / 2,
                getBounds().top + (getBounds().height() - bubbleHeight) / 2);
        bodyShape.draw(canvas, liquidPaint);
        canvas.restore();

        // Bubble
        canvas.save();
        final float bubbleRadius = bubbleHeight / 2f;
        // Shifts the bubble from centre by tiltX times the free travel ((bubbleWidth −
        // bubbleHeight) / 2 − borderWidth). With bubbleHeight 59, bubbleWidth 393.3 and
        // borderWidth 4, the travel is about 163.2, so at tiltX 1 the bubble's right edge reaches
        // centerX + 192.7, the inner face of the right border. The origin sits bubbleHeight above
        // centerY.
        canvas.translate((float) (getBounds().centerX() - bubbleRadius + tiltX
                * (((bubbleWidth - bubbleHeight) / 2f) - borderWidth)), getBounds().centerY() - bubbleHeight);
        // Keeps only the lower half of the oval, which lands between the tube top and centerY, so
        // the bubble shows as a half-dome in the upper half of the tube.
        canvas.clipRect(0, bubbleRadius, bubbleHeight, bubbleHeight);
        bubbleBorderShape.draw(canvas, bubbleBorderPaint);
        bubbleShape.draw(canvas, bubblePaint);
        canvas.restore();

        // marker center
        canvas.save();
        // The marker range is the bubble's, over the tube width, and the marker starts
        // markerSpacing + borderWidth below centerY.
        canvas.translate((float) (getBounds().centerX() + tiltY
                * (((bubbleWidth - bubbleHeight) / 2f) - borderWidth)), getBounds().centerY() + markerSpacing
                + borderWidth);
        // The line ends markerSpacing + borderWidth above the tube bottom, mirroring the gap at
        // its start; its length turns negative when that gap exceeds a quarter of bubbleHeight.
        canvas.drawLine(0, 0, 0, bubbleHeight / 2f - (markerSpacing + borderWidth) * 2, markerPaint);
        canvas.restore();

        // Borders
        canvas.save();
        // Only y is translated, so the rectangles below use absolute x taken from the bounds
        // centre.
        canvas.translate(0, getBounds().top + (getBounds().height() - bubbleHeight) / 2);
        // End borders, borderWidth wide, on the inner side of each tube end.
        canvas.drawRect((getBounds().centerX() - bubbleWidth / 2), 0,
                (getBounds().centerX() - bubbleWidth / 2) + borderWidth, bubbleHeight, borderPaint);
        canvas.drawRect((getBounds().centerX() + bubbleWidth / 2) - borderWidth, 0,
                getBounds().centerX() + bubbleWidth / 2, bubbleHeight, borderPaint);

        // Fixed bars, markerThickness wide, placed markerSpacing outside each side of a centred
        // bubble.
        canvas.drawRect(getBounds().centerX() - bubbleRadius - markerThickness - markerSpacing, 0,
                getBounds().centerX() - bubbleRadius - markerSpacing, bubbleHeight, borderPaint);
        canvas.drawRect(getBounds().centerX() + bubbleRadius + markerSpacing, 0,
                getBounds().centerX() + bubbleRadius + markerThickness + markerSpacing, bubbleHeight, borderPaint);
        canvas.restore();
    }
}
