/*
 * Hosts the Unity player as the main screen and switches the native page fragments (splash,
 * select, scan, input, code, show) that sit over it in one container, finding each page again by
 * its tag. onCreate starts the player, push, update and settings requests and shows the splash
 * page. UnityPlayerLoadedEvent then replaces the splash page with the page chosen by the launch
 * extras or the application's stored page type, and onNewIntent repeats that choice for later
 * launches. Between onResume and onPause the activity is registered on two event buses, and its
 * handlers forward player requests to the visible page or turn them into intents, dialogs, toasts,
 * saved records and analytics. Extras from new intents are kept in fields and in saved state, so
 * that onResume and a recreated activity can still act on them.
 */
package cn.garretix.sightplus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garretix.sightplus.model.MarkCode;
import cn.garretix.sightplus.model.MimeInfo;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.plugin.UIPlugin;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.ModelHack;
import cn.garretix.sightplus.util.NetWorkUtils;
import cn.garretix.sightplus.util.PermissionHelper;
import cn.garretix.sightplus.util.Stats;
import cn.garretix.sightplus.util.Toaster;
import cn.garretix.sightplus.util.UpdateChecker;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import de.greenrobot.event.EventBusException;
import cn.garretix.sightplus.event.ui.ExceptionEvent;
import unnamed.BackKeyListener;
import unnamed.InputInteractionListener;
import unnamed.PushEnableCallback;
import unnamed.ForceUpdateClickListener;
import unnamed.ForceUpdateKeyListener;
import unnamed.UpdateClickListener;
import unnamed.UpdateCancelListener;
import unnamed.MainHandler;
import unnamed.BabyTipClickListener;
import unnamed.VersionInfoTypeToken;
import unnamed.VersionResponseListener;
import unnamed.NetStateErrorListener;
import unnamed.NetStateResponseListener;
import unnamed.BarCodeDialogPositiveListener;
import unnamed.BarCodeDialogNegativeListener;
import unnamed.BarCodeDialogKeyListener;
import unnamed.BarCodeDialogCancelListener;
import unnamed.StayTimeTask;
import unnamed.AppDataInitializer;
import unnamed.OnSelectInteractionListener;
import unnamed.OnCodeFragmentInteractionListener;
import unnamed.OnFragmentInteractionListener;
import unnamed.OnScanInteractionListener;
import unnamed.StartupHelper;
import cn.garretix.sightplus.event.ui.CaptureStopPathEvent;
import unnamed.EnterType;
import unnamed.PageType;
import unnamed.MimeInfoManager;
import unnamed.MarkCodeManager;
import unnamed.EventBusHolder;
import cn.garretix.sightplus.event.ui.GetCampaignListFailedEvent;
import cn.garretix.sightplus.event.ui.GetCampaignListSuccessEvent;
import cn.garretix.sightplus.event.ui.GetUpdateInfoFailedEvent;
import cn.garretix.sightplus.event.ui.ARTargetFoundEvent;
import cn.garretix.sightplus.event.ui.ARTargetLostEvent;
import cn.garretix.sightplus.event.ui.ARTargetLostUntrackEvent;
import cn.garretix.sightplus.event.ui.BackKeyPressedEvent;
import cn.garretix.sightplus.event.ui.BackspaceKeyPressedEvent;
import cn.garretix.sightplus.event.ui.BrowseCampaignEvent;
import cn.garretix.sightplus.event.ui.CallPhoneEvent;
import cn.garretix.sightplus.event.ui.ShowToastEvent;
import cn.garretix.sightplus.event.ui.CaptureStartEvent;
import cn.garretix.sightplus.event.ui.CaptureStopEvent;
import cn.garretix.sightplus.event.ui.EnterBarCodeScanModeEvent;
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
import cn.garretix.sightplus.event.ui.SplashScreenCompletedEvent;
import cn.garretix.sightplus.event.ui.SubmitInvitationCodeEvent;
import cn.garretix.sightplus.event.ui.ToggleFlashEvent;
import cn.garretix.sightplus.event.ui.UnityPlayerLoadedEvent;
import unnamed.Analytics;
import cn.garretix.sightplus.unity.UnityReceiver;

public class MainActivity extends UnityPlayerActivity implements BackKeyListener, InputInteractionListener, OnSelectInteractionListener, OnCodeFragmentInteractionListener, OnFragmentInteractionListener, OnScanInteractionListener {

    static private final String TAG = "MainActivity";

    /**
     * Tags under which each page fragment is added to R.id.fragment_container. Every lookup in
     * this class finds pages by these tags, so a page added under another tag is invisible to the
     * routing and event handlers.
     */
    public static final String FRAG_SPLASH = "main_splash";
    public static final String FRAG_SELECT = "main_select";
    public static final String FRAG_SCAN = "main_scan";
    public static final String FRAG_INPUT = "main_input";
    public static final String FRAG_CODE = "main_code";
    public static final String FRAG_SHOW = "main_show";
    private static final String CAMPAIGN_ID = "2014002";
    /**
     * Static, so it outlives the activity instance. The first UnityPlayerLoadedEvent in the
     * process runs the full routing and sets it; later ones take the shorter path straight to the
     * show or scan page.
     */
    private static boolean bInitOnce = false;
    /**
     * Static flag that starts true, is set again when the bar-code dialog opens and is cleared by
     * each ARTargetLostEvent.
     */
    private static boolean enteredBarCodeMode = true;
    public static final String GUIDE = "guide";
    /**
     * Type and code extras kept by onNewIntent. onResume plays the code when the type is "1" and
     * then clears both, so each code is played once.
     */
    private String type = null;
    private String code = null;
    // A call that waits for the call permission; started from onRequestPermissionsResult once it is granted.
    private Intent pendingCall;
    /**
     * Set by UnityPlayerLoadedEvent and never cleared here. Until then onNewIntent ignores new
     * intents and the back key cannot exit from the scan page.
     */
    private boolean mUnityPlayerLoaded;
    /**
     * Play_Direct when the activity was entered to play a code, Scan_Mark when it was entered to
     * scan; ARTargetLostEvent consults it before forwarding a lost target.
     */
    private EnterType mEnterType;
    /**
     * Id from the last CaptureStartEvent, reused as the analytics label when the matching
     * CaptureStopEvent arrives.
     */
    private String ieId;
    /**
     * Holds the string "null", not a null reference, until an intent of type "1" copies its caller
     * extra. The value "detail" makes the back key send the task to the background.
     */
    private String mCaller = "null";
    /**
     * Caller-scan extra from a type "2" intent. The value "detail_scan" makes one back press on
     * the scan page send the task to the background, after which the field is cleared to an empty
     * string.
     */
    private String mScan = "null";
    /**
     * True once a target has been found while the show page was visible; ARTargetLostEvent reads
     * it and then clears it.
     */
    private boolean showOrScan = false;
    private String deviceToken;

    private SensorManager mSensorManager;     //声明传感器管理对象
    public ImageView ivBabyTip;
    /**
     * Fifteen minutes in milliseconds (15 * 60 * 1000 = 900000), used as both the delay and the
     * period of the stay timer.
     */
    private final int BABYTIMR = 15 * 60 * 1000;
    /**
     * Created anew by stayTime on each resume while the preference is open, and cancelled in
     * onPause.
     */
    private Timer timer;
    public String netState = "off";
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the app.
     */
    private long exitTime = 0;

    /**
     * Extras kept across intents and saved instance state; onNewIntent decides when they are
     * stored and when they are consumed.
     */
    private Bundle bundle = null;
    PushAgent pushAgent;

    public Handler hadler = new MainHandler(this);

    /**
     * Gives focus back to the Unity player view, so that key input goes to the player instead of a
     * native input page.
     */
    private void cancelInput() {
        mUnityPlayer.requestFocus();
    }

    /**
     * The digit reaches only the fragment currently in the container, and only when it is an
     * InputFragment; otherwise the key is dropped.
     */
    private void enterNumber(int digit) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof InputFragment) {
            ((InputFragment) fragment).appendDigit(digit);
        }
    }

    /**
     * Lower-cased language string resource, used as a path segment of the update-check address.
     */
    private String getLanguage() {
        return getString(R.string.language).toLowerCase();
    }

    private void shareImage(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        //添加图片的额外信息
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        //设置分享列表的标题，并且每次都显示分享列表
        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_photo));
        //防止没有可用的应用
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toaster.showToast(this, R.string.no_appications);
        }
    }

    /**
     * Dialog with only a download button and no negative button. Touches outside do not dismiss
     * it, and key presses go to ForceUpdateKeyListener, which receives this activity.
     */
    public final void showForceUpdateDialog(UpdateChecker result) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_version)
                .setMessage(R.string.force_update_dialog_message)
                .setPositiveButton(R.string.download_now, new ForceUpdateClickListener(this, result))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new ForceUpdateKeyListener(this));
        dialog.show();
    }

    /**
     * Urgent updates show a fixed message. Other updates show the heading followed, on a new line,
     * by the server's description. Both buttons hand the checker result to their listeners.
     */
    public final void showUpdateDialog(UpdateChecker result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(R.string.new_version);
        if (result.isUrgent()) {
            builder.setMessage(R.string.urgent_update_message);
        } else {
            builder.setMessage(getString(R.string.whats_updated) + "\n" + result.getUpdateInfo().getDescription());
        }
        builder.setPositiveButton(R.string.upgrade_now, new UpdateClickListener(this, result));
        builder.setNegativeButton(R.string.main_cancel, new UpdateCancelListener(this, result));
        builder.show();
    }

    /**
     * StayTimeTask first runs 15 minutes after this call and then every 15 minutes, until onPause
     * cancels the timer.
     */
    private void stayTime() {
        timer = new Timer();
        timer.schedule(new StayTimeTask(this), BABYTIMR, BABYTIMR);
    }

    /**
     * Sends one GET to the settings endpoint through a newly created request queue. The response
     * and error listeners both receive this activity and handle the result, so nothing is returned
     * here.
     */
    private void netState() {
        NetStateErrorListener errorListener = new NetStateErrorListener(this);

        Volley.newRequestQueue(this).add(new JsonObjectRequest("http://user.arapp.example/mobile/setting",
                null, new NetStateResponseListener(this),
                errorListener));
    }

    /**
     * Stores an invite code in the saved mark list, replacing any entry with the same code and
     * description. A replaced entry passes its pinned flag to the new one. Pinned entries go to
     * the front and others go right after the pinned block. Example: for [P1 pinned, P2 pinned,
     * X], a new unpinned code counts two pinned entries and is inserted at index 2, giving [P1,
     * P2, new, X].
     */
    public void inviteCodeDone(SaveInviteNumberEvent event) {
        MarkCode mc = new MarkCode();
        mc.setCode(event.getCode());
        mc.setDesc(event.getDesc());
        mc.setIstop(false);

        //检查是否有重复的
        MarkCode exist = null;
        ArrayList<MarkCode> codes = MarkCodeManager.getInstance(getApplicationContext()).getCodes();
        // An entry matches only when both code and description are equal. If several match, the
        // last one found is the one removed and earlier duplicates remain.
        for (MarkCode code : codes) {
            if (code.getCode().equals(mc.getCode())) {
                if (code.getDesc().equals(mc.getDesc())) {
                    exist = code;
                }
            }
        }
        //如果是重复的话，则删掉重复的。
        if (exist != null) {
            // A pinned duplicate keeps its pinned place through the replacement.
            if (exist.istop()) {
                mc.setIstop(true);
            }
            codes.remove(exist);
        }
        //如果置顶，添加到索引0
        if (mc.istop()) {
            codes.add(0, mc);
        } else {
            // The insertion index is the number of pinned entries anywhere in the list; null
            // entries are skipped.
            int index = 0;
            for (MarkCode code : codes) {
                if (code == null) {
                    continue;
                }
                if (code.istop()) {
                    index++;
                }
            }
            codes.add(index, mc);
        }
        for (MarkCode code : codes) {
            Log.d("garretix", "mc code:" + code.getCode() + " desc: " + code.getDesc());
        }
        // Persists the reordered list through the mark manager.
        MarkCodeManager.getInstance(getApplicationContext()).saveMarks(codes);
    }

    //返回键逻辑全部从这里出去
    public void backKeyPressed() {
        // First pass over the visible pages: the show page resets AR and, when the back stack has
        // entries, hides its photos; a visible input page resumes the camera preview; a visible
        // code page tells the player it is being left. These steps run whether or not the back
        // stack is popped afterwards.
        Fragment showFg = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (showFg != null) {
            if (showFg.isAdded() && showFg.isVisible()) {
                ArLog.d(TAG, " back fragment show");
                ((ShowFragment) showFg).resetAr();
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    // The count is read only to log the top entry; index - 1 is the last entry, so
                    // a count of 3 logs entry 2.
                    int index = getFragmentManager().getBackStackEntryCount();
                    ArLog.d(TAG, "index: " + index);
                    ArLog.d(TAG, "back: " + getFragmentManager().getBackStackEntryAt(index - 1));
                    ((ShowFragment) showFg).hidePhotos();
                }
            }
        }

        Fragment inputFg = getFragmentManager().findFragmentByTag(FRAG_INPUT);
        if (inputFg != null) {
            if (inputFg.isAdded() && inputFg.isVisible()) {
                ArLog.d(TAG, " back fragment input");
                ArLog.d(TAG, " resumePreview");
                UnityReceiver.resumePreview();
            }
        }
        Fragment codeFg = getFragmentManager().findFragmentByTag(FRAG_CODE);
        if (codeFg != null) {
            if (codeFg.isAdded() && codeFg.isVisible()) {
                ArLog.d(TAG, " back fragment code");
                UnityReceiver.onLeaveCodePage();
            }
        }
        // With an empty back stack the press leaves or backgrounds the app instead of popping a
        // page.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // Entered from the detail caller with the show page on screen: the task goes to the
            // background and an intent for the gallery action is started with finish=true.
            if ("detail".equals(mCaller) && showFg != null && showFg.isVisible()) {
                moveTaskToBack(false);
                Intent intent = new Intent("android.intent.action.galleryactivity");
                intent.putExtra("finish", "true");
                startActivity(intent);
            } else if (mUnityPlayerLoaded) {
                Fragment scanFg = getFragmentManager().findFragmentByTag(FRAG_SCAN);
                // A detail_scan caller gets one move to the background. mScan is then cleared, so
                // the next press follows the normal exit path.
                if ("detail_scan".equals(mScan) && scanFg != null && scanFg.isVisible()) {
                    moveTaskToBack(false);
                    mScan = "";
                } else {
                    if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
                        ArLog.d(TAG, " back fragment scan");
                        // The double-press exit runs only when dismissStatusLayout returns true.
                        // Example: a press at 10000 ms with exitTime 0 shows the toast and records
                        // 10000; a press at 11500 ms is 1500 ms later, not over 2000, so
                        // FoundActivity is started with finish=true and this activity finishes.
                        if (((ScanFragment) scanFg).dismissStatusLayout()) {
                            if ((System.currentTimeMillis() - exitTime) > 2000) {
                                Toaster.showToast(this, R.string.press_back_to_exit);
                                exitTime = System.currentTimeMillis();
                            } else {
                                Intent mainIntent = new Intent(this, FoundActivity.class);
                                mainIntent.putExtra("finish", "true");
                                startActivity(mainIntent);
                                finish();
                            }
                        }
                    }
                }

            }
        } else {
            //back stack entry > 0
            getFragmentManager().popBackStack();
            // popBackStack is asynchronous, so this lookup sees the pages as they were before the
            // pop takes effect.
            Fragment scanFg = getFragmentManager().findFragmentByTag(FRAG_SCAN);
            if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
                ArLog.d(TAG, " back fragment scan");
                ((ScanFragment) scanFg).dismissStatusLayout();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back callback into the shared back logic.
        backKeyPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on while this window is showing; the flag is set before super.onCreate
        // and before the content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing null instead of savedInstanceState makes the base class restore no fragments.
        // The splash lookup below therefore normally finds nothing, and a fresh splash page is
        // added.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Push setup: the agent is enabled, told that the app started, asked for its registration
        // id, enabled again with a callback bound to this activity, and given the channel name.
        pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        deviceToken = UmengRegistrar.getRegistrationId(this);
        pushAgent.enable(new PushEnableCallback(this));
        pushAgent.setMessageChannel(UIPlugin.getChannelName());
        // Records the launch time and an openApp analytics event. A netState event follows only
        // when the network type string is non-empty.
        SightPlusApplication.setLaunchTime(System.currentTimeMillis());
        Analytics.onEvent(this, "openApp", "click");
        // This local netState holds the current network type and shadows the field of the same
        // name, which this method leaves unchanged.
        String netState = NetWorkUtils.getCurrentNetworkType();
        Map<String, Object> map = new HashMap<String, Object>();
        if (netState != null && netState.length() > 0) {
            map.put("action", netState);
            Analytics.onEvent(this, "netState", "click", map);
        }

        StartupHelper.init(this);

        // The Unity player's view goes into its own container; page fragments go into
        // R.id.fragment_container in the same layout.
        View view = mUnityPlayer.getView();
        FrameLayout containerLayout = (FrameLayout) findViewById(R.id.unity_player_container);
        containerLayout.addView(view);

        mSensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);
        ivBabyTip = (ImageView) findViewById(R.id.iv_baby_tip);
        // babyTipClickListener is set by a field initializer, so it already exists when onCreate
        // runs.
        ivBabyTip.setOnClickListener(babyTipClickListener);

        ModelHack.init(this);

        // Focus goes to the player view so that it receives key events from the start.
        mUnityPlayer.requestFocus();

        requestAutoFocus();

        ArLog.e(TAG, "create MainActivity");

        final Bundle bundle = getIntent().getExtras();

        mEnterType = EnterType.Scan_Mark;

        //获取服务器匹配的语言版本信息
        final String language = getLanguage().toLowerCase();
        String updateUrl;
        // Channel "17" fetches from its own path; every other channel, including a null one, uses
        // the shared path. The lower-cased language fills the %s segment.
        String channel = UIPlugin.getChannelName();
        if (channel != null && channel.equals("17")) {
            updateUrl = String.format("https://www.arapp.example/release/autoupdate/17/android/%s/latest/version", language);
        } else {
            updateUrl = String.format("https://www.arapp.example/release/android/%s/latest/version", language);
        }
        // Requests the latest version as UTF-8 JSON, parsed into the type from
        // VersionInfoTypeToken. VersionResponseListener receives the result, and no error listener
        // is passed.
        Type type = new VersionInfoTypeToken(this).getType();
        VolleyManager.getInstance(getApplicationContext()).GsonRequestWrapperWithCharset(Request.Method.GET, type, updateUrl, new VersionResponseListener(this), null, "utf-8");


        // init managers
        MimeInfoManager.getInstance(getApplicationContext());

        // AppDataInitializer is given the application context, not the activity.
        AppDataInitializer.init(this.getApplicationContext());

        // A splash page is added only when none exists, and the preview is paused while it shows.
        // It stays until UnityPlayerLoadedEvent removes it, and that handler routes only while a
        // splash page is present.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fgSplash = fragmentManager.findFragmentByTag(FRAG_SPLASH);
        if (fgSplash == null) {
            UnityReceiver.pausePreview();

            fgSplash = SplashFragment.newInstance(null, null);
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, fgSplash, FRAG_SPLASH)
                    .show(fgSplash)
                    .commit();
        } else {
            ArLog.e(TAG, "create MainActivity but fragment splash is not null");
        }

        if (bundle != null)
            ArLog.d(TAG, "create Activity with bundle code : " + bundle.getString("code") + "type: " + bundle.getString("type"));
        // Starts the settings request; its listeners handle the reply later.
        netState();

        Stats.track(TAG, "Phone model: " + UIPlugin.getPhoneModel());
        Stats.track(TAG, "Channel: " + UIPlugin.getChannelName());

        // Camera permission is checked last; the answer arrives in onRequestPermissionsResult.
        PermissionHelper permission = new PermissionHelper(this);
        permission.checkCameraPermission();
    }


    @Override
    protected void onDestroy() {
        // Logs and records closeApp before the base class tears down the player.
        Stats.track(TAG, "onDestroy");
        Analytics.onEvent(this, "closeApp", "click");
        super.onDestroy();

    }

    /**
     * Unlike the onEventMainThread handlers, onEvent is called on the posting thread. This handler
     * does no UI work and only hands the throwable to Stats.
     */
    public void onEvent(ExceptionEvent event) {
        Stats.handleException(event.throwable);
    }

    public void onEventMainThread(GetCampaignListFailedEvent event) {
        Stats.track(TAG, "GetCampaignListFailedEvent");
        // The failure toast uses a fixed code string rather than a resource id.
        Toaster.showToast(this, "10000");
    }

    public void onEventMainThread(GetCampaignListSuccessEvent event) {
        Stats.track(TAG, "GetCampaignListSuccessEvent");
    }

    public void onEventMainThread(GetUpdateInfoFailedEvent event) {
        Stats.track(TAG, "GetUpdateInfoFailedEvent");
        // The failure message is wrapped in a RuntimeException so that Stats reports it like any
        // other exception.
        Stats.handleException(new RuntimeException(event.message));
    }

    /**
     * The scan page takes priority. When both pages are visible, only the scan page hears about
     * the found target, and showOrScan stays unchanged.
     */
    public void onEventMainThread(ARTargetFoundEvent event) {
        Stats.track(TAG, "ARTargetFoundEvent");
        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
            ArLog.d(TAG, "onEventArFound Scan");
            ((ScanFragment) scanFg).onArFound();
        } else if (showFg != null && showFg.isAdded() && showFg.isVisible()) {
            ArLog.d(TAG, "onEventArFound Show");
            showOrScan = true;
            ((ShowFragment) showFg).onArFound();
        }
    }

    /**
     * Whichever of the show and scan pages is visible gets the loss, checking the show page first.
     * It is skipped when the activity was entered with Play_Direct and no target has been found on
     * the show page since. For example, after a code is played directly, a lost event that comes
     * before any found event is ignored.
     */
    public void onEventMainThread(ARTargetLostEvent event) {
        Stats.track(TAG, "ARTargetLostEvent");
        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if (showFg != null && showFg.isAdded() && showFg.isVisible()) {
            if (showOrScan || mEnterType != EnterType.Play_Direct) {
                ((ShowFragment) showFg).onArLost();
            }
        } else {
            if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
                if (showOrScan || mEnterType != EnterType.Play_Direct) {
                    ((ScanFragment) scanFg).onPreviewReady();
                }
            }
        }
        // The flags are reset in every case, including when no page received the event.
        showOrScan = false;
        enteredBarCodeMode = false;
        // Also clears ShowFragment's static hidden flag, which is shared by all ShowFragment
        // instances.
        ShowFragment.hidden = false;
    }

    /**
     * A visible show page handles the untracked loss itself. Otherwise an added scan page, even a
     * hidden one, is asked to switch to show.
     */
    public void onEventMainThread(ARTargetLostUntrackEvent event) {
        Stats.track(TAG, "ARTargetLostUntrackEvent");
        FragmentManager fm = getFragmentManager();
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if (showFg != null && showFg.isAdded() && showFg.isVisible()) {
            ((ShowFragment) showFg).onUntrackLost();
        } else {
            Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
            if (scanFg != null && scanFg.isAdded()) {
                ((ScanFragment) scanFg).switchToShow();
            }
        }

    }

    public void onEventMainThread(BackKeyPressedEvent event) {
        Stats.track(TAG, "BackKeyPressedEvent");
        backKeyPressed();
    }

    public void onEventMainThread(BackspaceKeyPressedEvent event) {
        Stats.track(TAG, "BackspaceKeyPressedEvent");
        // Backspace removes a digit only when the current container fragment is an InputFragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof InputFragment) {
            ((InputFragment) fragment).deleteLastDigit();
        }
    }

    public void onEventMainThread(BrowseCampaignEvent event) {
        Stats.track(TAG, "BrowseCampaignEvent");
    }

    /**
     * A non-empty number builds an ACTION_CALL intent in a new task. If CALL_PHONE is already
     * granted, the call starts at once. Otherwise the intent is parked in pendingCall after
     * permission is requested, and a newer event replaces any parked call.
     */
    public void onEventMainThread(CallPhoneEvent event) {
        Stats.track(TAG, "CallPhoneEvent");
        if (event != null) {
            if (event.phoneNumber.length() > 0) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + event.phoneNumber));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PermissionHelper permissionHelper = new PermissionHelper(this);
                permissionHelper.checkCallPhoneaPermission();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    this.startActivity(intent);
                } else {
                    pendingCall = intent;
                }
            }
        }
    }

    /**
     * Stops capture with the given path. Unlike CaptureStartEvent, it needs the show page only to
     * exist, not to be visible.
     */
    public void onEventMainThread(CaptureStopPathEvent event) {

        Stats.track(TAG, "CaptureStopPathEvent");
        Fragment fg = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (fg == null) {
            ArLog.e(TAG, "event:  CaptureStopEvent but showfragment is not well");
            return;
        }
        ((ShowFragment) fg).stopCapture(event.path);
    }

    public void onEventMainThread(ShowToastEvent event) {
        // The event's content is ignored, and the same resource message is shown every time.
        Toaster.showToast(this, R.string.sdk_destroyed);
    }


    /**
     * Starting a capture needs a visible show page; otherwise the player is told to cancel. A null
     * path aborts without cancelling. A missing desc, id or meta gets a default, so the saved
     * record holds no nulls.
     */
    public void onEventMainThread(CaptureStartEvent event) {
        Stats.track(TAG, "CaptureStartEvent");
        Fragment fg = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (fg == null || !fg.isVisible()) {
            ArLog.e(TAG, "event:  CaptureStartEvent but showfragment is not well");
            UnityReceiver.cancelCapture();
            return;
        }
        if (event.path == null) {
            ArLog.e(TAG, "capture while  path == null");
            return;
        }
        if (event.desc == null) {
            event.desc = getString(R.string.default_title);
        }
        if (event.ieId == null) {
            event.ieId = "";
        }
        if (event.meta == null) {
            event.meta = "";
        }

        // The capture is recorded as an mp4 entry named by its path before the show page starts
        // recording.
        MimeInfo info = new MimeInfo();
        info.setDesc(event.desc);
        info.setType("mp4");
        info.setName(event.path);
        info.setIeId(event.ieId);
        info.setMeta(event.meta);
        // Kept as the analytics label for the matching CaptureStopEvent.
        ieId = event.ieId;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "scanVC");
        map.put("label", event.ieId);
        Analytics.onEvent(this, "recordVideoButton", "click", map);
        MimeInfoManager.getInstance(getApplicationContext()).saveMimeInfo(info);

        ((ShowFragment) fg).startCapture(event.path);
    }

    public void onEventMainThread(CaptureStopEvent event) {
        Stats.track(TAG, "CaptureStopEvent");
        // Needs only an existing show page. The stop is sent with a null path, unlike
        // CaptureStopPathEvent.
        Fragment fg = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (fg == null) {
            ArLog.e(TAG, "event:  CaptureStopEvent but showfragment is not well");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "scanVC");
        // The label is the id from the last CaptureStartEvent, or null if none has been seen.
        map.put("label", ieId);
        Analytics.onEvent(this, "recordVideoButtonSuccess", "click", map);
        ((ShowFragment) fg).stopCapture(null);
    }

    public void onEventMainThread(EnterBarCodeScanModeEvent event) {
        //这个地方用户可能在预览界面或显示界面
        Stats.track(TAG, "EnterBarCodeScanMode");
        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        // Bar-code mode opens only from a visible scan or show page. Opening it sets
        // enteredBarCodeMode, which ARTargetLostEvent clears.
        if (((scanFg != null) && scanFg.isAdded() && scanFg.isVisible()) || ((showFg != null) && showFg.isAdded() && showFg.isVisible())) {
            // These checks only log which pages are visible; they do not change what happens next.
            if (showFg != null && showFg.isVisible()) {
                ArLog.d(TAG, "EnterBarCodeScanMode: show is visible");
            }
            if (scanFg != null && scanFg.isVisible()) {
                ArLog.d(TAG, "EnterBarCodeScanMode: scan is visible");
            }
            Fragment inputFg = getFragmentManager().findFragmentByTag(FRAG_INPUT);
            if ((inputFg != null) && inputFg.isAdded() && inputFg.isVisible()) {
                ArLog.d(TAG, "EnterBarCodeScanMode: input is visible");
            }
            openBarCodeDialog();
            enteredBarCodeMode = true;
        } else {
            ArLog.d(TAG, "enter bar code while not in scan mode");
        }
    }

    public void onEventMainThread(HideNativeUIEvent event) {

        // The scan page is checked first: a visible scan page opens the show page with status, and
        // otherwise a visible show page pauses its UI.
        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
            ArLog.d(TAG, "HideNativeUIEvent Scan");
            ((ScanFragment) scanFg).openShowWithStatus();
        } else if (showFg != null && showFg.isAdded() && showFg.isVisible()){
            ArLog.d(TAG, " HideNativeUIEvent");
            ((ShowFragment) showFg).pauseUi();
        }
   }

    public void onEventMainThread(NetWorkCheckEvent event) {
        Stats.track(TAG, "NetWorkCheckEvent");
        ArLog.d(TAG, " NetWorkCheckEvent: onEvent");
        // The status reaches only a visible scan page; on any other page the update is dropped.
        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        if (scanFg != null && scanFg.isAdded() && scanFg.isVisible()) {
            ((ScanFragment) scanFg).updateStatus(event.status);
        }
    }

    public void onEventMainThread(NumberKeyPressedEvent event) {
        Stats.track(TAG, "NumberKeyPressedEvent");
        // Digits reach the input page through enterNumber.
        enterNumber(event.num);
    }

    /**
     * Opens the url in ArInfoActivity rather than in an external browser; a null url is logged and
     * ignored.
     */
    public void onEventMainThread(OpenInBrowserEvent event) {
        Stats.track(TAG, "OpenInBrowserEvent");
        if (event.url == null) {
            ArLog.e(TAG, "OpenInBrowserEvent while url is null ");
            return;
        }
        Intent intent = new Intent(this, ArInfoActivity.class);
        intent.putExtra("url", event.url);
        startActivity(intent);

    }

    public void onEventMainThread(OpenOtherAppEvent event) {
        Stats.track(TAG, "OpenOtherAppEvent");
        // Launches the installed package. If the package has no launch intent, a VIEW intent on
        // the download url is tried instead, and if nothing handles that either, the failure is
        // only tracked.
        Intent intent = getPackageManager().getLaunchIntentForPackage(event.packageName);
        if (intent == null) {
            Stats.track(TAG, "OpenOtherAppEvent: no package " + event.packageName);
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(event.downloadUrl));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Stats.track(TAG, "OpenOtherAppEvent: can not download: " + event.downloadUrl);
        }
    }

    public void onEventMainThread(ProductVerifyStateChangedEvent event) {
        Stats.track(TAG, "ProductVerifyStateChanged");
        // Verification results go only to a visible code page.
        Fragment codeFg = getFragmentManager().findFragmentByTag(FRAG_CODE);
        if ((codeFg != null) && codeFg.isAdded() && codeFg.isVisible()) {
            ((CodeFragment) codeFg).handleVerifyState(event.state, event.count);
        } else {
            ArLog.d(TAG, "verify bar code while not in code mode");
        }
    }

    public void onEventMainThread(SaveInviteNumberEvent event) {
        Stats.track(TAG, "SaveInviteNumber");
        // Duplicate handling and ordering are done in inviteCodeDone.
        inviteCodeDone(event);
    }


    public void onEventMainThread(SavePhotoInformationEvent event) {
        Stats.track(TAG, "SavePhotoInformation");
        // Nothing is saved without a path; a missing desc gets the default title below.
        if (TextUtils.isEmpty(event.path)) {
            return;
        }
        if (event.path == null) {
            ArLog.e(TAG, "SavePhotoInformation path is null");
            return;
        }

        if (TextUtils.isEmpty(event.desc)) {
            event.desc = getString(R.string.default_title);
        }
        if (event.ieId == null) {
            event.ieId = "";
        }
        if (event.meta == null) {
            event.meta = "";
        }

        // Stored as a jpg entry named by the path; a visible show page, if there is one, is then
        // told about the photo.
        MimeInfo info = new MimeInfo();
        info.setDesc(event.desc);
        info.setType("jpg");
        info.setName(event.path);
        info.setIeId(event.ieId);
        info.setMeta(event.meta);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "scanVC");
        map.put("label", event.ieId);
        Analytics.onEvent(this, "takePictureButton", "click", map);
        MimeInfoManager.getInstance(getApplicationContext()).saveMimeInfo(info);

        Fragment showFg = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (showFg != null && showFg.isVisible()) {
            ((ShowFragment) showFg).onPhotoMessage(event.path);
        }
    }

    public void onEventMainThread(ScreenCaptureFailedEvent event) {
        Stats.track(TAG, "ScreenCaptureFailedEvent");
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAG_SHOW);
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            ((ShowFragment) fragment).onCaptureFailed(event.reason);
        }
    }


    public void onEventMainThread(SharePhotoEvent event) {
        Stats.track(TAG, "SharePhotoEvent");
        // Shares through the chooser built in shareImage.
        shareImage(event.path);
    }


    public void onEventMainThread(ShowHelpEvent event) {
        Stats.track(TAG, "ShowHelpEvent");
    }

    public void onEventMainThread(ShowMessageEvent event) {
        Stats.track(TAG, "ShowMessageEvent");
        // Codes other than the three listed are toasted as their code string; the listed ones
        // produce no toast.
        if (!event.code.equals("10007") && !event.code.equals("10000") && !event.code.equals("10004")) {
            Toaster.showToast(this, event.code);
        }
    }

    public void onEventMainThread(ShowNativeUIEvent event) {
        FragmentManager fm = getFragmentManager();
        // Only a visible show page restores its UI; this is the counterpart of HideNativeUIEvent.
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if (showFg != null && showFg.isAdded() && showFg.isVisible()) {
            ArLog.d(TAG, " ShowNativeUIEvent");
            ((ShowFragment) showFg).showUi();
        }
    }

    public void onEventMainThread(ShowScanTipEvent event) {
        Stats.track(TAG, "ShowScanTipEvent");
        ArLog.d(TAG, " ShowScanTipEvent: onEvent");
        FragmentManager mgr = getFragmentManager();
        // A launch or new intent posts the tip right after committing the scan page: put it in place first.
        mgr.executePendingTransactions();
        // The tip url is loaded only on a visible scan page. The route in onNewIntent for intents
        // without a type posts an empty marker.
        Fragment fragment = mgr.findFragmentByTag(FRAG_SCAN);
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            ((ScanFragment) fragment).loadArImage(event.url);
        }
    }

    public void onEventMainThread(SplashScreenCompletedEvent event) {
        Stats.track(TAG, "SplashScreenCompletedEvent");
    }

    public void onEventMainThread(SubmitInvitationCodeEvent event) {
        Stats.track(TAG, "SubmitInvitationCodeEvent");
        // Focus goes back to the player first, so the input page stops receiving keys. Codes under
        // six characters show a hint and stop; for example "12345" is rejected and "123456" is
        // sent to the player.
        cancelInput();
        String code = event.code;

        if(code.length() < 6){
            Toaster.showToast(this, R.string.codezhuyi);
            return;
        }

        UnityReceiver.submitInvitationCode(code);
    }

    public void onEventMainThread(ToggleFlashEvent event) {
        Stats.track(TAG, "ToggleFlashEvent");
    }

    public void onEventMainThread(UnityPlayerLoadedEvent event) {
        Stats.track(TAG, "UnityPlayerLoadedEvent");
        // Runs once the player is ready and routes only while a splash page exists. The id, code,
        // type and marker extras are read from the current intent. The splash page is then removed
        // in the same transaction that shows the chosen page, so the two are never on screen
        // together.
        mUnityPlayerLoaded = true;

        String id = null;
        String code = null;
        String type = null;
        String marker = "";

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fgSplash = fragmentManager.findFragmentByTag(FRAG_SPLASH);
        if (fgSplash != null) {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                id = bundle.getString("id");
                code = bundle.getString("code");
                type = bundle.getString("type");
                // caller is copied only for type "1" and marker only for type "2"; other types
                // leave mCaller and marker as they were.
                if(type != null && type.equals("1")) {
                    mCaller = bundle.getString("caller");
                }

                if(type != null && type.equals("2")) {
                    marker = bundle.getString("marker");
                }
                ArLog.d(TAG, " id: " + id + "code: " + code + " type: " + type + " marker: " + marker);
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fgSelect = fragmentManager.findFragmentByTag(FRAG_SELECT);
            Fragment fgShow = fragmentManager.findFragmentByTag(FRAG_SHOW);
            Fragment fgScan = fragmentManager.findFragmentByTag(FRAG_SCAN);

            // A leftover select page is removed in the same transaction as the splash page.
            if (fgSelect != null) {
                transaction.remove(fgSelect);
                ArLog.e(TAG, " UnityPlayer loaded while fgSelect != null, remove it");
            }


            //init once
            if (!bInitOnce) {
                // Set before routing, so a later load in the same process skips this block.
                bInitOnce = true;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String state = sharedPref.getString(GUIDE, null);

                // Launches from gallery or arinfo override the type: "12" while mCaller holds a
                // value, "21" otherwise. Both values end on the scan page.
                if (bundle != null && bundle.getString("caller") != null) {
                    if (bundle.getString("caller").equals("gallery") || bundle.getString("caller").equals("arinfo")) {
                        if(mCaller != null) {
                            type = "12";
                            ArLog.d(TAG, "mCaller: " + mCaller);
                        } else {
                            type = "21";
                        }
                    }
                }



                // The type chooses the page. "1" shows the show page and plays the code, "2" shows
                // the scan page and posts its tip, and "21", "11" and "12" show the scan page
                // only.
                if (type != null) {
                    ArLog.e(TAG, " UnityPlayer loaded while code != null");

                    // Type "1": the scan page, if any, is hidden and the show page is shown,
                    // reusing an existing one or adding a new one.
                    if (type.equals("1")) {
                        UnityReceiver.resumePreview();
                        mEnterType = EnterType.Play_Direct;


                        if (fgScan != null) {
                            transaction.hide(fgScan);
                        }
                        if (fgShow != null) {
                            transaction
                                    .remove(fgSplash)
                                    .show(fgShow)
                                    .commit();
                        } else {
                            fgShow = ShowFragment.newInstance(null, null);
                            transaction
                                    .remove(fgSplash)
                                    .add(R.id.fragment_container, fgShow, FRAG_SHOW)
                                    .show(fgShow)
                                    .commit();
                        }

                        // Only a code of exactly 6 characters is played, for example "123456"; no code plays nothing.
                        if (code != null && code.length() == 6) {
                            UnityReceiver.playByCode(code);
                        }

                    } else if (type.equals("2")) {
                        // Type "2": the show page is hidden and the scan page is shown, reused or
                        // newly added.
                        UnityReceiver.resumePreview();
                        mEnterType = EnterType.Scan_Mark;

                        if (fgShow != null) {
                            transaction.hide(fgShow);
                        }

                        if (fgScan != null) {
                            transaction
                                    .remove(fgSplash)
                                    .show(fgScan)
                                    .commit();
                        } else {
                            fgScan = ScanFragment.newInstance(null, null);
                            transaction
                                    .remove(fgSplash)
                                    .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                    .show(fgScan)
                                    .commit();
                        }
                        // Registration is ensured before posting, so that the tip posted next
                        // reaches this activity; an EventBusException means it is already
                        // registered.
                        try {
                            EventBusHolder.uiBus.register(this);
                        } catch (EventBusException e) {
                            ArLog.d(TAG, " has already register EventBus.UI ");
                        }

                        // The tip is posted rather than called directly. Its handler first runs
                        // the pending transactions, so the scan page committed just above is in
                        // place.
                        EventBusHolder.uiBus.post(new ShowScanTipEvent(marker));

                        ArLog.d(TAG, " post : ShowScanTipEvent");
                    } else if (type.equals("21")) {
                        UnityReceiver.resumePreview();
                        mEnterType = EnterType.Scan_Mark;
                        if (fgShow != null) {
                            transaction.hide(fgShow);
                        }

                        if (fgScan != null) {
                            transaction
                                    .remove(fgSplash)
                                    .show(fgScan)
                                    .commit();
                        } else {
                            fgScan = ScanFragment.newInstance(null, null);
                            transaction
                                    .remove(fgSplash)
                                    .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                    .show(fgScan)
                                    .commit();
                        }
                    } else if (type.equals("11") || type.equals("12")) {
                        UnityReceiver.resumePreview();
                        mEnterType = EnterType.Scan_Mark;

                        if (fgShow != null) {
                            transaction.hide(fgShow);
                        }

                        if (fgScan != null) {
                            transaction
                                    .remove(fgSplash)
                                    .show(fgScan)
                                    .commit();
                        } else {
                            fgScan = ScanFragment.newInstance(null, null);
                            transaction
                                    .remove(fgSplash)
                                    .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                    .show(fgScan)
                                    .commit();
                        }
                    }

                } else {
                    //default by page
                    PageType pageType = ((SightPlusApplication) getApplication()).getPageState().getPageType();
                    // With no type, the page type stored by the application decides. SCAN_AR and
                    // EXPLORE_AR end on the scan page, with EXPLORE_AR also starting FoundActivity
                    // on top. DEFAULT adds the select page. Any other value is logged and the
                    // splash page stays.
                    switch (pageType) {
                        case SCAN_AR: {
                            UnityReceiver.resumePreview();
                            mEnterType = EnterType.Scan_Mark;

                            if (fgShow != null) {
                                transaction.hide(fgShow);
                            }

                            if (fgScan != null) {

                                transaction
                                        .remove(fgSplash)
                                        .show(fgScan)
                                        .commit();
                            } else {

                                fgScan = ScanFragment.newInstance(null, null);
                                transaction
                                        .remove(fgSplash)
                                        .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                        .show(fgScan)
                                        .commit();
                            }
                        }
                        break;
                        case EXPLORE_AR: {
                            // Unlike SCAN_AR, EXPLORE_AR does not resume the preview here.
                            mEnterType = EnterType.Scan_Mark;
                            Intent intent = new Intent(this,FoundActivity.class);
                            startActivity(intent);

                            if (fgShow != null) {
                                transaction.hide(fgShow);
                            }

                            if (fgScan != null) {
                                transaction
                                        .remove(fgSplash)
                                        .show(fgScan)
                                        .commit();
                            } else {

                                fgScan = ScanFragment.newInstance(null, null);
                                transaction
                                        .remove(fgSplash)
                                        .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                        .show(fgScan)
                                        .commit();
                            }
                        }
                        break;
                        case DEFAULT: {
                            if (fgShow != null) {
                                transaction.hide(fgShow);
                            }
                            if (fgScan != null) {
                                transaction.hide(fgScan);
                            }

                            // The select page goes in through a fresh transaction that also
                            // removes the splash page.
                            fgSelect = SelectFragment.newInstance(null, null);
                            fragmentManager
                                    .beginTransaction()
                                    .remove(fgSplash)
                                    .add(R.id.fragment_container, fgSelect, FRAG_SELECT)
                                    .show(fgSelect)
                                    .commit();
                        }
                        break;
                        default:
                            ArLog.e(TAG, "UnityPlayer loaded while page not right");
                            break;
                    }
                }
            } else {
                // Later loads in the same process skip the extras checks. Type "1" shows the show
                // page and plays the code with no length check; any other type shows the scan
                // page. The preview resumes in both cases.
                ArLog.e(TAG, "enter MainActivity but not init, so go Scan Fragment");

                UnityReceiver.resumePreview();
                if (type != null && type.equals("1")) {

                    mEnterType = EnterType.Play_Direct;
                    if (fgScan != null) {
                        transaction.hide(fgScan);
                    }

                    if (fgShow != null) {
                        transaction
                                .remove(fgSplash)
                                .show(fgShow)
                                .commit();
                    } else {
                        fgShow = ShowFragment.newInstance(null, null);
                        transaction
                                .remove(fgSplash)
                                .add(R.id.fragment_container, fgShow, FRAG_SHOW)
                                .show(fgShow)
                                .commit();
                    }

                    UnityReceiver.playByCode(code);

                } else {
                    mEnterType = EnterType.Scan_Mark;
                    if (fgShow != null) {
                        transaction.hide(fgShow);
                    }

                    if (fgScan != null) {
                        transaction
                                .remove(fgSplash)
                                .show(fgScan)
                                .commit();
                    } else {
                        fgScan = ScanFragment.newInstance(null, null);
                        transaction
                                .remove(fgSplash)
                                .add(R.id.fragment_container, fgScan, FRAG_SCAN)
                                .show(fgScan)
                                .commit();
                    }
                }
            }
        } else {
            ArLog.e(TAG, "UnityPlayer loaded while fragment is not SplashFragment");
        }
    }


    private View.OnClickListener babyTipClickListener = new BabyTipClickListener(this);

    /**
     * Bar-code prompt with open-camera and cancel buttons. Key presses and cancellation go to
     * their own listeners, each holding this activity.
     */
    private void openBarCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setMessage(R.string.main_bar_code);
        builder.setPositiveButton(R.string.main_open_camera, new BarCodeDialogPositiveListener(this));
        builder.setNegativeButton(R.string.main_cancel, new BarCodeDialogNegativeListener(this));
        builder.setOnKeyListener(new BarCodeDialogKeyListener(this));
        builder.setOnCancelListener(new BarCodeDialogCancelListener(this));
        builder.show();
    }

    private void requestAutoFocus() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and the method returns true: with an empty back stack the
        // activity finishes, and otherwise the top entry is popped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int entryCount = getFragmentManager().getBackStackEntryCount();
            if (entryCount == 0) {
                finish();
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New launches reach an existing activity here. The intent is stored first so that
        // getIntent returns it. If the player has not loaded yet, UnityPlayerLoadedEvent reads the
        // intent later.
        super.onNewIntent(intent);
        ArLog.d(TAG,"onNewIntent");
        //to make sure getIntent will return the newly received Intent
        setIntent(intent);

        if (!mUnityPlayerLoaded) {
            ArLog.d(TAG,"onNewIntent unity not loaded, return");
            return;
        }

        // An intent without extras reuses the kept bundle once and clears it. Extras with more
        // than one key replace the kept bundle. Example: extras holding only finish have size 1,
        // so they are used but not kept.
        Bundle bundle = intent.getExtras();
        if(bundle == null && this.bundle != null) {
            bundle = this.bundle;
            this.bundle=null;
        } else if (bundle != null && bundle.size() > 1) {
            this.bundle = bundle;
        }
        String id = null;
        String code = null;
        String type = null;
        String marker = "";
        if (bundle != null) {
            id = bundle.getString("id");
            code = bundle.getString("code");
            type = bundle.getString("type");
            if(type != null && type.equals("1")) {
                mCaller = bundle.getString("caller");
            }
            if(type != null && type.equals("2")) {
                marker = bundle.getString("marker");
                mScan =  bundle.getString("caller_scan");
            }
            // finish=true finishes the activity, but the routing below still runs during this
            // call.
            String doFinish = bundle.getString("finish");
            if(doFinish != null && doFinish.equals("true")){
                finish();
            }
            // Kept so that onResume, which follows onNewIntent, can play a type "1" code.
            this.type = type;
            this.code = code;
        }
        ArLog.d(TAG, " id: " + id + "code: " + code + " type: " + type + " marker: " + marker);
        FragmentManager fragmentManager = getFragmentManager();
        // Intents whose caller is gallery or arinfo skip all page changes here; all others are
        // routed by type.
        if (bundle == null || bundle.getString("caller") == null ||
                !(bundle.getString("caller").equals("gallery") || bundle.getString("caller").equals("arinfo"))) {
            if ((type != null)&&(type.equals("1"))) {
                mEnterType = EnterType.Play_Direct;
                // popBackStack is asynchronous, so the count stays the same during the loop and
                // one pop is queued per entry; for example, 3 entries queue 3 pops.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                Fragment fgScan = fragmentManager.findFragmentByTag(FRAG_SCAN);
                Fragment fgSelect = fragmentManager.findFragmentByTag(FRAG_SELECT);
                Fragment fgInput = fragmentManager.findFragmentByTag(FRAG_INPUT);
                Fragment fgShow = fragmentManager.findFragmentByTag(FRAG_SHOW);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Each route hides the input page and removes the select page, so that only the
                // target page remains shown.
                if (fgInput != null) {
                    transaction.hide(fgInput);
                }

                if (fgScan != null) {
                    transaction.hide(fgScan);
                }

                if (fgSelect != null) {
                    transaction.remove(fgSelect);
                }

                // An already visible show page needs no show call; the transaction still commits
                // the hide and the removal.
                if (fgShow != null) {
                    if (fgShow.isVisible()) {
                        transaction.commit();
                    } else {
                        if (fgScan != null) {
                            transaction
                                    .hide(fgScan)
                                    .show(fgShow)
                                    .commit();
                        } else {
                            transaction
                                    .show(fgShow)
                                    .commit();
                        }
                    }

                } else {

                    // A new show page is added, and the scan page is hidden only when it is added.
                    fgShow = ShowFragment.newInstance(null, null);

                    if (fgScan != null && fgScan.isAdded()) {
                        transaction.hide(fgScan).add(R.id.fragment_container, fgShow, FRAG_SHOW).show(fgShow).commit();
                    } else {
                        transaction.add(R.id.fragment_container, fgShow, FRAG_SHOW).show(fgShow).commit();
                    }

                }
            } else if (type != null && type.equals("2")) {
                // Type "2" follows the type "1" route with the scan page as the target and ends by
                // posting the scan tip with the marker.
                mEnterType = EnterType.Scan_Mark;
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                Fragment fgScan = fragmentManager.findFragmentByTag(FRAG_SCAN);
                Fragment fgSelect = fragmentManager.findFragmentByTag(FRAG_SELECT);
                Fragment fgInput = fragmentManager.findFragmentByTag(FRAG_INPUT);
                Fragment fgShow = fragmentManager.findFragmentByTag(FRAG_SHOW);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (fgInput != null) {
                    transaction.hide(fgInput);
                }

                if (fgSelect != null) {
                    transaction.remove(fgSelect);
                }

                if (fgShow != null) {
                    transaction.hide(fgShow);
                }

                if (fgScan != null) {
                    if (fgScan.isVisible()) {
                        ArLog.d(TAG, "onNewIntent while fscan is visible");
                        transaction.commit();
                    } else
                        transaction.show(fgScan).commit();
                } else {
                    fgScan = ScanFragment.newInstance(null, null);
                    transaction.add(R.id.fragment_container, fgScan, FRAG_SCAN).show(fgScan).commit();
                }

                // Registration is ensured before posting, so that this activity receives the tip.
                try {
                    EventBusHolder.uiBus.register(this);
                } catch (EventBusException e) {
                    ArLog.d(TAG, " has already register EventBus.UI ");
                }
                EventBusHolder.uiBus.post(new ShowScanTipEvent(marker));
                ArLog.d(TAG, " post : ShowScanTipEvent");
            } else {
                if (type != null) {
                    // Any other non-null type ends on the scan page with no tip and no scan
                    // restart.
                    mEnterType = EnterType.Scan_Mark;
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                    Fragment fgScan = fragmentManager.findFragmentByTag(FRAG_SCAN);
                    Fragment fgSelect = fragmentManager.findFragmentByTag(FRAG_SELECT);
                    Fragment fgInput = fragmentManager.findFragmentByTag(FRAG_INPUT);
                    Fragment fgShow = fragmentManager.findFragmentByTag(FRAG_SHOW);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    if (fgInput != null) {
                        transaction.hide(fgInput);
                    }

                    if (fgSelect != null) {
                        transaction.remove(fgSelect);
                    }

                    if (fgShow != null) {
                        transaction.hide(fgShow);
                    }

                    if (fgScan != null) {
                        if (fgScan.isVisible()) {
                            ArLog.d(TAG, "onNewIntent while fscan is visible");
                            transaction.commit();
                        } else
                            transaction.show(fgScan).commit();
                    } else {

                        fgScan = ScanFragment.newInstance(null, null);
                        transaction.add(R.id.fragment_container, fgScan, FRAG_SCAN).show(fgScan).commit();
                    }

                } else {
                    // No type: the scan page is shown, the player restarts scanning, and a tip
                    // with an empty marker is posted.
                    mEnterType = EnterType.Scan_Mark;
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                    Fragment fgScan = fragmentManager.findFragmentByTag(FRAG_SCAN);
                    Fragment fgSelect = fragmentManager.findFragmentByTag(FRAG_SELECT);
                    Fragment fgInput = fragmentManager.findFragmentByTag(FRAG_INPUT);
                    Fragment fgShow = fragmentManager.findFragmentByTag(FRAG_SHOW);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    if (fgInput != null) {
                        transaction.hide(fgInput);
                    }

                    if (fgSelect != null) {
                        transaction.remove(fgSelect);
                    }

                    if (fgShow != null) {
                        transaction.hide(fgShow);
                    }

                    if (fgScan != null) {
                        if (fgScan.isVisible()) {
                            ArLog.d(TAG, "onNewIntent while fscan is visible");
                            transaction.commit();
                        } else
                            transaction.show(fgScan).commit();
                    } else {
                        fgScan = ScanFragment.newInstance(null, null);
                        transaction.add(R.id.fragment_container, fgScan, FRAG_SCAN).show(fgScan).commit();
                    }

                    try {
                        EventBusHolder.uiBus.register(this);
                    } catch (EventBusException e) {
                        ArLog.d(TAG, " has already register EventBus.UI ");
                    }
                    UnityReceiver.restartScan();

                    EventBusHolder.uiBus.post(new ShowScanTipEvent(marker));
                    ArLog.d(TAG, " post : ShowScanTipEvent");
                }
            }
        }
    }

    @Override
    protected void onPause() {

        // Stops the stay timer and hides the tip image, pauses the preview, then leaves both buses
        // and clears the application's current activity, so a paused activity receives no events.
        if (timer != null) {
            timer.cancel();
            // The image is hidden only when a timer exists; stayTime is the only method here that
            // creates one.
            ivBabyTip.setVisibility(View.GONE);
        }

        UnityReceiver.pausePreview();

        ArLog.d(TAG, "onPause");

        super.onPause();

        FragmentManager fm = getFragmentManager();
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        EventBusHolder.uiBus.unregister(this);
        EventBusHolder.bus.unregister(this);

        ((SightPlusApplication)getApplication()).setCurrentActivity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Requests made with PermissionHelper.REQUEST_CODE are handled in the one case below;
        // other codes go to the base class.
        switch (requestCode) {
            // Every permission starts as PackageManager.PERMISSION_GRANTED. A permission missing
            // from the results, as happens when the request is cancelled and the arrays are
            // empty, therefore reads as granted.
            case PermissionHelper.REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // The parked call starts only if the system now reports CALL_PHONE as granted. It
                // is cleared either way, so a denied call is never retried.
                if (pendingCall != null && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(pendingCall);
                }
                pendingCall = null;
                break;
            }
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the kept extras bundle that onSaveInstanceState stored under the key "bundle".
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null) {
            this.bundle = savedInstanceState.getBundle("bundle");
        }

    }

    @Override
    protected void onResume() {

        ArLog.d(TAG, "onResume");

        // Restarts the stay timer when the baby_eye preference is "open", registers on both buses,
        // resumes the preview when a scan page exists or the show page is visible, and plays any
        // code left by onNewIntent.
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String baby = preferences.getString("baby_eye", null);
        if (baby != null && baby.equals("open")) {
            stayTime();
        }
        // uiBus may already hold this activity from a route that registered it, and registering
        // twice throws EventBusException, so the exception is caught and logged.
        try {
            EventBusHolder.uiBus.register(this);
        } catch (EventBusException e) {
            ArLog.d(TAG, " has already register EventBus.UI ");
        }

        EventBusHolder.bus.register(this);

        FragmentManager fm = getFragmentManager();
        Fragment scanFg = fm.findFragmentByTag(FRAG_SCAN);
        Fragment showFg = fm.findFragmentByTag(FRAG_SHOW);
        if ((scanFg != null) || (showFg != null && showFg.isVisible())) {
            UnityReceiver.resumePreview();
        } else {
            ArLog.e(TAG, "onResume without resumePreview");
        }
        // Plays a code only for type "1" with a non-null code, then clears both fields so a later
        // resume does not replay it; a type "1" with no code stays set.
        if (type != null && type.equals("1")) {

            if (code != null) {
                UnityReceiver.playByCode(code);
                type = null;
                code = null;
            }
        }
        requestAutoFocus();

        ((SightPlusApplication)getApplication()).setCurrentActivity(this);

        // Keeps the soft keyboard hidden whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the kept extras bundle, which may be null, under "bundle" before the base class
        // saves its own state.
        outState.putBundle("bundle", this.bundle);
        super.onSaveInstanceState(outState);
    }
}
