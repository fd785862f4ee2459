package level.sensor;

public interface LevelListener {
	void onOrientationChanged(ScreenEdge edge, float azX, float pitchY, float rollZ, float dX, float dY, float dZ);
	void onCalibrationSaved(boolean available);
	void onCalibrationReset(boolean available);
}
