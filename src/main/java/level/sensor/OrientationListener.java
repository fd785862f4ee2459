package level.sensor;

/**
 * Interface for receiving orientation change events from OrientationSensor.
 */
public interface OrientationListener {
    /**
     * Called when the sensor reports new information about the device's
     * orientation.
     * 
     * @param azimuth azimuth in degrees
     * @param pitch pitch value
     * @param accel smoothed magnitude of the magnetic field
     * @param remappedMatrix rotation matrix remapped to the display rotation
     * @param roll smoothed fifth value of the rotation vector
     */
    void onOrientationChanged(float azimuth, float pitch, float accel, float[] remappedMatrix, float roll);

    /**
     * Called when the accuracy of the information reported by the sensor has
     * changed.
     * 
     * @param accuracy the new accuracy of the sensor data, see SensorManager
     * and SensorEventListener for details
     */
    void onAccuracyChanged(int accuracy);
}
