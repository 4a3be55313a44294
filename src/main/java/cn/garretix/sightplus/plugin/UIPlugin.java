/*
 * Turns each call from the engine's scripts into one event object and hands it to post, the only
 * place that touches the bus. Arguments travel unchanged inside the event, so counts and states
 * are never parsed here. Apart from the two getters, every method returns nothing, so a script
 * learns of an outcome only through later calls back into it.
 */
package cn.garretix.sightplus.plugin;

import android.os.Build;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.event.ui.ARTargetFoundEvent;
import cn.garretix.sightplus.event.ui.ARTargetLostEvent;
import cn.garretix.sightplus.event.ui.ARTargetLostUntrackEvent;
import cn.garretix.sightplus.event.ui.BackKeyPressedEvent;
import cn.garretix.sightplus.event.ui.BackspaceKeyPressedEvent;
import cn.garretix.sightplus.event.ui.BrowseCampaignEvent;
import cn.garretix.sightplus.event.ui.CallPhoneEvent;
import cn.garretix.sightplus.event.ui.CaptureStartEvent;
import cn.garretix.sightplus.event.ui.CaptureStopEvent;
import cn.garretix.sightplus.event.ui.CaptureStopPathEvent;
import cn.garretix.sightplus.event.ui.EnterBarCodeScanModeEvent;
import cn.garretix.sightplus.event.ui.ExceptionEvent;
import cn.garretix.sightplus.event.ui.GetCampaignListFailedEvent;
import cn.garretix.sightplus.event.ui.GetCampaignListSuccessEvent;
import cn.garretix.sightplus.event.ui.GetUpdateInfoFailedEvent;
import cn.garretix.sightplus.event.ui.HideNativeUIEvent;
import cn.garretix.sightplus.event.ui.NetWorkCheckEvent;
import cn.garretix.sightplus.event.ui.NumberKeyPressedEvent;
import cn.garretix.sightplus.event.ui.OpenInBrowserEvent;
import cn.garretix.sightplus.event.ui.OpenOtherAppEvent;
import cn.garretix.sightplus.event.ui.ProductVerifyStateChangedEvent;
import cn.garretix.sightplus.event.ui.SaveInviteNumberEvent;
import cn.garretix.sightplus.event.ui.SavePhotoInformationEvent;
import cn.garretix.sightplus.event.ui.ScreenCaptureFailedEvent;
import cn.garretix.sightplus.event.ui.SharePhotoEvent;
import cn.garretix.sightplus.event.ui.ShowHelpEvent;
import cn.garretix.sightplus.event.ui.ShowMessageEvent;
import cn.garretix.sightplus.event.ui.ShowNativeUIEvent;
import cn.garretix.sightplus.event.ui.ShowScanTipEvent;
import cn.garretix.sightplus.event.ui.ShowToastEvent;
import cn.garretix.sightplus.event.ui.SplashScreenCompletedEvent;
import cn.garretix.sightplus.event.ui.SubmitInvitationCodeEvent;
import cn.garretix.sightplus.event.ui.ToggleFlashEvent;
import cn.garretix.sightplus.event.ui.UnityPlayerLoadedEvent;
import cn.garretix.sightplus.general.utils.CampaignChannel;
import unnamed.EventBusHolder;

/**
 * The host's connector for Unity's scripts: Unity calls these static methods (from its own thread),
 * and each posts its event on EventBusHolder.uiBus, where MainActivity handles it.
 */
public class UIPlugin {

    /**
     * Answers the script directly instead of posting. It reads the channel through the
     * application-wide context, not an activity's.
     */
    public static String getChannelName() {
        return CampaignChannel.getChannelName(SightPlusApplication.getContext());
    }

    /**
     * Returns the model string from the platform build info directly, with no event.
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Every event method goes through here, so changing the bus, or adding logging for all script
     * calls, needs only this line.
     */
    private static void post(Object event) {
        EventBusHolder.uiBus.post(event);
    }

    public static void onUnityPlayerLoaded() {
        post(new UnityPlayerLoadedEvent());
    }

    public static void onSplashScreenCompleted() {
        post(new SplashScreenCompletedEvent());
    }

    public static void onARTargetFound() {
        post(new ARTargetFoundEvent());
    }

    public static void onARTargetLost() {
        post(new ARTargetLostEvent());
    }

    public static void onARTargetLostUntrack() {
        post(new ARTargetLostUntrackEvent());
    }

    public static void onBackKeyPressed() {
        post(new BackKeyPressedEvent());
    }

    public static void onBackspaceKeyPressed() {
        post(new BackspaceKeyPressedEvent());
    }

    /**
     * The digit is passed on as the int the script gives, with no range check, so values outside 0
     * to 9 reach the handler unchanged.
     */
    public static void onNumberKeyPressed(int number) {
        post(new NumberKeyPressedEvent(number));
    }

    public static void submitInvitationCode(String code) {
        post(new SubmitInvitationCodeEvent(code));
    }

    public static void saveInviteNumber(String code, String desc) {
        post(new SaveInviteNumberEvent(code, desc));
    }

    public static void enterBarCodeScanMode() {
        post(new EnterBarCodeScanModeEvent());
    }

    /**
     * Both state and count stay strings; turning count into a number is left to whoever handles
     * the event.
     */
    public static void productVerifyStateChanged(String state, String count) {
        post(new ProductVerifyStateChangedEvent(state, count));
    }

    /**
     * Takes the same four values as captureStart but posts a different event, so handlers can tell
     * a saved photo from the start of a capture.
     */
    public static void savePhotoInformation(String path, String desc, String ieId, String meta) {
        post(new SavePhotoInformationEvent(path, desc, ieId, meta));
    }

    public static void captureStart(String path, String desc, String ieId, String meta) {
        post(new CaptureStartEvent(path, desc, ieId, meta));
    }

    public static void captureStop() {
        post(new CaptureStopEvent());
    }

    /**
     * Differs from captureStop only in carrying the stopped capture's path.
     */
    public static void captureStopPath(String path) {
        post(new CaptureStopPathEvent(path));
    }

    public static void screenCaptureFailed(String reason) {
        post(new ScreenCaptureFailedEvent(reason));
    }

    public static void sharePhoto(String path) {
        post(new SharePhotoEvent(path));
    }

    public static void openInBrowser(String url) {
        post(new OpenInBrowserEvent(url));
    }

    /**
     * The package name and the download link are forwarded as given; what happens when the package
     * is not installed is up to the handler.
     */
    public static void openOtherApp(String packageName, String downloadUrl) {
        post(new OpenOtherAppEvent(packageName, downloadUrl));
    }

    public static void callPhone(String phoneNumber) {
        post(new CallPhoneEvent(phoneNumber));
    }

    public static void showMessage(String code) {
        post(new ShowMessageEvent(code));
    }

    public static void showToast() {
        post(new ShowToastEvent());
    }

    public static void showScanTip(String url) {
        post(new ShowScanTipEvent(url));
    }

    public static void netWorkCheck(String status) {
        post(new NetWorkCheckEvent(status));
    }

    public static void hideNativeUI() {
        post(new HideNativeUIEvent());
    }

    public static void showNativeUI() {
        post(new ShowNativeUIEvent());
    }

    public static void browseCampaign() {
        post(new BrowseCampaignEvent());
    }

    public static void showHelp() {
        post(new ShowHelpEvent());
    }

    public static void toggleFlash() {
        post(new ToggleFlashEvent());
    }

    public static void getCampaignListSuccess() {
        post(new GetCampaignListSuccessEvent());
    }

    public static void getCampaignListFailed() {
        post(new GetCampaignListFailedEvent());
    }

    public static void getUpdateInfoFailed(String message) {
        post(new GetUpdateInfoFailedEvent(message));
    }

    /**
     * Only a message crosses from the script, so a RuntimeException is built here to give handlers
     * a Throwable. Its stack trace is therefore this method's, not the script's.
     */
    public static void onException(String message) {
        post(new ExceptionEvent(new RuntimeException(message)));
    }
}
