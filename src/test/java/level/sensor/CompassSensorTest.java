/*
 * Runs level.sensor.OrientationSensor against Robolectric's shadow sensor manager, with the test
 * itself as the listener, so each callback's values are kept in fields for the assertions. Fake
 * sensors are added before listen builds the compass, and events are pushed through the shadow.
 * The tests cover the magnetometer path, the preference for a rotation vector, accuracy reports
 * and the effect of display rotation.
 */
package level.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorTest implements OrientationListener {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Last values from onOrientationChanged; each callback overwrites them.
     */
    private float azimuth, accel, roll;
    private float[] matrix;
    private int accuracy;

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float accel, float[] remappedMatrix, float roll) {
        this.azimuth = azimuth;
        this.accel = accel;
        this.roll = roll;
        this.matrix = remappedMatrix;
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Every event carries the same timestamp, 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(1).setValues(values).build());
    }

    private OrientationSensor listen() {
        OrientationSensor compass = new OrientationSensor(activity);
        compass.setListener(this);
        return compass;
    }

    @Test
    public void accelerometerAndMagnetometerGiveTheAzimuth() {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = add(Sensor.TYPE_MAGNETIC_FIELD);
        OrientationSensor compass = listen();
        assertTrue(shadowOf(sensors).hasListener(compass, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(compass, magnetometer));
        // Lying flat, the field toward the top edge and down: facing north
        send(magnetometer, 0, 30, -40);
        assertEquals(2.5, accel, 0.001);
        // 200 repeated pairs let the result settle before it is checked.
        for (int i = 0; i < 200; i++) {
            send(accelerometer, 0, 0, 9.81f);
            send(magnetometer, 0, 30, -40);
        }
        // North may come out near 0 or near 360, so the smaller distance to 0 is checked.
        assertEquals(0, Math.min(azimuth, 360 - azimuth), 0.5);
        // Facing east: the field toward the left edge
        for (int i = 0; i < 200; i++) {
            send(magnetometer, -30, 0, -40);
        }
        assertEquals(90, azimuth, 0.5);

        compass.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_LOW, accuracy);
        compass.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_LOW, accuracy);
    }

    @Test
    public void rotationVectorComesFirstAndGivesTheRoll() {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor rotation = add(Sensor.TYPE_ROTATION_VECTOR);
        OrientationSensor compass = listen();
        assertTrue(shadowOf(sensors).hasListener(compass, rotation));
        // With a rotation-vector sensor present, the compass registers for it and not for the
        // accelerometer.
        assertFalse(shadowOf(sensors).hasListener(compass, accelerometer));
        // Turned 90 degrees about the vertical
        float half = (float) Math.sqrt(0.5);
        // The rotation vector (0, 0, √0.5, √0.5) is the unit quaternion for a 90 degree turn about
        // the z axis; the fifth value is the heading-accuracy field.
        send(rotation, 0, 0, half, half, 2);
        assertEquals(270, azimuth, 0.5);
        assertEquals(0.1, roll, 0.001);
        // With the display upside down, the top of the screen as shown faces the other way, and
        // the screen still faces up
        sensors.unregisterListener(compass);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        listen();
        send(rotation, 0, 0, half, half, 2);
        assertEquals(90, azimuth, 0.5);
        // matrix[10] is the z-to-z entry of a 4x4 row-major rotation matrix; 1 means the screen
        // still faces straight up.
        assertEquals(1, matrix[10], 0.001);
    }
}
