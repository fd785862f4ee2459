/*
 * Camera level: a live camera preview sits under a cross that rotates to follow the measured tilt,
 * with the absolute angle shown as text. Orientation callbacks only store a target tilt. A
 * repeating RotationAnimation on the animated cross eases the displayed angle toward that target
 * each frame and refreshes the text. A pinch changes a shared offset that both cross drawables
 * read. At offset 0 a graduated circle is shown instead of the fixed cross; above 0 the fixed
 * cross replaces it. The screen is held in portrait, and if the camera fails to start a message is
 * shown and the activity finishes.
 */
package net.peltetix.level;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.cameraview.CameraView;

import level.sensor.ScreenEdge;

import net.peltetix.level.angle.AngleMode;
import net.peltetix.level.pro.R;

public class LevelVisual extends Level.OrientationActivity
{
    private CameraView camera;
    
    private ImageView animatedCross;
    private ImageView fixedCross;
    private ImageView graduationsView;
    private TextView angleText;
    
    /**
     * Target angle set by orientation callbacks; RotationAnimation moves displayedAngle toward it.
     */
    private float tilt;
    private float displayedAngle;
    /**
     * Wall-clock time of the previous animation frame; 0 means no frame yet, so the first frame
     * does not move the angle.
     */
    private long lastUpdate;
    /**
     * Pixel distance of the cross lines from the center. updateCrossVisibility keeps it at least
     * 0, and Cross.draw keeps it at most the radius.
     */
    private float offset = 0;
    private ScreenEdge orientation = ScreenEdge.LANDING;
    
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            boolean consumed = false;
            // Span change in pixels between events; spreading the fingers raises offset, pinching
            // lowers it. Changes within 1 px return false, so the detector keeps accumulating them
            // until they exceed the threshold.
            float changeValue = detector.getCurrentSpan() - detector.getPreviousSpan();
            if (changeValue > 1 || changeValue < -1)
            {
                offset += changeValue;
                updateCrossVisibility();
                consumed = true;
            }
            return consumed;
        }
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            return true;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_visual);
        
        // Feeds every touch on the content root to the scale detector and returns true so the view
        // keeps receiving the whole gesture.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener()
        {
            
            private ScaleGestureDetector gestureDetector = new ScaleGestureDetector(LevelVisual.this, scaleListener);
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        
        camera = findViewById(R.id.camera);

        fixedCross = findViewById(R.id.cross_fixed);
        // Both crosses read the same offset; they differ only in color, and the animated one is
        // the one that rotates.
        fixedCross.setImageDrawable(new Cross(R.color.level_border));
        
        graduationsView = findViewById(R.id.graduations);
        graduationsView.setImageDrawable(new Graduations());
        
        animatedCross = findViewById(R.id.cross_animated);
        animatedCross.setImageDrawable(new Cross(R.color.level_liquid));
        
        // With offset 0 this shows the graduations and hides the fixed cross.
        updateCrossVisibility();
        
        angleText = findViewById(R.id.angle);
        angleText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "lcd.ttf"));
        
        orientation = ScreenEdge.LANDING;
    }
    
    /**
     * Clamps a negative offset to 0 and swaps between graduations and fixed cross. It then
     * invalidates both crosses so they redraw at the new offset; the animated cross stays visible
     * in both cases.
     */
    private void updateCrossVisibility()
    {
        if (offset <= 0)
        {
            offset = 0;
            fixedCross.setVisibility(View.GONE);
            graduationsView.setVisibility(View.VISIBLE);
        }
        else
        {
            fixedCross.setVisibility(View.VISIBLE);
            graduationsView.setVisibility(View.GONE);
        }
        animatedCross.invalidate();
        fixedCross.invalidate();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            camera.start();
        }
        catch (Exception e)
        {
            CharSequence text = getString(R.string.camera_error);
            // The message is shown only if the string is not empty, and its text is centered when
            // the toast view has a message view.
            if (!TextUtils.isEmpty(text))
            {
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                TextView v = toast.getView().findViewById(android.R.id.message);
                if (v != null)
                {
                    v.setGravity(Gravity.CENTER);
                }
                toast.show();
            }
            finish();
        }
        
        // Started on each resume because the transformation, not a layout change, is what rotates
        // the cross.
        Animation rotation = new RotationAnimation();
        rotation.setDuration(1000);
        // An infinite repeat count keeps applyTransformation running every frame. The angle
        // comes from tilt, not from interpolatedTime, so the duration only sets the repeat period.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setFillAfter(true);
        animatedCross.startAnimation(rotation);
    }
    
    @Override
    public void onPause()
    {
        // Pairs with camera.start in onResume so the camera is held only while in the foreground.
        camera.stop();
        super.onPause();
    }
    
    @Override
    public void onOrientationChanged(ScreenEdge currentOrientation, float azimuth, float pitchX, float pitchY
            , float offsetX, float offsetY, float distance)
    {
        
        // Picks the tilt source by edge: TOP uses distance, BOTTOM negated distance, RIGHT offsetX
        // and LEFT negated offsetX. LANDING leaves tilt unchanged here.
        switch (currentOrientation)
        {
        case TOP:
            tilt = distance;
            break;
        case BOTTOM:
            tilt = -distance;
            break;
        case LEFT:
            tilt = -offsetX;
            break;
        case RIGHT:
            tilt = offsetX;
            break;
        default:
        }
        // On an edge change, lying flat zeroes both angles. Any other edge jumps the displayed
        // angle straight to the new tilt, so the easing does not sweep over from the previous
        // edge's angle.
        if (currentOrientation != orientation)
        {
            orientation = currentOrientation;
            if (orientation == ScreenEdge.LANDING)
            {
                tilt = 0;
                displayedAngle = 0;
            }
            else
            {
                displayedAngle = tilt;
            }
        }
    }
    
    @Override
    public void onCalibrationSaved(boolean available)
    {
    }
    
    @Override
    public void onCalibrationReset(boolean available)
    {
    }
    
    /**
     * Draws 36 tick marks, one every 10 degrees, each running from the radius inward by a tenth of
     * it; for a radius of 200 px, each tick spans 200 to 180 px from the center.
     */
    private final class Graduations extends Drawable
    {
        
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        private int radius;
        
        Graduations()
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.visual_stroke));
            paint.setColor(getResources().getColor(R.color.level_border));
        }
        
        @Override
        public void draw(Canvas canvas)
        {
            for (int angle = 0; angle < 360; angle += 10)
            {
                canvas.save();
                canvas.rotate(angle, getBounds().centerX(), getBounds().centerY());
                
                canvas.drawLine(getBounds().centerX() + radius, getBounds().centerY(), getBounds().centerX()
                        + radius - radius / 10, getBounds().centerY(), paint);
                
                canvas.restore();
            }
        }
        
        @Override
        public void setAlpha(int alpha)
        {
        }
        
        @Override
        public void setColorFilter(ColorFilter cf)
        {
        }
        
        @Override
        public int getOpacity()
        {
            return PixelFormat.UNKNOWN;
        }
        
        @Override
        public void setBounds(int left, int top, int right, int bottom)
        {
            // Radius is half the shorter side, in integer pixels; 400 by 300 bounds give 150.
            radius = Math.min(right - left, bottom - top) / 2;
            
            super.setBounds(left, top, right, bottom);
        }
        
        /**
         * Routes through the int overload so the radius is updated whichever setBounds form is
         * called.
         */
        @Override
        public void setBounds(Rect bounds)
        {
            setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
    
    /**
     * Draws a horizontal and a vertical line offset pixels up and left of the center. When offset
     * is not 0, it also draws a mirrored pair below and right, giving four lines around a square
     * of side 2 × offset. For example, at offset 30 the lines sit 30 px on each side of the
     * center.
     */
    private final class Cross extends Drawable
    {
        
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        private int radius;
        
        Cross(int color)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.visual_stroke));
            paint.setColor(getResources().getColor(color));
        }
        
        @Override
        public void draw(Canvas canvas)
        {
            // Writes the clamp back to the shared field, so offset cannot grow past the radius of
            // the last cross drawn.
            if (offset > radius)
            {
                offset = radius;
            }
            canvas.drawLine(getBounds().centerX() - radius
                , getBounds().centerY() - offset
                , getBounds().centerX() + radius
                , getBounds().centerY() - offset
                , paint);
            canvas.drawLine(getBounds().centerX() - offset
                    , getBounds().centerY() - radius
                    , getBounds().centerX() - offset
                    , getBounds().centerY() + radius
                    , paint);
            if (offset != 0)
            {
                canvas.drawLine(getBounds().centerX() - radius
                        , getBounds().centerY() + offset
                        , getBounds().centerX() + radius
                        , getBounds().centerY() + offset
                        , paint);
                canvas.drawLine(getBounds().centerX() + offset
                        , getBounds().centerY() - radius
                        , getBounds().centerX() + offset
                        , getBounds().centerY() + radius
                        , paint);
            }
        }
        
        @Override
        public void setAlpha(int alpha)
        {
        }
        
        @Override
        public void setColorFilter(ColorFilter cf)
        {
        }
        
        @Override
        public int getOpacity()
        {
            return PixelFormat.UNKNOWN;
        }
        
        @Override
        public void setBounds(int left, int top, int right, int bottom)
        {
            radius = Math.min(right - left, bottom - top) / 2;
            
            super.setBounds(left, top, right, bottom);
        }
        
        @Override
        public void setBounds(Rect bounds)
        {
            setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
    
    /**
     * Rotates its view about its own center by displayedAngle. initialize resolves the 0.5
     * self-relative pivots, so a 400 px wide view gets pivotX 200.
     */
    private final class RotationAnimation extends Animation
    {
        
        private final float   relativePivotX = 0.5f;
        private final int     pivotXType     = RELATIVE_TO_SELF;
        private final float   relativePivotY = 0.5f;
        private final int     pivotYType     = RELATIVE_TO_SELF;
        
        private float pivotX;
        private float pivotY;
        
        RotationAnimation()
        {
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation)
        {
            // Uses wall-clock time instead of interpolatedTime, so the easing speed does not
            // depend on the animation's duration or repeats.
            long currentTime = System.currentTimeMillis();
            // Smoothly move the displayed angle toward the measured tilt
            if (lastUpdate > 0)
            {
                // Moves by the remaining difference times 6 per second elapsed, at most the whole
                // difference. For example, from 0 toward tilt 10 after 100 ms, the step is
                // 10 × 6 × 0.1 = 6. The final % 360 keeps the result within (-360, 360).
                displayedAngle = (displayedAngle + (((tilt - displayedAngle) % 360) * Math.min(1, 6 * (currentTime - lastUpdate) / 1000f))) % 360;
            }
            
            // Shows the magnitude only, so tilts of 5 and -5 read the same.
            angleText.setText(AngleMode.ANGLE.format(Math.abs(displayedAngle)));
            
            lastUpdate = currentTime;
            
            // Replaces the matrix each frame with a rotation about the pivot resolved in
            // initialize.
            transformation.getMatrix().setRotate(displayedAngle, pivotX, pivotY);
        }
        
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            pivotX = resolveSize(pivotXType, relativePivotX, width, parentWidth);
            pivotY = resolveSize(pivotYType, relativePivotY, height, parentHeight);
        }
    }
}
