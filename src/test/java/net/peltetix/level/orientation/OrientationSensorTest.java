/*
 * Tests OrientationSensor by calling onSensorChanged directly with single accelerometer events and
 * keeping the last values it reports to this class as a LevelListener. Each read builds a fresh
 * sensor for the given display rotation, so filtering never carries over from one case to the
 * next; only the low-pass test feeds one sensor several readings. The tests cover which screen
 * edge is chosen, the angles on each edge, a 10° turn or tilt, and smoothing of the readings.
 */
package net.peltetix.level.orientation;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.view.Surface;

import level.sensor.LevelListener;
import level.sensor.ScreenEdge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest implements LevelListener {

    /**
     * SIN and COS split gravity into its parts for a 10° turn: 9.81·sin 10° ≈ 1.70 and 9.81·cos
     * 10° ≈ 9.66.
     */
    private static final float G = 9.81f;
    private static final double TURN = Math.toRadians(10);
    private static final float SIN = (float) (G * Math.sin(TURN));
    private static final float COS = (float) (G * Math.cos(TURN));

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * This keeps the last reported edge, so a read that produces no callback returns the edge from
     * the previous read.
     */
    private ScreenEdge edge;
    /** azimuth, pitchX, pitchY, offsetX, offsetY, distance */
    private float[] values;

    @Override
    public void onOrientationChanged(ScreenEdge edge, float azimuth, float pitchX, float pitchY,
            float offsetX, float offsetY, float distance) {
        this.edge = edge;
        values = new float[]{azimuth, pitchX, pitchY, offsetX, offsetY, distance};
    }

    @Override
    public void onCalibrationSaved(boolean available) {
    }

    @Override
    public void onCalibrationReset(boolean available) {
    }

    /** A new sensor's first reading. */
    private ScreenEdge read(int rotation, float x, float y, float z) {
        // The rotation is a Surface.ROTATION_* value, the display rotation that the sensor's frame
        // is turned by.
        OrientationSensor sensor = new OrientationSensor(RuntimeEnvironment.getApplication(), rotation);
        sensor.addListener(this);
        // Called directly, so the sensor needs no registration with a SensorManager.
        sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1)
                .setValues(new float[]{x, y, z}).build());
        return edge;
    }

    @Test
    public void edgeThatPointsUpOrLanding() {
        // With rotation 0, the axis that carries G decides the result: +y gives TOP, −y BOTTOM, +x
        // RIGHT, −x LEFT, and z of either sign LANDING; the small 1 and 2 on the other axes do not
        // change it.
        assertEquals(ScreenEdge.TOP, read(Surface.ROTATION_0, 1, G, 2));
        assertEquals(ScreenEdge.BOTTOM, read(Surface.ROTATION_0, 1, -G, 2));
        assertEquals(ScreenEdge.RIGHT, read(Surface.ROTATION_0, G, 1, 2));
        assertEquals(ScreenEdge.LEFT, read(Surface.ROTATION_0, -G, 1, 2));
        assertEquals(ScreenEdge.LANDING, read(Surface.ROTATION_0, 1, 2, G));
        assertEquals(ScreenEdge.LANDING, read(Surface.ROTATION_0, 1, 2, -G));
        // The frame of the screen as shown
        assertEquals(ScreenEdge.TOP, read(Surface.ROTATION_90, G, 1, 2));
        assertEquals(ScreenEdge.TOP, read(Surface.ROTATION_180, 1, -G, 2));
        assertEquals(ScreenEdge.TOP, read(Surface.ROTATION_270, -G, 1, 2));
    }

    @Test
    public void levelOnEachEdge() {
        // When the device stands exactly on TOP or BOTTOM, pitchY is 0.
        read(Surface.ROTATION_0, 0, G, 3);
        assertEquals(0, values[2], 0.01);
        read(Surface.ROTATION_0, 0, -G, 3);
        assertEquals(0, values[2], 0.01);
        // On RIGHT the azimuth is 0 and on LEFT it is ±180; the absolute value is compared because
        // the sign may be either.
        read(Surface.ROTATION_0, G, 0, 3);
        assertEquals(0, values[0], 0.01);
        read(Surface.ROTATION_0, -G, 0, 3);
        assertEquals(180, Math.abs(values[0]), 0.01);
        // Lying flat, face up gives azimuth 0 and face down gives ±180, with pitchX 0 in both
        // cases.
        read(Surface.ROTATION_0, 0, 0, G);
        assertEquals(0, values[0], 0.01);
        assertEquals(0, values[1], 0.01);
        read(Surface.ROTATION_0, 0, 0, -G);
        assertEquals(180, Math.abs(values[0]), 0.01);
        assertEquals(0, values[1], 0.01);
    }

    @Test
    public void turnedOrTiltedOffLevel() {
        // Turned counter-clockwise by 10 degrees in the screen plane
        read(Surface.ROTATION_0, SIN, COS, 3);
        // The turn shows up as distance 10 and pitchY within 1°, and the opposite reading gives
        // −10.
        assertEquals(10, values[5], 0.01);
        assertEquals(10, values[2], 1);
        read(Surface.ROTATION_0, -SIN, -COS, 3);
        assertEquals(-10, values[5], 0.01);
        // Standing on RIGHT, the same 10° turn appears as offsetX 10 and azimuth 10; on LEFT it
        // gives −10 and ±170.
        read(Surface.ROTATION_0, COS, -SIN, 3);
        assertEquals(10, values[3], 0.01);
        assertEquals(10, values[0], 0.01);
        read(Surface.ROTATION_0, -COS, SIN, 3);
        assertEquals(-10, values[3], 0.01);
        assertEquals(170, Math.abs(values[0]), 0.01);
        // Lying flat, tilted 10 degrees about either axis
        read(Surface.ROTATION_0, SIN, 0, COS);
        assertEquals(10, values[0], 0.01);
        read(Surface.ROTATION_0, 0, SIN, COS);
        assertEquals(10, values[1], 0.01);
    }

    @Test
    public void readingsAreLowPassFiltered() {
        OrientationSensor sensor = new OrientationSensor(RuntimeEnvironment.getApplication(), Surface.ROTATION_0);
        sensor.addListener(this);
        // Two flat readings followed by one with all of gravity on x still leave the edge at
        // LANDING, so a single reading does not replace the smoothed vector.
        float[][] readings = {{0, 0, G}, {0, 0, G}, {G, 0, 0}};
        for (float[] reading : readings) {
            sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1)
                    .setValues(reading).build());
        }
        assertEquals(ScreenEdge.LANDING, edge);
    }
}
