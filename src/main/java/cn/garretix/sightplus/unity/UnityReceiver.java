package cn.garretix.sightplus.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Each call targets the Unity object "NativeMessageReceiver" by name. The object name and method
 * names must match the Unity side exactly.
 */
public class UnityReceiver {
    public static void pausePreview() {
        // UnitySendMessage always takes a string argument, so calls without a payload pass "".
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "PausePreview", "");
    }

    public static void resumePreview() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ResumePreview", "");
    }

    public static void resetContent() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ResetContent", "");
    }

    public static void submitInvitationCode(String code) {
        // The code goes to Unity as the message string, unchanged.
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "SubmitInvitationCode", code);
    }

    public static void dismissAR() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "DismissAR", "");
    }

    public static void takePhoto() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "TakePhoto", "");
    }

    public static void showARImmediately(String sceneId) {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ShowARImmediately", sceneId);
    }
}
