package level.sensor;

public interface LevelListener {
	void onLevelChanged(ScreenEdge edge, float azX, float pitchY, float rollZ, float dX, float dY, float dZ);
	void onStateChanged(boolean running);
	void onCalibrationChanged(boolean aligned);
}
