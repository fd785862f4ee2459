/*
 * Launches the app's launcher activity under Robolectric and then drives it step by step. Each
 * step runs only after the one before has settled the main looper: first the sized level surface,
 * then the optional visual level with its camera and permission answer, then the accelerometer
 * readings, then the Back key with the prompt's answer, and last a frame rendered into a bitmap.
 * The shared state is one accelerometer registered with the shadow SensorManager, the
 * ActivityController, and `shown`, which records whose screen gets saved.
 */
package net.peltetix.level;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.peltetix.level.pro.R;
import net.peltetix.level.view.LevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, and does the host's part: an accelerometer fed with
 * -Dreadings ("x,y,z;x,y,z", m/s²), a sized surface for the level view, the CAMERA answer
 * (-Dcamera=grant, deny or none for a device without a camera) when -Dvisual=true opens the visual
 * level, and a Back key with -Dback=ok, no or cancel (the rate prompt's button to press). It prints
 * what the app did and saves the screen as target/level.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The shadow of this manager holds the accelerometer and hands every built event to the
     * listeners that the app registered on it.
     */
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Activity.SENSOR_SERVICE);
    /**
     * Every event below is built with this same Sensor instance, so it reaches the listeners that
     * were registered for it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Test
    public void start() throws Exception {
        // Added before the activity is built, so the sensor already exists when setup() runs the
        // activity's lifecycle.
        shadowOf(sensors).addSensor(accelerometer);
        Level app = (Level) RuntimeEnvironment.getApplication();
        // The activity class comes from the launch intent, so the test starts whatever activity
        // the manifest marks as launcher; setup() then runs create, start, resume and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The launcher activity must be a LevelStandard, or this cast throws ClassCastException.
        LevelStandard level = (LevelStandard) controller.get();
        LevelView view = level.findViewById(R.id.level);
        // Robolectric gives a SurfaceView no real surface, so the callbacks are called by hand;
        // the size of 480×800 matches the bitmap that is saved at the end.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        Activity shown = level;
        if (Boolean.getBoolean("visual")) {
            // An unset property counts as grant.
            String camera = System.getProperty("camera", "grant");
            if (!camera.equals("none")) {
                // Camera info registered under id 0 makes the device report one camera; with
                // "none" it reports zero.
                ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            }
            level.openVisualLevel();
            System.out.println("asked for: " + String.join(",", shadowOf(level).getLastRequestedPermission().requestedPermissions));
            if (!camera.equals("deny")) {
                // The shadow application gets the grant first, so that permission checks agree
                // with the result delivered next.
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
                level.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                // Pausing and resuming stands in for the system permission dialog closing over the
                // activity; the visual level's intent is read only after this step.
                controller.pause().resume();
                Intent next = shadowOf(level).getNextStartedActivity();
                System.out.println("opened: " + next.getComponent().getShortClassName());
                // The level is paused before the visual level is built, which is the order of a
                // switch between activities.
                controller.pause();
                // Built from the captured intent, so the visual level receives whatever extras the
                // level put in it.
                ActivityController<LevelVisual> visualController = Robolectric.buildActivity(LevelVisual.class, next).setup();
                Activity visual = visualController.get();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + ", finishing: " + visual.isFinishing());
                // A visual level that finished during its own setup leaves the level screen as the
                // one saved.
                if (visual.isFinishing()) {
                    // The level screen comes back as the visual level closes
                    visualController.pause();
                    controller.resume();
                    visualController.stop().destroy();
                } else {
                    shown = visual;
                }
            }
        }
        // The default is a single reading with all of gravity on z, which is the device lying face
        // up; each entry needs three comma-separated floats.
        for (String reading : System.getProperty("readings", "0,0,9.81").split(";")) {
            String[] v = reading.split(",");
            // 60 events with 50 ms of looper time each give 3 s per reading, so the app's handling
            // and any delayed work it posts can settle; the timestamps restart at 0 for each
            // reading.
            for (int i = 0; i < 60; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setTimestamp(i)
                        .setValues(new float[]{Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2])})
                        .build());
                // Moves the main looper's clock forward, so delayed messages fall due and run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.printf("reading %s: edge %s, requested orientation %d, bubble %.2f %.2f, bips %d%n", reading,
                    level.orientation, level.getRequestedOrientation(), view.painter.tiltX, view.painter.tiltY,
                    shadowOf(soundPool(level)).getResourcePlaybacks(R.raw.bip).size());
        }
        String back = System.getProperty("back");
        if (back != null) {
            // Cleared so that the intent read after the prompt can only come from this Back press.
            shadowOf(level).clearNextStartedActivities();
            pressBack(level);
            // The latest dialog can be null, or an older dialog that is no longer showing, so both
            // checks are needed.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing()) {
                System.out.println("prompt: " + shadowOf(prompt).getTitle() + " / " + shadowOf(prompt).getMessage()
                        + " / buttons: " + prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                        + ", " + prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                        + ", " + prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
                // "ok" maps to the positive button and "no" to the negative button; "cancel" and
                // every other value map to the neutral button.
                int button = back.equals("ok") ? DialogInterface.BUTTON_POSITIVE
                        : back.equals("no") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                prompt.getButton(button).performClick();
                // The click's handler and the dialog's dismissal are posted work, so the looper is
                // idled before the result is read.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("pressed: " + prompt.getButton(button).getText());
            } else {
                System.out.println("prompt: none");
            }
            // This is null when neither the press nor the answer started an activity.
            Intent started = shadowOf(level).getNextStartedActivity();
            System.out.println("finishing: " + level.isFinishing() + ", started: "
                    + (started == null ? "nothing" : started.getAction() + " " + started.getDataString()));
            // A second press shows whether Back finishes the activity once the prompt has been
            // answered.
            pressBack(level);
            System.out.println("second Back, finishing: " + level.isFinishing());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        if (shown == level) {
            // SurfaceView content is not drawn by View.draw, so the painter draws the level frame
            // straight onto the canvas.
            view.painter.drawFrame(new Canvas(bitmap));
        } else {
            // Twice: the first frame starts the cross's animation and sets the angle text
            View root = shown.getWindow().getDecorView();
            // Robolectric laid the screen out at its own size: the cross's animation starts again
            // for this one, as it does on a device's first frame
            shown.findViewById(R.id.cross_animated).getAnimation().reset();
            // The root is measured and laid out at exactly 480×800 on each frame.
            for (int frame = 0; frame < 2; frame++) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                // Cleared to transparent, so the second frame is not drawn over the first.
                bitmap.eraseColor(0);
                root.draw(new Canvas(bitmap));
                // The 50 ms of looper time advances the animation and runs the posted text update
                // before the next frame.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // The path is relative to the working directory, and the target folder must exist or the
        // stream throws FileNotFoundException.
        File png = new File("target/level.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (shown instanceof LevelVisual) {
            // The text is read after both frames, once it has been set.
            System.out.println("angle: " + ((android.widget.TextView) shown.findViewById(R.id.angle)).getText());
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** Back as the device's key sends it: down, then up. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs whatever the key handling posted, such as showing the prompt or finishing,
        // before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pool is a private field of LevelStandard, so it is read by reflection; renaming the
     * field makes this throw NoSuchFieldException.
     */
    private static android.media.SoundPool soundPool(LevelStandard level) throws Exception {
        java.lang.reflect.Field field = LevelStandard.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (android.media.SoundPool) field.get(level);
    }
}
