/*
 * Robolectric tests for the rules and error paths behind the features, grouped into settings,
 * listening and alert. They reuse FeaturesTest's static helpers and its setUp, so the shared app
 * and the media info provider are set here too. ShadowNoCamera replaces Camera.open only in a test
 * that names it in @Config.
 */
package mobilelocation.videoplayer.clapfindtophon;

import static android.os.Looper.getMainLooper;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.alertRaised;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.app;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.listen;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.nextStarted;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.openFromMenu;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.runUntil;
import static mobilelocation.videoplayer.clapfindtophon.FeaturesTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobilelocation.videoplayer.clapfindtophon.activities.BlinkActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.MenuActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity;
import mobilelocation.videoplayer.clapfindtophon.stubs.ShadowMicrophone;

/** The rules and error paths that those features rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A device whose camera cannot be opened. */
    @Implements(Camera.class)
    public static class ShadowNoCamera extends ShadowCamera {
        /**
         * Throws as a device whose camera service cannot connect does, so code that opens the
         * camera takes its failure path.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() {
        // Runs FeaturesTest's setup, because the imported helpers read the static app it assigns.
        new FeaturesTest().setUp();
    }

    static SettingsActivity openSettings() {
        return openFromMenu(R.id.settingsbutton, SettingsActivity.class).get();
    }

    static boolean registered(String receiver) {
        // Matches on the simple class name, so a registered receiver of any class with that name
        // counts.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver().getClass().getSimpleName().equals(receiver));
    }

    // Settings

    @Test
    public void leavingSettingsStoresEachRowByPositionAndReopeningShowsThem() {
        ActivityController<SettingsActivity> controller = openFromMenu(R.id.settingsbutton, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Each tap turns a row from its default of on to off.
        settings.findViewById(R.id.screen_RL).performClick();
        settings.findViewById(R.id.vibration_RL).performClick();
        settings.findViewById(R.id.sound_RL).performClick();
        ((Spinner) settings.findViewById(R.id.delay_S)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.sound_style_S)).setSelection(2);
        ((SeekBar) settings.findViewById(R.id.sound_level_SB)).setProgress(19999);
        // Progress 19999 is saved one higher, as SOUND_LEVEL 20000; both this screen and the
        // reopened one show 61.05%.
        assertEquals("61.05%", ((TextView) settings.findViewById(R.id.sound_level_TV)).getText().toString());
        controller.pause();

        SharedPreferences saved = app.getSharedPreferences("SETTINGS", 0);
        assertFalse(saved.getBoolean("SCREEN", true));
        assertFalse(saved.getBoolean("VIBRATION", true));
        assertFalse(saved.getBoolean("SOUND", true));
        // DELAY holds milliseconds chosen by position (position 3 gives 10000). The position is
        // kept separately so the spinner can be restored.
        assertEquals(10000, saved.getInt("DELAY", 0));
        assertEquals(3, saved.getInt("DELAY_POSITION", 0));
        // SOUND_STYLE holds the raw resource id; position 2 gives sound_style03.
        assertEquals(R.raw.sound_style03, saved.getInt("SOUND_STYLE", 0));
        assertEquals(2, saved.getInt("SOUND_STYLE_POSITION", 0));
        assertEquals(20000, saved.getInt("SOUND_LEVEL", 0));

        SettingsActivity reopened = openSettings();
        assertFalse(((CheckBox) reopened.findViewById(R.id.screen_CB)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.flashlight_CB)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.sound_CB)).isChecked());
        // When sound is saved as off, reopening disables the style spinner straight away, not only
        // after a tap.
        assertFalse(reopened.findViewById(R.id.sound_style_S).isEnabled());
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.delay_S)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.sound_style_S)).getSelectedItemPosition());
        assertEquals(19999, ((SeekBar) reopened.findViewById(R.id.sound_level_SB)).getProgress());
        assertEquals("61.05%", ((TextView) reopened.findViewById(R.id.sound_level_TV)).getText().toString());
    }

    @Test
    public void flashlightCanBeCheckedOnlyOnADeviceWithAFlash() {
        // The flash feature is set before the screen opens, so the screen sees it from creation.
        // The no-flash case runs first.
        for (boolean hasFlash : new boolean[]{false, true}) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
            // Cleared so that, with a flash, the null check sees only toasts from this pass.
            ShadowToast.reset();
            SettingsActivity settings = openSettings();
            settings.findViewById(R.id.flashlight_RL).performClick();
            settings.findViewById(R.id.flashlight_RL).performClick();
            assertEquals(hasFlash, ((CheckBox) settings.findViewById(R.id.flashlight_CB)).isChecked());
            assertEquals(hasFlash ? null : app.getString(R.string.flashlight_error_s), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void soundOffGreysAndDisablesTheStyleRow() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.sound_RL).performClick();
        assertFalse(settings.findViewById(R.id.sound_style_S).isEnabled());
        assertFalse(settings.findViewById(R.id.sound_style_RL).isEnabled());
        // Disabled, the row gets a flat gray background; enabled again, it gets back a state-list
        // background.
        assertEquals(app.getColor(R.color.gray), ((ColorDrawable) settings.findViewById(R.id.sound_style_RL).getBackground()).getColor());
        settings.findViewById(R.id.sound_RL).performClick();
        assertTrue(settings.findViewById(R.id.sound_style_S).isEnabled());
        assertTrue(settings.findViewById(R.id.sound_style_RL).getBackground() instanceof StateListDrawable);
    }

    @Test
    public void choosingASoundStylePreviewsItAndOpeningDoesNot() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer that is created, so players made by opening the screen are
        // seen as well as those made by a choice.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsActivity settings = openSettings();
        shadowOf(getMainLooper()).idle();
        // Opening selects the saved style without creating any player.
        assertTrue(players.isEmpty());
        ((Spinner) settings.findViewById(R.id.sound_style_S)).setSelection(4);
        shadowOf(getMainLooper()).idle();
        // Only one player may be playing after the choice, whatever else was created.
        assertEquals(1, players.stream().filter(player -> shadowOf(player).isReallyPlaying()).count());
    }

    // Listening

    @Test
    public void aDelayIsToastedAndListeningWaitsForIt() {
        settings("DELAY", 5000);
        listen();
        // The 5000 ms delay is toasted as 5 seconds.
        assertEquals(app.getString(R.string.wait_s) + "5" + app.getString(R.string.wais_sec_s), ShadowToast.getTextOfLatestToast());
        ShadowMicrophone.hear(32762);
        // 4999 ms is one short of the delay, so the alert must still be pending; runUntil then
        // lets the clock reach the delayed task.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(alertRaised());
        assertTrue(runUntil(FeaturesTest::alertRaised));
    }

    @Test
    public void lockModeSwapsItsReceiversOnEachLockAndUnlock() {
        settings("LOCK", true);
        listen();
        // Lock mode starts with only LockReceiver registered. SCREEN_ON swaps it for
        // UnlockReceiver, and USER_PRESENT swaps it back.
        assertTrue(registered("LockReceiver"));
        assertFalse(registered("UnlockReceiver"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(runUntil(() -> registered("UnlockReceiver")));
        assertFalse(registered("LockReceiver"));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(runUntil(() -> registered("LockReceiver")));
        assertFalse(registered("UnlockReceiver"));
        ShadowMicrophone.hear(32762);
        // After the unlock the loud sound raises nothing, and idle returns, so no sound check is
        // reposting itself.
        shadowOf(getMainLooper()).idle();
        assertFalse(alertRaised());
    }

    // Alert

    @Test
    public void eachAlertEffectIsSwitchedOffByItsSettingAndBackLeavesTheVolume() {
        for (String effect : new String[]{"SCREEN", "FLASHLIGHT", "SOUND", "VIBRATION"}) {
            // All four effects are saved as off before the alert screen is built.
            settings(effect, false);
        }
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        BlinkActivity blink = Robolectric.buildActivity(BlinkActivity.class).setup().get();
        // Two seconds span four colour steps of the blink timed in FeaturesTest, so a background
        // would have been set by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(blink.findViewById(R.id.background).getBackground());
        assertNull(ReflectionHelpers.getField(blink, "mCamera"));
        assertNull(ReflectionHelpers.getField(blink, "mMediaPlayer"));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back also returns to the menu, and because sound was off the volume stays at 3.
        blink.onBackPressed();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(MenuActivity.class.getName(), nextStarted(blink));
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void noCameraShowsTheFlashlightError() {
        // setup completes; the failing Camera.open ends in the flashlight error toast rather than
        // a crash.
        Robolectric.buildActivity(BlinkActivity.class).setup();
        assertEquals(app.getString(R.string.flashlight_error_s), ShadowToast.getTextOfLatestToast());
    }
}
