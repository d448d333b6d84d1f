// Device stand-in: the microphone under Robolectric. The host's MediaRecorder always answers 0 for
// getMaxAmplitude; this shadow answers the loudest amplitude fed in through hear() since the
// previous call, then 0, as the real recorder does. Registered in robolectric.properties.
package mobilelocation.videoplayer.clapfindtophon.stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static int sPeak;

    /** A sound of this amplitude reaches the microphone. */
    public static void hear(int amplitude) {
        sPeak = Math.max(sPeak, amplitude);
    }

    @Implementation
    protected int getMaxAmplitude() {
        int peak = sPeak;
        sPeak = 0;
        return peak;
    }

    @Resetter
    public static void resetMicrophone() {
        sPeak = 0;
    }
}
