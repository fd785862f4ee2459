/*
 * Turns sensor events into a display-relative azimuth and rotation matrix for an
 * OrientationListener. setListener picks one orientation source, the first available of the
 * geomagnetic rotation vector (API 19 and up), the rotation vector and the accelerometer, and also
 * registers the magnetic field sensor. Each event updates the shared matrices and smoothed values
 * while holding this object's lock. computeOrientation then remaps the matrix using the display
 * rotation read at construction. Every event notifies the listener, so nothing is reported until
 * setListener has run.
 */
package level.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class OrientationSensor implements SensorEventListener {
    public final SensorManager sensorManager;

    /**
     * Both matrix builders accept 16-element output. remapCoordinateSystem needs separate input
     * and output arrays, hence two buffers.
     */
    public final float[] rotationMatrix = new float[16];
    public final float[] remappedMatrix = new float[16];
    public final float[] orientation = new float[3];
    public OrientationListener listener;

    /**
     * Low-pass filtered readings that start at zero. They build the matrix only in accelerometer
     * mode.
     */
    public float[]	gravity = new float[3];
    public float[]	geomagnetic = new float[3];
    /**
     * Smoothed magnitude of the magnetic field vector, updated on magnetometer events.
     */
    public float accel = 0;
    public float azimuth = 0;
    /**
     * Added to the azimuth in degrees before wrapping; starts at zero.
     */
    public float azimuthOffset;

    public float roll = 0;
    /**
     * Stays null until a full rotation vector is rejected; after that it holds the first four
     * values of each event.
     */
    public float[] rotationVector;

    /**
     * The source chosen in setListener. Only accelerometer mode builds the matrix from gravity and
     * geomagnetic data.
     */
    public int sensorType;

    /**
     * Both start at medium, so until the other sensor reports, the combined accuracy is capped at
     * medium.
     */
    public int accelAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
    public int magAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;

    public final int displayRotation;

    /**
     * Constructs an OrientationSensor for the given activity's display.
     *
     *  @param activity the activity whose display rotation and sensors are used
     */
    public OrientationSensor(Activity activity) {
        final WindowManager windowManager = activity.getWindowManager();
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        // Read once here, so later display rotations are not picked up.
        displayRotation = defaultDisplay.getRotation();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }


    /**
     * Sets the OrientationListener that will be notified when a new event is available
     * and registers for the sensors.
     * 
     * @param newListener the listener to notify
     */
    public void setListener(OrientationListener newListener) {
        listener = newListener;
    
        // On API 19 and up, try the geomagnetic rotation vector first.
        List<Integer> sensors;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sensors = Arrays.asList(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER);
        } else {
            sensors = Arrays.asList(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER);
        }
        
        // Registers only the first type that has a sensor, then stops. If none has one, sensorType
        // keeps its default 0 and no branch builds the matrix.
        for (Integer sensor: sensors) {
            List<Sensor> l = sensorManager.getSensorList(sensor);
            if (l.size() > 0) {
                sensorType = sensor;
                sensorManager.registerListener(this, l.get(0), SensorManager.SENSOR_DELAY_FASTEST);
                break;
            }   
        }
    
        // Registered in every mode: accelerometer mode needs it for the matrix, and its events
        // update the field magnitude sent to the listener.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
    }


    /**
     * Remaps the rotation matrix for the display rotation and computes the
     * azimuth in degrees.
     */
    private void computeOrientation() {
        // Swaps and negates axes so that x and y follow the screen's current orientation rather
        // than the device's natural one.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                        remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
                        remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_0:
            default:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_X, SensorManager.AXIS_Y,
                        remappedMatrix);
                break;
        }
    
        // Get updated orientation and convert from radians to degrees.
        SensorManager.getOrientation(remappedMatrix, orientation);
        // orientation[0] is the azimuth in radians. After adding the offset, adding 360 and taking
        // the remainder maps any sum of at least -360 into [0, 360); for example, -90 becomes 270.
        azimuth = (float) Math.toDegrees(orientation[0]) + azimuthOffset;
        azimuth = (azimuth + 360) % 360;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        int sensorAccuracy;
        // Accelerometer and magnetometer report the weaker of their two accuracies; for example,
        // high (3) and low (1) report 1. Other sensor types pass their accuracy through unchanged.
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelAccuracy = accuracy;
                sensorAccuracy = Math.min(accuracy, magAccuracy);            
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magAccuracy = accuracy;
                sensorAccuracy = Math.min(accelAccuracy, accuracy);            
                break;
            default:
                sensorAccuracy = accuracy;
                break;
        }
        if (listener != null) {
            listener.onAccuracyChanged(sensorAccuracy);
        }
    }
    

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before a listener is set are dropped without touching the filters.
        if (listener == null) return;
    
        // The lock covers all shared fields and the listener call, so each event's update and
        // report finish before the next event starts.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ||
                    event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
                if (event.values.length > 4) {
                    // Smooths the fifth value with the same 0.95 factor as the other filters, only
                    // when the event carries it.
                    roll = roll * 0.95f + (1 - 0.95f) * event.values[4];
                }
                // The first event tries the full vector. Once it is rejected, every later event
                // copies just four values into rotationVector.
                if (rotationVector == null) {
                    try {
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    } catch (IllegalArgumentException e) {
                        // If the full vector is rejected, use only its first four values.
                        rotationVector = new float[4];
                    }
                }
                if (rotationVector != null) { 
                    System.arraycopy(event.values, 0, rotationVector, 0, 4);
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                }
                computeOrientation();
            } else {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Low-pass filter for gravity data
                    gravity[0] = gravity[0] * 0.95f + (1 - 0.95f) * event.values[0];
                    // Each sample adds 5%. Starting from zero with a constant input, a filtered
                    // value reaches 1 - 0.95^20, about 64% of it, after 20 samples.
                    gravity[1] = gravity[1] * 0.95f + (1 - 0.95f) * event.values[1];
                    gravity[2] = gravity[2] * 0.95f + (1 - 0.95f) * event.values[2];
                } 
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    // Low-pass filter for geomagnetic data
                    geomagnetic[0] = geomagnetic[0] * 0.95f + (1 - 0.95f) * event.values[0];
                    geomagnetic[1] = geomagnetic[1] * 0.95f + (1 - 0.95f) * event.values[1];
                    geomagnetic[2] = geomagnetic[2] * 0.95f + (1 - 0.95f) * event.values[2];
                    // Smoothed magnitude of the magnetic field.
                    accel = accel * 0.95f + (1 - 0.95f) * (float)Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
                } 
        
                // Only accelerometer mode rebuilds the matrix here. In rotation-vector mode,
                // magnetometer events leave the azimuth unchanged.
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                    computeOrientation();
                }    
            }
        
            if (listener != null) {
                // Pitch is always passed as 0. remappedMatrix is the shared buffer itself, which
                // later events overwrite.
                listener.onOrientationChanged(azimuth, 0, accel, remappedMatrix, roll);
            }
        }
    }
}
