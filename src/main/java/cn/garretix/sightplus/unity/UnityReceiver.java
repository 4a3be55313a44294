/*
 * Forwards native commands into the Unity runtime: every static method calls
 * UnityPlayer.UnitySendMessage with the same target object name, a Unity method name and one
 * string argument. Methods without a payload send an empty string, while those taking a code or
 * scene id pass it through unchanged. The class keeps no state, so nothing here orders the calls;
 * whether a message takes effect depends on what the Unity scene has loaded.
 */
package cn.garretix.sightplus.unity;

import com.unity3d.player.UnityPlayer;

public class UnityReceiver {
    public static void pausePreview() {
        // UnitySendMessage finds its target by GameObject name, so this string must match an
        // object in the running Unity scene; renaming either side breaks every call in this class.
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "PausePreview", "");
    }

    public static void resumePreview() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ResumePreview", "");
    }

    public static void resetContent() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ResetContent", "");
    }

    public static void submitInvitationCode(String code) {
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

    public static void playByCode(String code) {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "PlayByCode", code);
    }

    public static void handleCode(String code) {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "HandleCode", code);
    }

    public static void restartScan() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "RestartScan", "");
    }

    public static void startScanning() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "StartScanning", "");
    }

    public static void stopScanning() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "StopScanning", "");
    }

    /**
     * The Java name says Ui but the message names ShowScanUI; Unity matches method names
     * case-sensitively, so keep the string's casing as it is.
     */
    public static void showScanUi() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ShowScanUI", "");
    }

    public static void hideScanUi() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "HideScanUI", "");
    }

    public static void startCapture() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "StartCapture", "");
    }

    public static void stopCapture() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "StopCapture", "");
    }

    public static void cancelCapture() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "CancelCapture", "");
    }

    public static void switchCamera() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "SwitchCamera", "");
    }

    public static void rotateContent() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "RotateContent", "");
    }

    public static void startBarCodeScan() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "StartBarCodeScan", "");
    }

    /**
     * The Java name differs from the Unity method it triggers, so search for ExitBarCodeScanMode
     * when tracing this call.
     */
    public static void onLeaveCodePage() {
        UnityPlayer.UnitySendMessage("NativeMessageReceiver", "ExitBarCodeScanMode", "");
    }
}
