/*
 * Callback contract for an edge with orientation readings, and for calibration save and reset
 * outcomes.
 */
package level.sensor;

public interface LevelListener {
	void onOrientationChanged(ScreenEdge edge, float azimuth, float pitchX, float pitchY, float offsetX, float offsetY, float distance);
	void onCalibrationSaved(boolean available);
	void onCalibrationReset(boolean available);
}
