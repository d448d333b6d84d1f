package mobilelocation.videoplayer.clapfindtophon.Utilities;

/**
 * State shared by the screens and SystemOverlayService.
 */
public class Utilities {

    /**
     * True while one of the app's screens is in the foreground (set in onResume, cleared in
     * onPause), so a service created then can point MenuActivity's stop button at itself.
     */
    public static boolean appstart;
}
