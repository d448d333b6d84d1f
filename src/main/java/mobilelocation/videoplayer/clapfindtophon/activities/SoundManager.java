package mobilelocation.videoplayer.clapfindtophon.activities;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import mobilelocation.videoplayer.clapfindtophon.R;

/**
 * A class that listens to the sound in the room and reports when the
 * chosen sound level is reached.
 */
public class SoundManager {

    private int mSoundLevel;
    private Context mContext;
    private MediaRecorder mMediaRecorder;
    private boolean mIsRecording;
    private Handler mDelayHandler;
    private Handler mHighSoundLevelHandler;
    private OnSoundListener mOnSoundListener;
    private Runnable mDelayRunnable = new DelayRunnable();
    private Runnable mHighSoundLevelRunnable = new HighSoundLevelRunnable();



    public SoundManager(Context mContext) {
        this.mContext = mContext;

        // Read once here. A level changed later in settings applies only to a new SoundManager.
        mSoundLevel = this.mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("SOUND_LEVEL", 10000);

        mIsRecording = false;
    }

    /**
     * Checks if the delay value (preference) is greater than zero,
     * if true the delay handler is started for the specified amount of time,
     * else the recording starts right away.
     */
    public void startWaitingForRecording() {
        int mDelay = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getInt("DELAY", (new int[]{0, 2000, 5000, 10000, 20000, 30000, 40000, 50000, 60000, 120000})[0]);
        if (mDelay > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.wait_s)
                    + String.valueOf(mDelay / 1000) + mContext.getString(R.string.wais_sec_s), Toast.LENGTH_SHORT).show();
            // Only onDelay is reported when the wait ends. Recording is not started here.
            startDelayHandler(mDelay);
        } else {
            startRecording(0);
        }
    }

    /**
     * Posts the delay runnable after the given delay.
     *
     * @param mDelay the specified amount of delay
     *               stored as a preference
     */
    public void startDelayHandler(int mDelay) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        mDelayHandler = new Handler();
        mDelayHandler.postDelayed(mDelayRunnable, mDelay);
    }

    /**
     * Sets up the {@link MediaRecorder} object and starts listening to the sound.
     * If there is an exception, then an error message is shown.
     *
     * @param mDelay the delay before the sound level checks start
     */
    public void startRecording(int mDelay) {
        // Frees any recorder that is still running before the microphone is claimed again.
        releaseRecorder();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, output file, encoder, prepare,
            // start. Any other order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(setOutputFilePath());
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so releaseRecorder never calls stop on a recorder
            // that never started.
            mIsRecording = true;
            startHighSoundLevelHandler(mDelay);
        } catch (IOException ioe) {
            // releaseRecorder skips a recorder that never started, so it is freed here.
            mMediaRecorder.release();
            mMediaRecorder = null;
            Toast.makeText(mContext, R.string.listening_error_s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts checking the recorder's amplitude after the given delay; when it
     * reaches or surpasses the sound level chosen by the user, the
     * {@link SoundManager.OnSoundListener#onHighSoundLevel()} method is called.
     *
     * @param mDelay the delay before the first check
     */
    private void startHighSoundLevelHandler(int mDelay) {
        mHighSoundLevelHandler = new Handler();
        mHighSoundLevelHandler.postDelayed(mHighSoundLevelRunnable, mDelay);
    }

    /**
     * Sets the output file path for the temporary sound record.
     *
     * @return the output file path
     */
    private String setOutputFilePath() {

        if (Environment.getExternalStorageState() == null) {
            return null;
        } else {

            File mFileDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/TEMP/");


            if (!mFileDirectory.exists()) {

                if (!mFileDirectory.mkdirs()) {
                    Toast.makeText(mContext, R.string.file_path_error_s, Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            // The directory path has no trailing slash, so the temp file name resource must begin
            // with a separator to land inside TEMP.
            return mFileDirectory.getPath() + mContext.getString(R.string.temp_file_s);
        }
    }

    /**
     * Deletes the specified temporary recorded directory.
     *
     * @param path a String representation
     * @return true if the file has been successfully deleted
     * false if the file does not exists or
     * it hasn't been successfully deleted
     */
    public boolean deleteTempDirectory(String path) {
        File file = new File(path);

        if (!file.exists()) {
            return false;
        }

        // Children go first because File.delete fails on a non-empty directory. Their results are
        // ignored; only the top path decides the return value.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files.length != 0) {
                for (File f : files) {
                    deleteTempDirectory(f.getPath());
                }
            }
        }

        if (file.delete()) {
            return true;
        }
        return false;
    }

    /**
     * Stops a running recording and releases the {@link MediaRecorder}
     * resources. If stopping fails, the temporary directory is deleted.
     */
    public void releaseRecorder() {
        if (mMediaRecorder != null && mIsRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException runtimeException) {
                // stop throws when no valid audio was captured, for example when stopped right
                // after start. The partial output is then deleted; the finally block always frees
                // the recorder.
                deleteTempDirectory(Environment.getExternalStorageDirectory().getPath() + "/TEMP/");
            } finally {
                mMediaRecorder.release();
                mMediaRecorder = null;
                mIsRecording = false;
            }
        }
    }

    /**
     * Removes existing {@link Handler} (and the {@link Runnable} object) callbacks and
     * messages.
     */
    public void removeHighSoundLevelCallbacks() {
        // Call this before releaseRecorder. A check that is still posted would otherwise read the
        // released recorder.
        if (mHighSoundLevelHandler != null) {
            mHighSoundLevelHandler.removeCallbacks(mHighSoundLevelRunnable);
            mHighSoundLevelHandler = null;
        }
    }

    /**
     * Removes existing {@link Handler} (and the {@link Runnable} object) callbacks and
     * messages.
     */
    public void removeDelayCallbacks() {
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacks(mDelayRunnable);
            mDelayHandler = null;
        }
    }


    /**
     * Sets the {@link mobilelocation.videoplayer.clapfindtophon.activities.SoundManager.OnSoundListener}
     * for the current {@link SoundManager} object.
     *
     * @param mOnSoundListener the listener
     */
    public void setOnSoundListener(OnSoundListener mOnSoundListener) {
        this.mOnSoundListener = mOnSoundListener;
    }

    /**
     * An abstract class that provides the {@link SoundManager}'s listener methods.
     */
    public static abstract class OnSoundListener {

        /**
         * Its method runs when there is a high sound level
         * that is most chosen by the user in the settings screen.
         */
        void onHighSoundLevel() {
        }

        /**
         * Its method runs when the delay before recording has passed.
         */
        void onDelay() {
        }
    }

    class DelayRunnable implements Runnable {

        @Override
        public void run() {
            // setOnSoundListener must be called before the delay or a sound check can run.
            mOnSoundListener.onDelay();
        }
    }

    class HighSoundLevelRunnable implements Runnable {

        @Override
        public void run() {
            // The check reposts itself with no delay before testing, so it runs continuously on
            // the handler's thread. It keeps running after a hit, so onHighSoundLevel can fire
            // again until removeHighSoundLevelCallbacks is called.
            mHighSoundLevelHandler.post(mHighSoundLevelRunnable);
            // getMaxAmplitude returns the peak since its previous call, so each check covers the
            // whole interval since the last one.
            if (mMediaRecorder.getMaxAmplitude() >= mSoundLevel) {
                mOnSoundListener.onHighSoundLevel();
            }
        }
    }
}
