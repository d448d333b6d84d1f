/*
 * Runs a phone alert as soon as it is created. It shows a turn-off button, flashes the screen
 * through four colours, blinks the camera torch, loops a chosen sound at maximum music volume and
 * vibrates in a repeating pattern. Each effect is switched on by a boolean in the "SETTINGS"
 * preferences, and each defaults to true. Every effect keeps running until the button or Back
 * calls turnOffAndOpenMenu. That call stops everything through releaseAll, then opens MenuActivity
 * and finishes. mSettings and mAudioManager are set in onCreate before blink(), because the effect
 * methods read them.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import mobilelocation.videoplayer.clapfindtophon.R;
import mobilelocation.videoplayer.clapfindtophon.Utilities.Utilities;

@SuppressWarnings("deprecation")
public class BlinkActivity extends Activity {
    /**
     * Preferences read with the keys SCREEN, FLASHLIGHT, SOUND, VIBRATION and SOUND_STYLE.
     */
    private SharedPreferences mSettings;
    private Handler mBlinkFlashlightHandler;
    private Handler mBlinkScreenHandler;
    private FrameLayout mBackground;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private Camera mCamera;
    /**
     * Index (0 to 3) of the colour that colorScreen shows next.
     */
    private int mColor;

    /**
     * True while the torch preview is running; the flashlight runnable reads it to decide whether
     * to turn the torch on or off.
     */
    private boolean mIsBlinkOn;
    private AudioManager mAudioManager;
    /**
     * The level saved by setVolumeMax. The flag stays false when no sound played, so
     * backToCurrentVolume never writes an unset level of 0.
     */
    private int mCurrentVolumeLevel;
    private boolean mVolumeSaved;
    private ProgressDialog mAdWaitingDialog;
    /**
     * Both stay null unless the keyguard was up in onCreate; releaseScreenLocks checks for null
     * before releasing.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_and_blink);
        // Acts only while the keyguard is up. ACQUIRE_CAUSES_WAKEUP turns the screen on so the
        // alert is visible on a sleeping device. releaseAll gives both back.
        unlockScreenIfLocked();
        setWindowParams();
        mSettings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        blink();
    }


    private void unlockScreenIfLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("UNLOCK_KEYGUARD");
            mKeyguardLock.disableKeyguard();
            PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "UNLOCK_WAKELOCK");
            mWakeLock.acquire();
        }
    }

    private void setWindowParams() {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.dimAmount = 0.0f;
        // The flags are replaced outright, so FLAG_NOT_TOUCH_MODAL is the only flag left; touches
        // outside this window go to the windows behind it, and dimAmount 0 leaves them undimmed.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(windowParams);
    }

    private void handleTurnOffButton() {
        // Besides Back, this button is the only way to stop the alert.
        ImageView turnOff = findViewById(R.id.turn_off_IB);
        turnOff.setVisibility(View.VISIBLE);
        turnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAndOpenMenu();
            }
        });
    }

    private void blink() {
        handleTurnOffButton();
        blinkEffect();
        soundEffect();
        vibrate();
    }

    private Runnable mBlinkScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the next colour, then reposts itself every 500 ms. The loop stops only when
            // removeBlinkScreenCallbacks removes it.
            colorScreen();
            mBlinkScreenHandler.postDelayed(mBlinkScreenRunnable, 500);
        }
    };

    /**
     * The first colour appears after 300 ms and then changes every 500 ms, so one pass through all
     * four colours takes 2 s.
     */
    private void blinkScreen() {
        mBackground = findViewById(R.id.background);
        mColor = 0;
        mBlinkScreenHandler = new Handler();
        mBlinkScreenHandler.postDelayed(mBlinkScreenRunnable, 300);
    }

    private void colorScreen() {
        // Tracing four ticks from mColor 0 gives white, black, yellow and dark grey, and mColor
        // returns to 0. mColor is only ever set to 0 through 3 here.
        switch (mColor) {
            case 0:
                mBackground.setBackgroundColor(Color.WHITE);
                mColor = 1;
                break;
            case 1:
                mBackground.setBackgroundColor(Color.BLACK);
                mColor = 2;
                break;
            case 2:
                mBackground.setBackgroundColor(Color.YELLOW);
                mColor = 3;
                break;
            case 3:
                mBackground.setBackgroundColor(Color.DKGRAY);
                mColor = 0;
        }
    }

    private Runnable mBlinkFlashlightRunnable = new Runnable() {
        @Override
        public void run() {
            // Each 500 ms tick flips the torch, so it is on for 500 ms and off for 500 ms, a full
            // cycle every second.
            if (mIsBlinkOn) {
                turnOffFlashlight();
            } else {
                turnOnFlashLight();
            }
            mBlinkFlashlightHandler.postDelayed(mBlinkFlashlightRunnable, 500);
        }
    };

    private void blinkFlashlight() {
        try {
            // Camera.open returns null when there is no back camera. The getParameters call then
            // throws a RuntimeException, which the catch turns into a toast. In that case no
            // handler is created, so the torch loop never starts.
            mCamera = Camera.open();
            Camera.Parameters p = mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
            // An offscreen texture lets the preview (and so the torch) run without a visible surface
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mPreviewTexture);
            // Starts false so that the first tick turns the torch on.
            mIsBlinkOn = false;
            mBlinkFlashlightHandler = new Handler();
            mBlinkFlashlightHandler.postDelayed(mBlinkFlashlightRunnable, 300);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.flashlight_error_s, Toast.LENGTH_SHORT).show();
        }
    }


    private void turnOnFlashLight() {
        try {
            // With FLASH_MODE_TORCH already set, starting the preview lights the LED and stopping
            // it turns the LED off.
            mCamera.startPreview();
            mIsBlinkOn = true;
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.flashlight_error_s, Toast.LENGTH_SHORT).show();
        }
    }

    private void turnOffFlashlight() {
        mCamera.stopPreview();
        mIsBlinkOn = false;

    }

    private void blinkEffect() {
        // Screen flashing and torch blinking are chosen independently; either, both or neither may
        // run.
        boolean screen = mSettings.getBoolean("SCREEN", true);
        boolean flash = mSettings.getBoolean("FLASHLIGHT", true);
        if (screen) {
            blinkScreen();
        }
        if (flash) {
            blinkFlashlight();
        }
    }

    private void soundEffect() {
        boolean sound = mSettings.getBoolean("SOUND", true);
        if (sound) {
            int[] settingsSound = new int[]{
                    R.raw.sound_style01,
                    R.raw.sound_style02,
                    R.raw.sound_style03,
                    R.raw.sound_style04,
                    R.raw.sound_style05,
                    R.raw.sound_style06,
                    R.raw.sound_style07,
                    R.raw.sound_style08,
                    R.raw.sound_style09
            };
            // SOUND_STYLE stores a raw resource id directly, and the first style is used when
            // nothing is saved.
            int defaultSound = settingsSound[0];
            int mySound = mSettings.getInt("SOUND_STYLE", defaultSound);
            // Volume is raised before playback is created, so the sound starts at full level.
            setVolumeMax();
            mMediaPlayer = MediaPlayer.create(this, mySound);
            mMediaPlayer.start();
            // Looping keeps the sound playing until releasePlayer.
            mMediaPlayer.setLooping(true);
        }
    }

    @SuppressLint("MissingPermission")
    private void vibrate() {
        boolean vibration = mSettings.getBoolean("VIBRATION", true);
        if (vibration) {

            // The pattern is 0 ms wait, 500 ms buzz, then 500 ms pause. Repeat index 0 loops the
            // whole pattern until cancel.
            long[] vibratePattern = {0, 500, 500};
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            mVibrator.vibrate(vibratePattern, 0);
        }
    }

    private void setVolumeMax() {
        mCurrentVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSaved = true;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void backToCurrentVolume() {
        // Only restore when the volume was actually raised before
        if (mVolumeSaved) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolumeLevel, 0);
        }
    }

    public void releaseAll() {
        // Both handlers are removed before releaseCamera nulls mCamera. Otherwise a queued
        // flashlight tick would call startPreview or stopPreview on a null camera. Each step
        // checks for null and clears its field, so on a repeat call those steps do nothing.
        releasePlayer();
        stopVibration();
        removeBlinkScreenCallbacks();
        removeBlinkFlashlightCallbacks();
        releaseCamera();
        backToCurrentVolume();
        releaseScreenLocks();
    }

    private void releaseScreenLocks() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void stopVibration() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Stopping the preview turns the torch off before the camera is released.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void removeBlinkScreenCallbacks() {
        if (mBlinkScreenHandler != null) {
            mBlinkScreenHandler.removeCallbacks(mBlinkScreenRunnable);
            mBlinkScreenHandler = null;
        }
    }

    public void removeBlinkFlashlightCallbacks() {
        if (mBlinkFlashlightHandler != null) {
            mBlinkFlashlightHandler.removeCallbacks(mBlinkFlashlightRunnable);
            mBlinkFlashlightHandler = null;
        }
    }

    private void menuActivity() {
        // finish() removes the alert from the back stack, so Back in the menu does not return to
        // it.
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    private void turnOffAndOpenMenu() {
        releaseAll();
        menuActivity();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Utilities.appstart is true only between onResume and onPause of this activity.
        Utilities.appstart=true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Utilities.appstart=false;
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the turn-off button, so the alert cannot be left running in the
        // background this way.
        turnOffAndOpenMenu();
    }

}
