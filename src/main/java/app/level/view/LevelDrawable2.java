/*
 * Draws a two-axis bubble level into its bounds: a gradient-filled circle, a bubble offset by the
 * tilt, a ring fixed at the centre, a four-armed marker, an angle tick at the rim and a dashed
 * line held upright. The constructor sets strokes and theme colours once. updatePosition must run
 * after the bounds change, because it derives the circle and bubble sizes and the gradient shaders
 * from them. draw then reads those sizes together with the public tilt, marker and angle fields,
 * which callers set before each frame.
 */
package app.level.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

import app.rating.res.ColorResources;
import app.rating.res.DimenResources;
import level.sensor.ScreenEdge;

import net.peltetix.level.LevelStandard;

public class LevelDrawable2 extends BaseLevelDrawable {
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint liquidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint anglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final OvalShape outerOval = new OvalShape();
    public final OvalShape outerFillOval = new OvalShape();

    public final Paint bubbleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final OvalShape bubbleOval = new OvalShape();
    public final OvalShape bubbleFillOval = new OvalShape();
    public final OvalShape ringOval = new OvalShape();

    /**
     * Pixel sizes are read once from the shared LevelStandard resources. borderWidth also shortens
     * the bubble's travel and widens the ring.
     */
    public final int borderWidth = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.level2d_border_width);
    public final int markerSpacing = LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.marker_spacing);

    /**
     * tiltX and tiltY are unit offsets that draw multiplies by levelHalfSize. tiltAngle is in
     * radians, with sin giving the x and cos the y direction of the rim tick. tiltDegrees rotates
     * the dashed line.
     */
    public double tiltX, tiltY, tiltAngle;
    public float tiltDegrees;
    /**
     * Unit offsets of the marker centre, scaled by the same levelHalfSize as the tilt.
     */
    public double markerX, markerY;

    public int liquidReflectColor, liquidColor, bubbleReflectColor, bubbleBorderColor;
    public float levelSize;
    public float bubbleSize;


    public LevelDrawable2(Context context) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        liquidPaint.setStyle(Paint.Style.FILL);

        bubbleBorderPaint.setStyle(Paint.Style.STROKE);
        bubbleBorderPaint.setStrokeWidth(LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.bubble_padding));

        bubblePaint.setStyle(Paint.Style.FILL);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.marker_thickness));

        // The dashed line uses the same thickness as the angle indicator.
        anglePaint.setStyle(Paint.Style.STROKE);
        anglePaint.setStrokeWidth(LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.angle_thickness));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.angle_thickness));
        // Dash and gap both equal the stroke width, so the pattern repeats every two thicknesses.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashPaint.getStrokeWidth(), dashPaint.getStrokeWidth()}, 0));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStrokeWidth(LevelStandard.getInstance().getResources().getDimensionPixelSize(DimenResources.marker_thickness));

        liquidReflectColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_liquid_reflect);
        liquidColor = LevelStandard.resolveThemeAttribute(context, ColorResources.level_liquid);
        bubbleReflectColor = LevelStandard.resolveThemeAttribute(context, ColorResources.bubble_reflect);
        bubbleBorderColor = LevelStandard.resolveThemeAttribute(context, ColorResources.bubble_border);

        borderPaint.setColor(LevelStandard.resolveThemeAttribute(context, ColorResources.level_border));
        bubbleBorderPaint.setColor(bubbleBorderColor);
        bubblePaint.setColor(LevelStandard.resolveThemeAttribute(context, ColorResources.background));
        markerPaint.setColor(LevelStandard.resolveThemeAttribute(context, ColorResources.marker_stroke));

        // Plain colours only show until updatePosition installs gradient shaders, which take over
        // the fill colour.
        liquidPaint.setColor(liquidColor);
        bubblePaint.setColor(liquidReflectColor);
    }


    @Override
    public void updatePosition(ScreenEdge edge) {
        // The level is the largest square that fits the bounds. For example, 400x600 bounds give
        // levelSize 400 and bubbleSize round(60) = 60.
        levelSize = Math.min(getBounds().width(), getBounds().height());
        bubbleSize = Math.round(0.15 * levelSize);

        // Size the ovals.
        outerFillOval.resize(levelSize, levelSize);
        outerOval.resize(levelSize, levelSize);

        // Set up the liquid gradient.
        float spotX = levelSize / 3.0f;
        float spotY = levelSize / 3.0f;
        // Gradients are built only for positive sizes, since RadialGradient rejects a radius that
        // is not positive. With empty bounds the earlier shader or plain colour stays.
        if (levelSize > 0.0f) {
            // The highlight sits a third of the way in from the oval's own top-left corner. draw
            // translates the canvas to that corner first, so the gradient moves with the shape.
            liquidPaint.setShader(new RadialGradient(spotX, spotY, levelSize, liquidReflectColor,
                    liquidColor, Shader.TileMode.CLAMP));
        }

        // Size the bubble.
        bubbleFillOval.resize(bubbleSize, bubbleSize);
        bubbleOval.resize(bubbleSize, bubbleSize);

        if (bubbleSize > 0.0f) {
            // Same off-centre highlight for the bubble, fading from the reflect colour to the
            // border colour across the whole bubble width.
            spotX = bubbleSize / 3.0f;
            spotY = bubbleSize / 3.0f;
            float radius = bubbleSize;
            bubblePaint.setShader(new RadialGradient(spotX, spotY, radius, bubbleReflectColor,
                    bubbleBorderColor, Shader.TileMode.CLAMP));
        }

        // The ring is the bubble size plus the marker spacing and the border width.
        ringOval.resize(bubbleSize + markerSpacing + borderWidth, bubbleSize + markerSpacing + borderWidth);
    }


    @Override
    public void draw(Canvas canvas) {
        // Draw the main level circle, centered in the bounds.
        canvas.save();
        // Centres the square in non-square bounds. With 400x600 bounds at the origin, the circle
        // shifts down by (600 - 400) / 2 = 100.
        float levelXOffset = getBounds().left + (getBounds().width() - levelSize) / 2;
        float levelYOffset = getBounds().top + (getBounds().height() - levelSize) / 2;
        canvas.translate(levelXOffset, levelYOffset);
        outerFillOval.draw(canvas, liquidPaint);
        // The border is stroked after the fill so it stays on top of the liquid.
        outerOval.draw(canvas, borderPaint);
        canvas.restore();

        // Draw the bubble.
        canvas.save();
        // Largest distance of the bubble from the center that keeps it inside the border.
        float levelHalfSize = (levelSize - bubbleSize) / 2 - borderWidth;
        // Example: levelSize 400, bubbleSize 60 and borderWidth 4 give levelHalfSize 166. tiltX =
        // 1 puts the bubble centre 166 right of centre and its edge at 196, four pixels inside the
        // 200 radius.
        canvas.translate(
                (float) (getBounds().centerX() - bubbleSize / 2 + tiltX * levelHalfSize),
                (float) (getBounds().centerY() - bubbleSize / 2 + tiltY * levelHalfSize));
        bubbleFillOval.draw(canvas, bubblePaint);
        bubbleOval.draw(canvas, bubbleBorderPaint);
        canvas.restore();

        // Draw range ring.
        canvas.save();
        // The ring is always centred on the bounds whatever the tilt, so it shows where the bubble
        // sits when level.
        canvas.translate(getBounds().centerX() - ringOval.getWidth() / 2, getBounds().centerY() - ringOval.getHeight() / 2);
        ringOval.draw(canvas, ringPaint);
        canvas.restore();

        // Move to the marker position.
        canvas.save();
        // Uses the same scale as the bubble, so equal marker and tilt values put the marker on the
        // bubble centre.
        float markerXOffset = (float) (getBounds().centerX() + markerX * levelHalfSize);
        float markerYOffset = (float) (getBounds().centerY() + markerY * levelHalfSize);
        canvas.translate(markerXOffset, markerYOffset);

        // Draw the markers.
        canvas.drawLine(-bubbleSize / 4, 0, -markerSpacing, 0, markerPaint);
        canvas.drawLine(bubbleSize / 4, 0, markerSpacing, 0, markerPaint);
        canvas.drawLine(0, -bubbleSize / 4, 0, -markerSpacing, markerPaint);
        canvas.drawLine(0, bubbleSize / 4, 0, markerSpacing, markerPaint);
        canvas.restore();

        // Draw the angle line if we are tilted.
        if (tiltX != 0 || tiltY != 0) {
            // The tick reaches inward from the rim by a quarter of the bubble size. For levelSize
            // 400, bubbleSize 60 and tiltAngle pi/2 it runs from centre + 200 to centre + 185
            // along x.
            float startEx = (float) (getBounds().centerX() + levelSize * Math.sin(tiltAngle) / 2);
            float startEy = (float) (getBounds().centerY() + levelSize * Math.cos(tiltAngle) / 2);
            float endEx = (float) (getBounds().centerX() + ((levelSize / 2) - bubbleSize / 4) * Math.sin(tiltAngle));
            float endEy = (float) (getBounds().centerY() + ((levelSize / 2) - bubbleSize / 4) * Math.cos(tiltAngle));
            canvas.drawLine(startEx, startEy, endEx, endEy, anglePaint);
        }

        // Draw the dashed line pointing up.
        canvas.save();
        canvas.rotate(-tiltDegrees, getBounds().centerX(), getBounds().centerY());  // Counteract rotation to get line to stay up
        // In the rotated frame, runs from half the bubble plus markerSpacing above the centre up
        // to the top of the level circle.
        canvas.drawLine(getBounds().centerX(), getBounds().centerY() - bubbleSize / 2 - markerSpacing, getBounds().centerX(), getBounds().centerY() - levelSize / 2, dashPaint);
        canvas.restore();
    }

}
