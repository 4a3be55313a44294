package unnamed;

import cn.garretix.sightplus.unity.UnityReceiver;

import com.unity3d.player.UnityPlayer;

/**
 * The newer AR screens' names for the app's commands to Unity (domain/ar, fragment/Scene*);
 * UnityReceiver sends them to "NativeMessageReceiver", as PreviewController does for the root
 * screens.
 */
public class ArController extends UnityReceiver {
    /** Ends the AR session (the close button, a lost target in scan mode). */
    public static void stop() {
        dismissAR();
    }

    /** Back to scanning after a session, with nothing placed. */
    public static void reset() {
        restartScan();
    }

    /** The reset button: the placed content starts again. */
    public static void refresh() {
        resetContent();
    }

    public static void verifyCode(String code) {
        handleCode(code);
    }

    /** Leaving code entry gives the preview back to the camera. */
    public static void cancelInput() {
        resumePreview();
    }

    public static void stopCodeScan() {
        onLeaveCodePage();
    }

    /** Unity downloads the scene's content and reports progress and result by its ieId. */
    public static void download(String ieId) {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "DownloadContent", ieId);
    }

    /** Shows a downloaded scene at once, without a marker. */
    public static void open(String ieId) {
        showARImmediately(ieId);
    }
}
