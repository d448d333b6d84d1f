/*
 * Lets the user view and change the app's detection settings, stored in the private "SETTINGS"
 * preferences that SoundManager also reads (DELAY in milliseconds and SOUND_LEVEL as an amplitude
 * threshold). onCreate starts an asynchronous native ad load, binds the views, fills them from the
 * stored preferences and only then attaches the listeners. Tapping a row toggles its checkbox, and
 * the checkbox listeners keep dependent state in line (flashlight hardware check, sound style
 * enabled state). Picking a sound style plays a preview through one shared MediaPlayer. onPause
 * stops the preview, writes every value back and finishes the activity.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import mobilelocation.videoplayer.clapfindtophon.R;
import mobilelocation.videoplayer.clapfindtophon.Utilities.Utilities;

/**
 * An Activity class that allows the user to change the settings of the app.
 */
public class SettingsActivity extends Activity {


    LinearLayout ll1;
    private CheckBox mLockCB;
    private CheckBox mScreenCB;
    private CheckBox mFlashlightCB;
    private Spinner mDelayS;
    private SeekBar mSoundLevelSB;
    private TextView mSoundLevelTV;
    private CheckBox mVibrationCB;
    private CheckBox mSoundCB;
    private RelativeLayout mSoundStyleRL;
    private Spinner mSoundStyleS;
    /**
     * Holds the current sound style preview; it is null when nothing is playing, and releasePlayer
     * must run before a new player is assigned.
     */
    private MediaPlayer mMediaPlayer;
    ImageView iv_Back;
    FrameLayout fl_adplaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The same placeholder is looked up again inside the ad callback, so the ad display does
        // not depend on this field.
        fl_adplaceholder = findViewById(R.id.fl_adplaceholder);
        ll1 = findViewById(R.id.ll1);

        // The ad request runs asynchronously, so calling it before the views are bound is
        // harmless; its callback only touches the placeholder.
        showGOOGLEAdvance();
        // Must run before checkPreviousSettings and the handle methods, which all use the fields
        // bound here.
        initializeComponents();
        // Restores values before any listener is attached, so setting the checkboxes, spinners and
        // seek bar here triggers none of the listeners set up below.
        checkPreviousSettings();
        handleLockRL();
        handleScreenRL();
        handleFlashlightCBandRL();
        handleSoundLevelSBandTV();
        handleVibrationRL();
        handleSoundRLandCB();
        handleSoundStyleS();
        iv_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays true only while this screen is in the foreground; onPause sets it back to false.
        Utilities.appstart = true;
    }

    /**
     * Initializes the instance variables.
     */
    private void initializeComponents() {
        mSoundStyleRL = findViewById(R.id.sound_style_RL);
        mLockCB = findViewById(R.id.lock_CB);
        mScreenCB = findViewById(R.id.screen_CB);
        mFlashlightCB = findViewById(R.id.flashlight_CB);
        mDelayS = findViewById(R.id.delay_S);
        mSoundLevelSB = findViewById(R.id.sound_level_SB);
        mSoundLevelTV = findViewById(R.id.sound_level_TV);
        mVibrationCB = findViewById(R.id.vibration_CB);
        mSoundCB = findViewById(R.id.sound_CB);
        mSoundStyleS = findViewById(R.id.sound_style_S);
        iv_Back  =  findViewById(R.id.iv_Back);
    }

    /**
     * Checks the previous settings (if the user had made any changes before) and
     * applies them to the UI.
     */
    private void checkPreviousSettings() {
        SharedPreferences mPreferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        boolean mLock = mPreferences.getBoolean("LOCK", false);
        // The defaults here (lock off, screen, flashlight, vibration and sound on, delay and style
        // at position 0, level 10000) are used until saveSettings first commits.
        boolean mScreen = mPreferences.getBoolean("SCREEN", true);
        boolean mFlashlight = mPreferences.getBoolean("FLASHLIGHT", true);
        mPreferences.getInt("DELAY",
                (new int[]{0, 2000, 5000, 10000, 20000, 30000, 40000, 50000, 60000, 120000})[0]);
        int mDelayPosition = mPreferences.getInt("DELAY_POSITION", 0);
        int mSoundLevel = mPreferences.getInt("SOUND_LEVEL", 10000);
        boolean mVibration = mPreferences.getBoolean("VIBRATION", true);
        boolean mSound = mPreferences.getBoolean("SOUND", true);
        mPreferences.getInt("SOUND_STYLE",
                (new int[]{R.raw.sound_style01, R.raw.sound_style02, R.raw.sound_style03, R.raw.sound_style04,
                R.raw.sound_style05, R.raw.sound_style06, R.raw.sound_style07, R.raw.sound_style08, R.raw.sound_style09})[0]);
        int mSoundStylePosition = mPreferences.getInt("SOUND_STYLE_POSITION", 0);
        mLockCB.setChecked(mLock);
        mScreenCB.setChecked(mScreen);
        mFlashlightCB.setChecked(mFlashlight);
        mDelayS.setSelection(mDelayPosition);
        // The seek bar holds the level minus one, and saveSettings adds the one back, so a stored
        // 10000 shows as progress 9999 and is saved as 10000 again.
        mSoundLevelSB.setProgress(mSoundLevel - 1);
        // The text is set directly because the seek bar listener is not attached yet; 10000 gives
        // 10000 / 32762 * 100 = 30.52%.
        mSoundLevelTV.setText(percentageProgress(mSoundLevel));
        mVibrationCB.setChecked(mVibration);
        mSoundCB.setChecked(mSound);
        mSoundStyleS.setSelection(mSoundStylePosition);
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.LockClickListener}.
     */
    private void handleLockRL() {
        RelativeLayout mLockRL = findViewById(R.id.lock_RL);
        mLockRL.setOnClickListener(new LockClickListener());
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.ScreenClickListener}.
     */
    private void handleScreenRL() {
        RelativeLayout mScreenRL = findViewById(R.id.screen_RL);
        mScreenRL.setOnClickListener(new ScreenClickListener());
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.FlashlightCheckedListener}
     * and the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.FlashlightClickListener}.
     */
    private void handleFlashlightCBandRL() {
        RelativeLayout mFlashlightRL = findViewById(R.id.flashlight_RL);
        mFlashlightCB.setOnCheckedChangeListener(new FlashlightCheckedListener());
        mFlashlightRL.setOnClickListener(new FlashlightClickListener());
    }

    /**
     * Checks if the device has inbuilt flashlight.
     *
     * @return true if the device has flashlight
     * false if the device has no flashlight
     */
    private boolean isFlashlightAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.SoundLevelSeekBarListener}.
     */
    private void handleSoundLevelSBandTV() {
        mSoundLevelSB.setOnSeekBarChangeListener(new SoundLevelSeekBarListener());
    }

    /**
     * Converts the amplitude values of the SeekBar to percentage.
     *
     * @param progress current progress of the SeekBar
     * @return the percentage of the amplitude
     */
    private String percentageProgress(int progress) {
        // Divides by 32762, scales by 100 and rounds half-up to two decimals before adding "%",
        // e.g. 5000 gives 15.261... and shows as "15.26%".
        return String.valueOf(new BigDecimal((progress / 32762.0f) * 100.0f).setScale(2, RoundingMode.HALF_UP).doubleValue()) + "%";
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.VibrationClickListener}.
     */
    private void handleVibrationRL() {
        RelativeLayout mVibrationRL = findViewById(R.id.vibration_RL);
        mVibrationRL.setOnClickListener(new VibrationClickListener());
    }

    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.SoundCheckedListener}
     * and the {@link mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity.SoundClickListener}.
     */
    private void handleSoundRLandCB() {
        RelativeLayout mSoundRL = findViewById(R.id.sound_RL);
        // Applies the restored checkbox state once by hand, since the checked listener attached on
        // the next line missed the setChecked call in checkPreviousSettings.
        checkIfSoundCBisChecked(mSoundCB.isChecked());
        mSoundCB.setOnCheckedChangeListener(new SoundCheckedListener());
        mSoundRL.setOnClickListener(new SoundClickListener());
    }

    /**
     * Checks if the {@link CheckBox} of {@link SoundClickListener} is selected,
     * then the default sound style choice (Spinner) is enabled,
     * otherwise it is disabled.
     *
     * @param isChecked true if the Checkbox is checked
     *                  false if the CheckBox is unchecked
     */
    private void checkIfSoundCBisChecked(boolean isChecked) {
        // When enabled the row gets the clickable background, and when disabled it is grayed out,
        // so both branches set the spinner, the row and its background together.
        if (isChecked) {
            mSoundStyleS.setEnabled(true);
            mSoundStyleRL.setEnabled(true);
            mSoundStyleRL.setBackgroundResource(R.drawable.clicked_layout);
        } else {
            mSoundStyleS.setEnabled(false);
            mSoundStyleRL.setEnabled(false);
            mSoundStyleRL.setBackgroundResource(R.color.gray);
        }
    }

    /**
     * Sets the {@link AdapterView.OnItemSelectedListener}.
     * When an item is selected, it calls the {@link #releasePlayer()} and
     * {@link #playSound(int)} methods.
     * The {@code firstTime} variable prevents the playback from starting
     * as soon as the {@link SettingsActivity} is launched.
     */
    private void handleSoundStyleS() {
        // A one-element array lets the anonymous listener change the flag. The spinner reports its
        // initial selection once after layout, and that first report is swallowed so no sound
        // plays on launch.
        final boolean[] firstTime = {true};
        mSoundStyleS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (firstTime[0]) {
                    firstTime[0] = false;
                } else {
                    // Releasing first stops any preview still playing, so only one player exists
                    // at a time.
                    releasePlayer();
                    // The spinner position indexes this resource list directly, so its order must
                    // match the spinner entries and the list used in saveSettings.
                    int mSoundStyle = (new int[]{R.raw.sound_style01, R.raw.sound_style02,
                            R.raw.sound_style03, R.raw.sound_style04, R.raw.sound_style05, R.raw.sound_style06,
                            R.raw.sound_style07, R.raw.sound_style08, R.raw.sound_style09})[position];
                    playSound(mSoundStyle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Plays the sound style selected in the spinner.
     *
     * @param mSoundStyle the selected sound
     */
    private void playSound(int mSoundStyle) {
        // Each call creates a new player, so the caller releases the previous one first.
        mMediaPlayer = MediaPlayer.create(this, mSoundStyle);
        mMediaPlayer.start();
    }

    /**
     * Releases the used resources for the {@link MediaPlayer} object.
     */
    private void releasePlayer() {
        // Setting the field to null lets this be called repeatedly, e.g. from both the spinner
        // listener and onPause.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Saves the current user settings in to the {@link SharedPreferences} class.
     */
    private void saveSettings() {
        SharedPreferences.Editor mEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
        mEditor.putBoolean("LOCK", mLockCB.isChecked());
        mEditor.putBoolean("SCREEN", mScreenCB.isChecked());
        mEditor.putBoolean("FLASHLIGHT", mFlashlightCB.isChecked());
        int mDelayPosition = mDelayS.getSelectedItemPosition();
        // Converts the spinner position to milliseconds for SoundManager, e.g. position 2 stores
        // 5000; DELAY_POSITION is kept separately so the spinner can be restored.
        mEditor.putInt("DELAY",
                (new int[]{0, 2000, 5000, 10000, 20000, 30000, 40000, 50000, 60000, 120000})[mDelayPosition]);
        mEditor.putInt("DELAY_POSITION", mDelayS.getSelectedItemPosition());
        // Adds one to undo the minus one applied when loading; SoundManager compares the
        // recorder's maximum amplitude against this value with >=.
        mEditor.putInt("SOUND_LEVEL", mSoundLevelSB.getProgress() + 1);
        mEditor.putBoolean("VIBRATION", mVibrationCB.isChecked());
        mEditor.putBoolean("SOUND", mSoundCB.isChecked());
        int mSoundStylePosition = mSoundStyleS.getSelectedItemPosition();
        mEditor.putInt("SOUND_STYLE",
                (new int[]{R.raw.sound_style01, R.raw.sound_style02, R.raw.sound_style03, R.raw.sound_style04,
                R.raw.sound_style05, R.raw.sound_style06, R.raw.sound_style07, R.raw.sound_style08, R.raw.sound_style09})[mSoundStylePosition]);
        mEditor.putInt("SOUND_STYLE_POSITION", mSoundStyleS.getSelectedItemPosition());
        // commit writes synchronously and returns whether it succeeded, which decides the toast
        // shown.
        if (mEditor.commit()) {
            Toast.makeText(this, R.string.save_success_s, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.save_fail_s, Toast.LENGTH_SHORT).show();
        }
        // Because this runs from onPause, any pause (Home, another app, back) saves and closes the
        // settings screen.
        finish();
    }

    /**
     * Calls the {@link #releasePlayer()} method (if a sound item was selected from the sound style spinner)
     * and the {@link #saveSettings()} method.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped before saving so no sound keeps playing after the screen closes.
        releasePlayer();
        saveSettings();
        Utilities.appstart = false;
    }


    /**
     * Tapping the row flips the checkbox, so the whole row acts as its toggle; the Screen,
     * Vibration, Flashlight and Sound row listeners work the same way.
     */
    class LockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mLockCB.isChecked()) {
                mLockCB.setChecked(false);
            } else {
                mLockCB.setChecked(true);
            }
        }
    }

    class ScreenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mScreenCB.isChecked()) {
                mScreenCB.setChecked(false);
            } else {
                mScreenCB.setChecked(true);
            }
        }
    }

    /**
     * Runs on every checkbox change, including those caused by the row listener, but only after
     * onCreate has attached it.
     */
    class FlashlightCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            if (isChecked && !isFlashlightAvailable()) {
                // Unchecking here calls this listener again with false, which falls through
                // without further action.
                mFlashlightCB.setChecked(false);
                Toast.makeText(SettingsActivity.this, R.string.flashlight_error_s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class FlashlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mFlashlightCB.isChecked()) {
                mFlashlightCB.setChecked(false);
            } else {
                mFlashlightCB.setChecked(true);
            }
        }
    }

    /**
     * Updates the label as the bar moves, adding one to match how the level is stored; nothing is
     * saved until onPause.
     */
    class SoundLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            mSoundLevelTV.setText(percentageProgress(progress + 1));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class VibrationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mVibrationCB.isChecked()) {
                mVibrationCB.setChecked(false);
            } else {
                mVibrationCB.setChecked(true);
            }
        }
    }

    /**
     * Keeps the sound style row enabled only while sound is on, whether the box or its row was
     * tapped.
     */
    class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            checkIfSoundCBisChecked(isChecked);
        }
    }

    class SoundClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mSoundCB.isChecked()) {
                mSoundCB.setChecked(false);
            } else {
                mSoundCB.setChecked(true);
            }
        }
    }

    /**
     * Loads a native content ad into the ad placeholder.
     */
    private void showGOOGLEAdvance() {
        // Builds a loader for native content ads under the ad unit id from resources; the result
        // arrives later in the callback below.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

                FrameLayout frameLayout =
                        SettingsActivity.this.findViewById(R.id.fl_adplaceholder);

                // The inflated layout must have a NativeContentAdView root, since it is cast
                // directly.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content_small, null);

                // Views are populated before being attached, so the placeholder never shows an
                // empty ad layout.
                populateContentAdView(ad, adView);

                // This removes any ad view that was previously placed in the frame layout.
                frameLayout.removeAllViews();

                // add the ad view to the frame layout.
                frameLayout.addView(adView);
            }
        });

        // Select the desired video options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        // Create Native Ad options with the desired video options.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // Video ads start with sound, since setStartMuted(false) is passed through these options.
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure only the error code is logged and the placeholder keeps whatever it
                // already shows.
                Log.e("rina", "Failed to load native ad:: " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {


        // Each asset view is registered with the ad view before its content is set, so later
        // getters return these same child views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));

        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; with no images the image view keeps whatever the layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing, so it is checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE keeps the logo's space in the layout, so the other views do not shift when
            // an ad has no logo.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            // Visibility is restored explicitly in case the view had been hidden before.
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
