/*
 * Tests the camera level screen LevelVisual through Robolectric. It covers opening the screen from
 * LevelStandard once camera permission is granted, the turn of its animated cross and angle text,
 * pinching to spread the cross, and closing without a camera. Readings reuse
 * LevelStandardTest.hold. openWithCamera adds the accelerometer and a camera before building the
 * activity, which the screen needs to stay open.
 */
package net.peltetix.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import net.peltetix.level.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelVisualTest {

    private static final float G = LevelStandardTest.G;
    /**
     * G split for a 10 degree turn: SIN ≈ 1.70 and COS ≈ 9.66, so a reading with one of each on
     * two axes has magnitude G.
     */
    private static final float SIN = (float) (G * Math.sin(Math.toRadians(10)));
    private static final float COS = (float) (G * Math.cos(Math.toRadians(10)));

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private LevelVisual openWithCamera() {
        shadowOf(sensors).addSensor(accelerometer);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        return Robolectric.buildActivity(LevelVisual.class).setup().get();
    }

    @Test
    public void opensOnceTheCameraIsGranted() {
        ActivityController<LevelStandard> controller = Robolectric.buildActivity(LevelStandard.class).setup();
        LevelStandard level = controller.get();
        level.openVisualLevel();
        // Opening asks for the camera with request code 1; the test answers with that code.
        assertEquals(1, shadowOf(level).getLastRequestedPermission().requestCode);
        // Drains any pending started activity, so the later null check sees only what follows.
        shadowOf(level).getNextStartedActivity();
        String[] camera = {Manifest.permission.CAMERA};
        level.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // The pause and resume cycle runs after each answer, before the check for whether
        // LevelVisual was started.
        controller.pause().resume();
        assertNull(shadowOf(level).getNextStartedActivity());

        // The permission is granted on the application as well as reported granted in the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        level.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        Intent visual = shadowOf(level).getNextStartedActivity();
        assertEquals(LevelVisual.class.getName(), visual.getComponent().getClassName());
    }

    @Test
    public void crossTurnsTheSameWayOnEveryEdge() {
        LevelVisual visual = openWithCamera();
        View cross = visual.findViewById(R.id.cross_animated);
        TextView angle = visual.findViewById(R.id.angle);
        // Each row turns 10 degrees off one edge: top, bottom, right, then left.
        float[][] turned = {{SIN, COS, 0}, {-SIN, -COS, 0}, {COS, -SIN, 0}, {-COS, SIN, 0}};
        for (float[] reading : turned) {
            // Lying flat for 5000 ms between rows brings the angle back to 0.0°.
            LevelStandardTest.hold(sensors, accelerometer, 0, 0, G, 5000);
            Transformation shown = new Transformation();
            cross.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
            assertEquals("0.0°", angle.getText().toString());
            LevelStandardTest.hold(sensors, accelerometer, reading[0], reading[1], reading[2], 2000);
            cross.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
            float[] matrix = new float[9];
            shown.getMatrix().getValues(matrix);
            // For a rotation by θ, the matrix holds cos θ at MSCALE_X and sin θ at MSKEW_Y, so
            // atan2 of the two gives the angle. +10 on every edge means the same turning sense.
            assertEquals(10, Math.toDegrees(Math.atan2(matrix[Matrix.MSKEW_Y], matrix[Matrix.MSCALE_X])), 0.1);
            assertEquals("10.0°", angle.getText().toString());
        }
    }

    /**
     * Pointers sit at x = 100 - spread and x = 380 + spread on y = 400, so they are 280 + 2 ×
     * spread apart; ACTION_DOWN carries only the first.
     */
    private static void touch(View view, int action, float spread) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100 - spread;
        coords[1].x = 380 + spread;
        coords[0].y = coords[1].y = 400;
        long now = SystemClock.uptimeMillis();
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // The trailing arguments are meta state, button state, x and y precision 1, device id,
        // edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchSpreadsTheCrossAndNeverBelowZero() {
        LevelVisual visual = openWithCamera();
        View content = visual.findViewById(android.R.id.content);
        View fixed = visual.findViewById(R.id.cross_fixed);
        View graduations = visual.findViewById(R.id.graduations);
        assertEquals(View.GONE, fixed.getVisibility());
        touch(content, MotionEvent.ACTION_DOWN, 0);
        // Second finger down: pointer index 1 goes into the action's index bits.
        touch(content, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0);
        // Spreads 20 to 100 widen the gap from 280 to 480 px.
        for (int spread = 20; spread <= 100; spread += 20) {
            touch(content, MotionEvent.ACTION_MOVE, spread);
        }
        assertEquals(View.VISIBLE, fixed.getVisibility());
        assertEquals(View.GONE, graduations.getVisibility());
        // Spreads 80 down to -60 close the gap to 160 px, narrower than where the pinch began; the
        // screen ends in its starting state.
        for (int spread = 80; spread >= -60; spread -= 20) {
            touch(content, MotionEvent.ACTION_MOVE, spread);
        }
        assertEquals(View.GONE, fixed.getVisibility());
        assertEquals(View.VISIBLE, graduations.getVisibility());
    }

    @Test
    public void withoutACameraItSaysSoAndCloses() {
        // No camera info is added here, so the screen shows the camera_error toast and finishes.
        LevelVisual visual = Robolectric.buildActivity(LevelVisual.class).setup().get();
        assertEquals(app.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast());
        assertTrue(visual.isFinishing());
        assertFalse(openWithCamera().isFinishing());
    }
}
