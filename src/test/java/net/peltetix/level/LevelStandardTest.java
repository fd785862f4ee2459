/*
 * Drives LevelStandard through Robolectric with a fake accelerometer. launch builds the activity,
 * calls the level view's surface callbacks by hand at 480 x 800 and keeps the view's painter. hold
 * feeds a steady reading every 20 ms while advancing the main looper, so posted work runs. The
 * tests read the painter's fields, the activity's requested orientation and, by reflection, the
 * bip playbacks of its sound pool.
 */
package net.peltetix.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.level.view.LevelDrawable;

import level.render.LevelRenderer;
import level.sensor.ScreenEdge;

import net.peltetix.level.pro.R;
import net.peltetix.level.view.LevelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class LevelStandardTest {

    static final float G = 9.81f;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private LevelStandard level;
    private LevelRenderer painter;

    @Before
    public void start() {
        // The sensor must exist before launch, so the activity finds it when it registers.
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void launch() {
        level = Robolectric.buildActivity(LevelStandard.class).setup().get();
        LevelView view = level.findViewById(R.id.level);
        // surfaceCreated must come first: it builds the painter that surfaceChanged sizes.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        painter = view.painter;
    }

    /** Holds the device still for the given time, a reading every 20 ms. */
    static void hold(SensorManager sensors, Sensor accelerometer, float x, float y, float z, int millis) {
        // Sends millis / 20 readings: 1000 ms sends 50 and 2000 ms sends 100. Timestamps restart
        // at 0 on each call.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(t).setValues(new float[]{x, y, z}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void hold(float x, float y, float z, int millis) {
        hold(sensors, accelerometer, x, y, z, millis);
    }

    private List<ShadowSoundPool.Playback> bips() throws Exception {
        // Reads the private field by name; renaming soundPool in LevelStandard breaks this helper.
        Field pool = LevelStandard.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(level)).getResourcePlaybacks(R.raw.bip);
    }

    @Test
    public void bubbleMovesTowardTheRaisedSide() {
        launch();
        hold(0, 0, G, 1000);
        assertEquals(ScreenEdge.LANDING, painter.screen);
        assertEquals(0, painter.tiltX, 0.01);
        assertEquals(0, painter.tiltY, 0.01);
        // Right edge and bottom edge raised by about 5.9 degrees
        hold(1, -1, 9.7f, 2000);
        assertEquals(0.58, painter.tiltX, 0.02);
        assertEquals(0.58, painter.tiltY, 0.02);
        hold(0, G, 0, 2000);
        assertEquals(ScreenEdge.TOP, painter.screen);
        assertEquals(0, painter.tiltX, 0.01);
    }

    @Test
    public void markerStandsUnderTheBubbleWhenTheTubeHeightIsCapped() {
        launch();
        LevelDrawable tube = painter.bubbleLevel;
        tube.positionTilts.put(ScreenEdge.TOP, 1.0);
        tube.setBoundsAndUpdate(ScreenEdge.TOP, 0, 0, 1000, 100);
        tube.tiltX = 1;
        List<Float> shifts = new ArrayList<>();
        // Only translate is overridden; it records each horizontal shift in call order, and other
        // drawing calls go to the plain Canvas.
        tube.draw(new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                shifts.add(dx);
            }
        });
        // The body, the bubble's left side, the marker; the bubble is 100 px wide
        assertEquals(shifts.get(1) + 50, shifts.get(2), 0.01);
    }

    @Test
    public void screenFollowsTheEdgeThatPointsUp() {
        launch();
        // Each edge up maps to a requested orientation: right to landscape, left to reverse
        // landscape, bottom to reverse portrait, and lying flat to portrait.
        hold(G, 0, 0, 1000);
        assertEquals(ScreenEdge.RIGHT, level.orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, level.getRequestedOrientation());
        hold(-G, 0, 0, 1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, level.getRequestedOrientation());
        hold(0, -G, 0, 1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, level.getRequestedOrientation());
        hold(0, 0, G, 1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, level.getRequestedOrientation());
        level.orientationLocked = true;
        hold(G, 0, 0, 1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, level.getRequestedOrientation());
    }

    @Test
    public void rotationReachesTheSensorAndTheRenderer() {
        launch();
        // Rotates the display and swaps the surface size to 800 x 480 before the configuration
        // change, which passes both on.
        shadowOf(level.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        painter.surfaceWidth = 800;
        painter.surfaceHeight = 480;
        level.onConfigurationChanged(new Configuration(level.getResources().getConfiguration()));
        assertEquals(Surface.ROTATION_90, LevelStandard.getController().displayRotation);
        assertEquals(800, painter.viewWidth);
        // The right edge up is the top of the screen as shown
        hold(G, 0, 0, 1000);
        assertEquals(ScreenEdge.RIGHT, level.orientation);
        assertEquals(ScreenEdge.TOP, painter.screen);
    }

    @Test
    public void bipsWithinToleranceAtMostOncePerInterval() throws Exception {
        launch();
        // 2 degrees off level
        hold(0.34f, G, 0, 2000);
        assertEquals(0, bips().size());
        // 0.5 degrees off level, within the tolerance
        hold(0.086f, G, 0, 3000);
        int bips = bips().size();
        // The range allows for timing: the angle first has to settle inside the tolerance, and the
        // count depends on where the bips fall in the 3000 ms.
        assertTrue("bips: " + bips, bips >= 4 && bips <= 6);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The expected volume is the ring stream's current level as a fraction of its maximum.
        float volume = (float) audio.getStreamVolume(AudioManager.STREAM_RING) / audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        assertEquals(volume, bips().get(0).leftVolume, 0.001);
    }

    @Test
    public void noBipWithSoundOff() throws Exception {
        // Stored before launch, so the activity reads it when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sound", false).commit();
        launch();
        hold(0, G, 0, 2000);
        assertEquals(0, bips().size());
    }

    @Test
    public void rendererEasesAndKeepsTheBubbleInRange() {
        launch();
        painter.setEdge(ScreenEdge.TOP);
        // Paused, so only the two manual run() calls advance the easing; the idle between them
        // moves the clock 100 ms.
        painter.setPaused(true);
        painter.tiltDX = 0.5;
        painter.lastFrameTime = 0;
        painter.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        painter.run();
        // 100 ms closes 60% of the gap
        assertEquals(0.3, painter.tiltX, 0.001);
        painter.tiltDX = 3;
        // Unpaused, the painter keeps running from the looper; on an edge, a target of 3 is held
        // at the end value 1.
        painter.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, painter.tiltX, 0);
        painter.setEdge(ScreenEdge.LANDING);
        painter.tiltDX = 2;
        painter.tiltDY = 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Lying flat, the target (2, 2) is held to the unit circle: (√0.5, √0.5) has length 1.
        assertEquals(Math.sqrt(0.5), painter.tiltX, 0.01);
        assertEquals(Math.sqrt(0.5), painter.tiltY, 0.01);
    }
}
