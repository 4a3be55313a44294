/*
 * Static helpers that send string messages into the Unity scene through UnitySendMessage; because
 * this class extends UnityReceiver, the inherited commands can also be reached through it.
 */
package unnamed;

import cn.garretix.sightplus.unity.UnityReceiver;

import com.unity3d.player.UnityPlayer;

/**
 * The app's commands to Unity as the newer AR screens call them (domain/ar, fragment/Scene*):
 * UnityReceiver's, which the root screens call on UnityReceiver itself, and download. All go to
 * "NativeMessageReceiver".
 */
public class ArController extends UnityReceiver {
    /** Unity downloads the scene's content and reports progress and result by its ieId. */
    public static void download(String ieId) {
        // The game object and method names must match the Unity side; ieId is passed unchanged as
        // the message argument.
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "DownloadContent", ieId);
    }
}
