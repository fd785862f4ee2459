/*
 * Runs the main level screen. It applies the saved theme, inflates the level view and passes
 * orientation and calibration callbacks on to it, and it plays a short sound when the reading
 * counts as level. A separate listener on a sensor created at each resume requests the screen
 * orientation that matches the reported edge. The latest created activity sits in a static field,
 * so other code can reach it and its inherited orientation sensor. Opening the camera level asks
 * for the camera permission first, and a grant is queued as an action that runs on the next
 * resume.
 */
package net.peltetix.level;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import level.sensor.LevelListener;
import level.sensor.ScreenEdge;

import net.peltetix.level.angle.AngleMode;
import net.peltetix.level.orientation.OrientationSensor;
import net.peltetix.level.pro.R;
import net.peltetix.level.view.LevelView;

import rate.dialog.core.RateDialog;
import rate.dialog.core.RateDialogListener;
import rate.dialog.core.RateDialogOptions;

public class LevelStandard extends Level.OrientationActivity
{
	/**
	 * Set in onCreate to the most recently created activity; getInstance and getController read
	 * it.
	 */
	private static LevelStandard instance;
	
	private OrientationSensor sensor;
	private LevelView levelView;

    public AngleMode angle;
    public boolean soundEnabled;
	public ScreenEdge orientation;
	public boolean orientationLocked;
	public String theme;
	
	private SoundPool soundPool;
	/**
	 * Wall-clock milliseconds of the last sound; starting at 0 lets the first level reading play
	 * at once.
	 */
	private long lastSoundTime;
	private int soundId;
	/**
	 * Minimum gap in milliseconds between two sounds, read from resources in onStart.
	 */
	private int soundInterval;

	/**
	 * Filled by a granted permission result and run, then cleared, at the end of onResume, so the
	 * camera activity is started from a resumed activity.
	 */
	private Runnable pendingAction;
	/**
	 * Last display rotation seen; onConfigurationChanged compares against it to act only on real
	 * rotation changes.
	 */
	private int rotation;
	
	/**
	 * Resolves the attribute against this context's current theme and returns the raw data word.
	 * If the attribute does not resolve, the data field of a new TypedValue, which is 0, is
	 * returned.
	 */
	public static int resolveThemeAttribute(Context context, int attr)
	{
	    TypedValue val = new TypedValue();
	    Resources.Theme theme = context.getTheme();
	    theme.resolveAttribute(attr, val, true);
	    return val.data;
	}
	
	public static LevelStandard getInstance()
	{
	    return instance;
	}

	/**
	 * Requires an activity to have been created, since it dereferences the static instance.
	 */
	public static OrientationSensor getController()
	{
	    return instance.orientationSensor;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
		
		// Records the starting rotation so later configuration changes can be compared against it.
		rotation = getWindowManager().getDefaultDisplay().getRotation();
		
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LevelStandard.this);
		theme = preferences.getString("pref_theme", "Level.Light");
		// The stored theme name is resolved as a style resource name in this package, so saved
		// values must match an existing style. It is set before the layout is inflated, so that
		// the views take it.
		setTheme(getResources().getIdentifier(theme, "style", getPackageName()));
		
        setContentView(R.layout.activity_standard);
        levelView = findViewById(R.id.level);
		
		if (Level.hasRateDialog)
		{
			RateDialogOptions options = new RateDialogOptions();
			options.debug = false;
			options.showCancelButton = true;
			options.cancelTextRes = R.string.rate_dialog_cancel;
			options.noTextRes = R.string.rate_dialog_no;
			options.okTextRes = R.string.rate_dialog_ok;
			options.titleRes = R.string.rate_dialog_title;
			options.messageRes = R.string.rate_dialog_message;
			RateDialog.setOptions(options);
			RateDialog.setListener(new RateDialogListener()
				{
					@Override
					public void onRatingAccepted(Integer rating)
					{
					}
					
					@Override
					public void onRatingDeclined()
					{
						// Declining or cancelling closes the activity, because the dialog was
						// shown in place of the normal back action.
						LevelStandard.this.finish();
					}
					
					@Override
					public void onRatingCancelled()
					{
						LevelStandard.this.finish();
					}
				});
		}
    }
	
    @Override
	protected void onStart()
	{
	    // Created here and released in onStop, so the sound exists only while the activity is
	    // visible. It has one stream on the ring channel.
	    soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
	    soundId = soundPool.load(this, R.raw.bip, 1);
	    soundInterval = getResources().getInteger(R.integer.bip_rate);
	    super.onStart();
	}
	
    @Override
	protected void onStop()
	{
	    if (soundPool != null)
	    {
	        soundPool.release();
	    }
	    super.onStop();
	}
	
    @Override
	public void onDestroy()
	{
		if (Level.hasRateDialog)
		{
			// Removes the static listener so it no longer refers to this activity after
			// destruction.
			RateDialog.setListener(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Once the prompt has been shown, or when showIfDue returns false, back behaves normally.
		if (!Level.rateDialogShown && Level.hasRateDialog && RateDialog.showIfDue(this))
		{
			Level.rateDialogShown = true;
		}
		else
		{
			super.onBackPressed();
		}
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Acts only when the rotation really changed. It passes the new rotation to the sensor and
	    // reapplies the painter's current edge so the drawing follows.
	    if (orientationSensor != null)
	    {
		    int newRotation = getWindowManager().getDefaultDisplay().getRotation();
		    if (rotation != newRotation)
		    {
			    rotation = newRotation;
		        orientationSensor.displayRotation = newRotation;
		        if (levelView != null)
		        {
		        	if (levelView.painter != null)
		        	{
		        		levelView.painter.setEdge(levelView.painter.screen);
		        	}
		        }
		    }
	    }
	}
	
    @Override
    protected void onResume()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LevelStandard.this);
        // The stored string must be the name of an AngleMode constant, or valueOf throws.
        angle = AngleMode.valueOf(preferences.getString("pref_angle", AngleMode.ANGLE.toString()));
        
        soundEnabled = preferences.getBoolean("pref_sound", true);
		
		// A new sensor is built on each resume, fixed at ROTATION_0. Its listener only decides the
		// requested screen orientation.
		sensor = new OrientationSensor(this, Surface.ROTATION_0);
		sensor.addListener(sensorListener);
		
        super.onResume();
		
        // Restores the tracked display rotation on the inherited sensor after the superclass
        // resume.
        orientationSensor.displayRotation = rotation;
        
        if (pendingAction != null)
        {
        	pendingAction.run();
        	pendingAction = null;
        }
    }
	
    /**
     * Starts the camera level when the permission is held. Otherwise it requests the permission
     * with code 1, which onRequestPermissionsResult matches.
     */
    public void openVisualLevel()
    {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            startActivity(new Intent(instance, LevelVisual.class));
        }
        else
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }
	
    // Follows the device orientation unless the orientation is locked
    private LevelListener sensorListener = new LevelListener()
	{
		@Override
		public void onOrientationChanged(ScreenEdge currentOrientation, float azimuth, float pitchX, float pitchY, float offsetX, float offsetY, float distance)
		{
		    // Follows the sensor only when the orientation actually changed, no fragment is on the
		    // back stack and the user has not locked it.
		    if (currentOrientation != orientation
					&& getFragmentManager().getBackStackEntryCount() == 0
					&& !orientationLocked)
			{
				orientation = currentOrientation;
				// TOP and LANDING both map to portrait, and LEFT and RIGHT map to reverse and
				// normal landscape. Any other edge is stored but does not change the request.
				switch (orientation)
				{
					case TOP:
					case LANDING:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case BOTTOM:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					case LEFT:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					case RIGHT:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					default:
				}
			}
		}
		
		@Override
		public void onCalibrationSaved(boolean available)
		{
		}
		
		@Override
	    public void onCalibrationReset(boolean available)
	    {
	    }
	};
	
	@Override
	public void onOrientationChanged(ScreenEdge currentOrientation, float azimuth, float pitchX, float pitchY, float offsetX, float offsetY, float distance)
	{
	    if (soundEnabled)
	    {
	        boolean flat = false;
	        float error = 0;
	        if (orientationSensor.sensibility >= 20.0F)
	        {
	            error = orientationSensor.tolerance;
	        }
	        switch (currentOrientation)
	        {
		        case TOP:
		        case BOTTOM:
		            flat = pitchY <= error && pitchY >= -error;
		            break;
		        case LANDING:
		            flat = pitchX <= error && pitchX >= -error
		                && (Math.abs(azimuth) <= error || Math.abs(azimuth) >= 180-error);
		            break;
		        case LEFT:
		        case RIGHT:
		            flat = Math.abs(azimuth) <= error || Math.abs(azimuth) >= 180-error;
		            break;
		        }
	        // Play the bip when the device is level, at most once per interval
	        if (flat && System.currentTimeMillis() - lastSoundTime > soundInterval)
	        {
	            // Plays at the ring stream's share of its maximum; for example, 3 of 7 gives about
	            // 0.43, and a ring volume of 0 plays silently.
	            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
	            
	            float streamVolumeCurrent   = am.getStreamVolume(AudioManager.STREAM_RING);
	            float streamVolumeMax       = am.getStreamMaxVolume(AudioManager.STREAM_RING);
	            float volume                = streamVolumeCurrent / streamVolumeMax;

	            // The time is taken before play, so the interval counts from this sound's start.
	            lastSoundTime = System.currentTimeMillis();
	            soundPool.play(soundId, volume, volume, 1, 0, 1f);
	        }
	    }
	    // The view is updated on every callback, whether or not sound is enabled.
	    levelView.onOrientationChanged(currentOrientation, azimuth, pitchX, pitchY,
	                                        offsetX, offsetY, distance);
	}
	
	@Override
	public void onCalibrationSaved(boolean available)
	{
	    levelView.onCalibrationSaved(available);
	}
	
	@Override
	public void onCalibrationReset(boolean available)
	{
	    levelView.onCalibrationReset(available);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	    // Only code 1 is handled, and a denial leaves nothing queued. A grant queues a call back
	    // into openVisualLevel, which checks the permission again before starting the camera
	    // activity.
	    switch (requestCode)
	    {
		    case 1:
		    {
		        if (permissions.length == 1 &&
		            grantResults.length == 1 &&
		            grantResults[0] == PackageManager.PERMISSION_GRANTED)
		        {
		            pendingAction = new Runnable()
		            {
		            	public void run()
		            	{
		            		openVisualLevel();
		            	}
		            };
		        }
		        return;
		    }
	    }
	}
}
