/*
 * Reads the accelerometer and passes each smoothed reading to one LevelListener as a screen edge
 * plus six angles. addListener must run before readings flow: it stores the listener, then
 * registers for accelerometer events, and stop unregisters. onSensorChanged filters into the
 * shared gravity array, rotates x and y by displayRotation, picks the edge by the largest
 * component and turns components into degrees with atan2.
 */
package net.peltetix.level.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import level.sensor.LevelListener;
import level.sensor.ScreenEdge;

/**
 * The level's sensor. It low-pass filters the accelerometer, turns each reading into the frame of
 * the screen as shown (displayRotation) and gives the listener the edge that points up and six
 * angles in degrees.
 * <p>
 * With (x, y, z) the filtered reading in that frame (x toward the right edge, y toward the top
 * edge, z out of the screen; it points away from the ground):
 * <ul>
 * <li>azimuth: the turn about the axis that lies level; lying flat, about the screen's y axis,
 * atan2(x, z): 0 face up, ±180 face down; standing, in the screen plane, atan2(-y, x): 0 with the
 * right edge up, ±180 with the left edge up;</li>
 * <li>pitchX: how far the top edge is raised, atan2(y, √(x² + z²));</li>
 * <li>pitchY: how far the right edge is raised, atan2(x, √(y² + z²));</li>
 * <li>offsetX: the turn in the screen plane from a side edge up, atan2(-y, |x|): counter-clockwise
 * on the right edge, clockwise on the left;</li>
 * <li>offsetY: how far the right edge is raised against the face, atan2(x, |z|);</li>
 * <li>distance: the turn in the screen plane from the top or bottom edge up, atan2(x, |y|):
 * counter-clockwise on the top edge, clockwise on the bottom.</li>
 * </ul>
 * The edge is LANDING while the screen faces up or down more than any edge points up.
 */
public class OrientationSensor implements SensorEventListener {

    /**
     * Rotation of the screen as shown (Surface.ROTATION_*); readings are remapped with it.
     */
    public int displayRotation;
    /**
     * From 20 on, the bip counts a reading within tolerance as level.
     */
    public float sensibility = 20;
    /**
     * Degrees off level that still count as level.
     */
    public float tolerance = 1;

    private final SensorManager sensorManager;
    /**
     * Filtered reading in device axes, kept across events. It starts at zero and stop does not
     * clear it, so a later restart resumes from the old values.
     */
    private final float[] gravity = new float[3];
    private LevelListener listener;

    public OrientationSensor(Context context, int displayRotation) {
        this.displayRotation = displayRotation;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sets the listener and starts the accelerometer.
     */
    public void addListener(LevelListener newListener) {
        // The listener is stored before registering, so events from this registration find it set;
        // a second call replaces it.
        listener = newListener;
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stops the accelerometer.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Low-pass filter for gravity data
        for (int i = 0; i < 3; i++) {
            // Exponential smoothing: 95% old value, 5% new. From the zero start with a steady
            // reading, all three axes grow by the same factor 1 - 0.95^n (64% after 20 readings,
            // 90% after 45). Their ratios, and so the angles, are right at once; only the
            // magnitude lags.
            gravity[i] = gravity[i] * 0.95f + (1 - 0.95f) * event.values[i];
        }
        float x, y;
        switch (displayRotation) {
            // Example: in ROTATION_90, a reading (9.81, 0, 0), with the device's right edge up,
            // becomes x = 0, y = 9.81, so the edge reported is TOP.
            case Surface.ROTATION_90:
                x = -gravity[1];
                y = gravity[0];
                break;
            case Surface.ROTATION_180:
                x = -gravity[0];
                y = -gravity[1];
                break;
            case Surface.ROTATION_270:
                x = gravity[1];
                y = -gravity[0];
                break;
            // ROTATION_0 and any other value use the device axes unchanged.
            default:
                x = gravity[0];
                y = gravity[1];
                break;
        }
        float z = gravity[2];

        ScreenEdge edge;
        // Strict comparison: when |z| ties the largest in-plane component, an edge wins. Between y
        // and x, a tie goes to TOP or BOTTOM.
        if (Math.abs(z) > Math.max(Math.abs(x), Math.abs(y))) {
            edge = ScreenEdge.LANDING;
        } else if (Math.abs(y) >= Math.abs(x)) {
            edge = y > 0 ? ScreenEdge.TOP : ScreenEdge.BOTTOM;
        } else {
            edge = x > 0 ? ScreenEdge.RIGHT : ScreenEdge.LEFT;
        }
        float azimuth = edge == ScreenEdge.LANDING ? degrees(x, z) : degrees(-y, x);
        listener.onOrientationChanged(edge, azimuth,
                degrees(y, Math.hypot(x, z)), degrees(x, Math.hypot(y, z)),
                degrees(-y, Math.abs(x)), degrees(x, Math.abs(z)), degrees(x, Math.abs(y)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Arguments are in atan2 order, y before x; the result lies between -180 and 180 degrees.
     */
    private static float degrees(double y, double x) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
