/*
 * Listens through SoundManager for a loud sound and, when one is heard, opens BlinkActivity and
 * stops the service. On creation it posts an ongoing notification whose tap broadcast leads back
 * to MenuActivity. It then either starts listening at once or, when the "LOCK" setting is on,
 * waits for a screen broadcast. LockReceiver and UnlockReceiver take turns being registered: a
 * screen off or on event starts recording, and an unlock releases everything and rearms the lock
 * receiver. Each path that calls stopSelf calls releaseAll first.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import mobilelocation.videoplayer.clapfindtophon.R;
import mobilelocation.videoplayer.clapfindtophon.Utilities.Utilities;

public class SystemOverlayService extends Service {

    private SoundManager mSoundManager;
    private BroadcastReceiver mLockReceiver = new LockReceiver();
    private BroadcastReceiver mNotificationClickReceiver = new NotificationClickReceiver();
    private BroadcastReceiver mUnlockReceiver = new UnlockReceiver();


    @Override
    public void onCreate() {
        super.onCreate();
        showStatusBarIcon();

        // Only when Utilities.appstart is set does the service take over MenuActivity's static
        // stop button, so the menu's buttons can end this service directly.
        if (Utilities.appstart) {
            //stop service

            MenuActivity.stopbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MenuActivity.stopbutton.setVisibility(View.INVISIBLE);
                    MenuActivity.startbutton.setVisibility(View.VISIBLE);


                    releaseAll();

                    stopSelf();


                }
            });


        }


        startNowOrWhenLocked();

    }


    /**
     * A new SoundManager is built on each call. The "LOCK" flag in the "SETTINGS" preferences
     * defaults to false, which means listening starts immediately.
     */
    public void startNowOrWhenLocked(){

        initializeSoundManager();

        SharedPreferences sp = getSharedPreferences("SETTINGS",
                Context.MODE_PRIVATE);

        boolean start_when_locked = sp.getBoolean("LOCK", false);

        if (start_when_locked) {
            registerReceiver(mLockReceiver);
        } else {
            mSoundManager.startWaitingForRecording();
        }

    }
    /**
     * The same filter (screen on, screen off, user present) is used for both the lock and unlock
     * receivers, so each receiver filters the action itself.
     */
    private void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, filter);
    }



    private void showStatusBarIcon() {
        // Tapping sends the "CANCEL_NOTIFICATION" broadcast with request code 4.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with that code.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, 4, new Intent("CANCEL_NOTIFICATION"), PendingIntent.FLAG_CANCEL_CURRENT))
                .build();
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being swiped away.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 must match the id cancelled in hideStatusBarIcon.
        manager.notify(3, notification);

        registerReceiver(mNotificationClickReceiver, new IntentFilter("CANCEL_NOTIFICATION"));
    }

    private void hideStatusBarIcon() {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(3);
    }


    private void initializeSoundManager() {
        mSoundManager = new SoundManager(this);
        mSoundManager.setOnSoundListener(new SoundListener());

    }


    /**
     * Cancels SoundManager's delay and high-level callbacks, releases the recorder, deletes the
     * TEMP folder on external storage and removes the notification. No receiver is unregistered
     * here.
     */
    private void releaseAll() {
        mSoundManager.removeDelayCallbacks();
        mSoundManager.removeHighSoundLevelCallbacks();
        mSoundManager.releaseRecorder();
        mSoundManager.deleteTempDirectory(Environment.getExternalStorageDirectory().getPath()+"/TEMP/");
        hideStatusBarIcon();
    }

    @SuppressLint("WrongConstant")
    private void blinkActivity() {
        Intent intent = new Intent(this, BlinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        releaseAll();
        stopSelf();
    }
    @SuppressLint("WrongConstant")
    private void menuActivity() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        releaseAll();
        // Of the stop paths, only this one unregisters the notification click receiver.
        unregisterReceiver(mNotificationClickReceiver);

        stopSelf();
    }



    /**
     * A loud sound ends the service through blinkActivity. Each delay callback starts recording
     * again with argument 0.
     */
    class SoundListener extends SoundManager.OnSoundListener {
        @Override
        public void onHighSoundLevel() {
            blinkActivity();
        }

        @Override
        public void onDelay() {
            mSoundManager.startRecording(0);
        }
    }

    class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            menuActivity();
        }
    }

    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and screen off events are ignored while this receiver is registered. Only
            // the unlock event frees the recorder and swaps back to the lock receiver.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                releaseAll();
                unregisterReceiver(mUnlockReceiver);
                registerReceiver(mLockReceiver);
            }
        }
    }

    class LockReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either a screen off or a screen on event starts recording and hands over to the
            // unlock receiver. User present is ignored here.
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
                mSoundManager.startRecording(0);
                unregisterReceiver(mLockReceiver);
                registerReceiver(mUnlockReceiver);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

}
