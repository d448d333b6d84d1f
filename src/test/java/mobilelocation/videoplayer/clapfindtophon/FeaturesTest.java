/*
 * Robolectric tests that drive each feature from where a user starts it and check what Android
 * records: started intents, posted notifications, toasts and looper tasks. The static helpers are
 * shared with RulesTest, which imports them. listen builds the menu, taps Start and creates
 * SystemOverlayService from the intent Start asked for. ShadowMicrophone.hear sets the amplitude
 * the service will read, and runUntil steps the main looper until alertRaised sees BlinkActivity
 * started. setUp must run first, because every helper reads the static app it assigns.
 */
package mobilelocation.videoplayer.clapfindtophon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobilelocation.videoplayer.clapfindtophon.activities.BlinkActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.HowItworkActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.MainWorkActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.MenuActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.SettingsActivity;
import mobilelocation.videoplayer.clapfindtophon.activities.SystemOverlayService;
import mobilelocation.videoplayer.clapfindtophon.stubs.ShadowMicrophone;

/** One test per feature of the app, each started where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    /**
     * Static so RulesTest can use it through the imported helpers; it is reassigned by setUp
     * before every test.
     */
    static Application app;
    /**
     * The menu built last by listen or openFromMenu; each of those calls replaces it.
     */
    static MenuActivity menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every data source empty media info, so a MediaPlayer the app points at any source
        // (such as a raw resource) can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Writes one value into the SETTINGS preferences the app reads. A Boolean is stored as boolean
     * and anything else is cast to Integer, so passing a Long or a String throws
     * ClassCastException. commit writes synchronously, so the value is in place before the screen
     * or service under test reads it.
     */
    static void settings(String key, Object value) {
        SharedPreferences.Editor editor = app.getSharedPreferences("SETTINGS", 0).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }

    /** Opens the menu, taps Start and lets the host create the service it asked for. */
    static SystemOverlayService listen() {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.startbutton).performClick();
        // Start only asks for the service: the shadow records the intent instead of creating
        // anything, so the test builds the service from that same intent.
        Intent intent = shadowOf(menu).getNextStartedService();
        SystemOverlayService service = Robolectric.buildService(SystemOverlayService.class, intent).get();
        // The host's create() idles the main looper, which never returns while the sound check
        // reposts itself: create it as the host does, without idling.
        service.onCreate();
        return service;
    }

    /** Runs main-looper tasks one at a time (the sound check reposts itself) until done, at most 50. */
    static boolean runUntil(BooleanSupplier done) {
        // done is checked before each task, so a condition that already holds runs nothing. The
        // final check also counts a condition met by the fiftieth task.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        return done.getAsBoolean();
    }

    static String nextStarted(Activity from) {
        // With null, this reads what was started through the application, such as by the service
        // or by a notification's PendingIntent; otherwise, what that activity started. Each call
        // consumes the intent it returns.
        Intent intent = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static <T extends Activity> ActivityController<T> openFromMenu(int button, Class<T> screen) {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // Builds the target screen with the very intent the button started, so any extras reach it
        // as they would in the app.
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup();
    }

    static boolean alertRaised() {
        // Peeking leaves the intent queued, so runUntil can call this repeatedly and a later
        // getNextStartedActivity still finds BlinkActivity.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(BlinkActivity.class.getName());
    }

    @Test
    public void menuStartsAndStopsListeningAndOpensTheOtherScreens() {
        SystemOverlayService service = listen();
        assertEquals(View.INVISIBLE, MenuActivity.startbutton.getVisibility());
        assertEquals(View.VISIBLE, MenuActivity.stopbutton.getVisibility());

        MenuActivity.stopbutton.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Id 3 is the listening notification, which the next test expects while listening; stop
        // must cancel it.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
        assertEquals(View.VISIBLE, MenuActivity.startbutton.getVisibility());
        assertEquals(View.INVISIBLE, MenuActivity.stopbutton.getVisibility());

        menu.findViewById(R.id.settingsbutton).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(menu));
        menu.findViewById(R.id.howitworkbutton).performClick();
        assertEquals(HowItworkActivity.class.getName(), nextStarted(menu));
        menu.findViewById(R.id.mainworkbutton).performClick();
        assertEquals(MainWorkActivity.class.getName(), nextStarted(menu));
    }

    @Test
    public void aLoudSoundRaisesTheAlertAndAQuietOneDoesNot() {
        SystemOverlayService service = listen();
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));

        File temp = new File(Environment.getExternalStorageDirectory(), "TEMP");
        assertTrue(temp.isDirectory());
        // With default settings the threshold lies between these two values: 9999 must not raise
        // the alert within 50 tasks, and 10000 must.
        ShadowMicrophone.hear(9999);
        assertFalse(runUntil(FeaturesTest::alertRaised));
        ShadowMicrophone.hear(10000);
        assertTrue(runUntil(FeaturesTest::alertRaised));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Raising the alert also stops the service and deletes the TEMP directory it created under
        // external storage.
        assertFalse(temp.exists());
    }

    @Test
    public void lockModeListensOnlyAfterAScreenEvent() {
        settings("LOCK", true);
        listen();
        ShadowMicrophone.hear(20000);
        // idle returns here because, in lock mode, nothing reposts itself before a screen event,
        // so the queue drains and the loud sound goes unheard.
        shadowOf(getMainLooper()).idle();
        assertFalse(alertRaised());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A single task delivers the SCREEN_OFF broadcast to the service's receiver.
        shadowOf(getMainLooper()).runOneTask();
        ShadowMicrophone.hear(20000);
        assertTrue(runUntil(FeaturesTest::alertRaised));
    }

    @Test
    public void tappingTheNotificationOpensTheMenuAndStops() throws Exception {
        SystemOverlayService service = listen();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the notification's PendingIntent as a tap would; its effects run as looper tasks,
        // hence runUntil.
        shadowOf(manager).getNotification(3).contentIntent.send();
        assertTrue(runUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(MenuActivity.class.getName(), nextStarted(null));
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void alertBlinksPlaysVibratesUntilTurnedOff() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set first, so the test can see the alert raise it to the maximum and turning
        // off restore it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        listen();
        ShadowMicrophone.hear(32762);
        runUntil(FeaturesTest::alertRaised);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Makes the keyguard report restricted input (a locked screen) before the alert screen is
        // built.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        BlinkActivity blink = Robolectric.buildActivity(BlinkActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        FrameLayout background = blink.findViewById(R.id.background);
        Camera camera = ReflectionHelpers.getField(blink, "mCamera");
        ShadowLooper looper = shadowOf(getMainLooper());
        // The expected background at 300 ms, 800, 1300, 1800 and 2300 ms. The camera preview,
        // which drives the flash, is on at the even steps (white, yellow, white) and off at the
        // odd ones (black, dark gray).
        int[] colors = {Color.WHITE, Color.BLACK, Color.YELLOW, Color.DKGRAY, Color.WHITE};
        looper.idleFor(Duration.ofMillis(300));
        for (int i = 0; i < colors.length; i++) {
            assertEquals(colors[i], ((ColorDrawable) background.getBackground()).getColor());
            assertEquals(i % 2 == 0, shadowOf(camera).isPreviewing());
            looper.idleFor(Duration.ofMillis(500));
        }
        MediaPlayer player = ReflectionHelpers.getField(blink, "mMediaPlayer");
        assertTrue(shadowOf(player).isReallyPlaying());
        assertTrue(player.isLooping());
        // The alert raised the music stream from 3 to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        blink.findViewById(R.id.turn_off_IB).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(shadowOf(camera).isPreviewing());
        // Turning off restores the volume that was in place before the alert.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(MenuActivity.class.getName(), nextStarted(blink));
        assertTrue(blink.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(keyguard.newKeyguardLock("check")).isEnabled());
    }

    @Test
    public void settingsRowsToggleAndLeavingSaves() {
        ActivityController<SettingsActivity> controller = openFromMenu(R.id.settingsbutton, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // One tap flips LOCK from its default; pausing then saves it, shows the success toast and
        // finishes the screen.
        settings.findViewById(R.id.lock_RL).performClick();
        controller.pause();
        assertTrue(app.getSharedPreferences("SETTINGS", 0).getBoolean("LOCK", false));
        assertEquals(app.getString(R.string.save_success_s), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void howItWorksClosesByButtonAndBackArrow() {
        // Each button gets a freshly opened screen, because the first click finishes the screen it
        // is on.
        for (int button : new int[]{R.id.closetext, R.id.iv_Back}) {
            HowItworkActivity screen = openFromMenu(R.id.howitworkbutton, HowItworkActivity.class).get();
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void mainWorkSwitchSwapsTheLabels() {
        MainWorkActivity screen = openFromMenu(R.id.mainworkbutton, MainWorkActivity.class).get();
        Switch toggle = screen.findViewById(R.id.switch_click);
        // The switch starts checked, and each click swaps which of the enable and disable labels
        // is visible.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enable).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.disable).getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.enable).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disable).getVisibility());
    }

    @Test
    public void settingsAndHowItWorksShowTheNativeAd() {
        Activity[] screens = {openFromMenu(R.id.settingsbutton, SettingsActivity.class).get(),
                openFromMenu(R.id.howitworkbutton, HowItworkActivity.class).get()};
        // The ad loader posts its result to the main looper, so the looper is idled before the
        // placeholder is read.
        shadowOf(getMainLooper()).idle();
        for (Activity screen : screens) {
            FrameLayout placeholder = screen.findViewById(R.id.fl_adplaceholder);
            TextView body = placeholder.getChildAt(0).findViewById(R.id.contentad_body);
            // The delivered ad's body names the ad unit id, and the test expects that id to be the
            // admob_native string.
            assertTrue(body.getText().toString().contains(app.getString(R.string.admob_native)));
        }
    }
}
