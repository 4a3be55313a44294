/*
 * Application object that starts crash reporting, records itself as the static instance and
 * restores the saved profile at startup. It then serves as process-wide state: static flags for
 * one-time UI hints and camera state, the signed-in user's fields, this run's gallery list and the
 * latest version record. The static getters return null, and the flags their defaults, until
 * onCreate has run. All of these fields reset when the process restarts.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.ResponseModel.AppVersionResponse;
import cn.garretix.sightplus.util.Stats;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import unnamed.PageState;

/**
 * ACRA sends crash reports as JSON by HTTP PUT with basic auth. DIALOG mode asks the user before
 * sending.
 */
@ReportsCrashes(formUri = "https://203.0.113.10:5984/acra-myapp/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.crash_dialog_title,
        resToastText = R.string.crash_toast_text)
public class SightPlusApplication extends Application {
    /**
     * Set in onCreate; getInstance, getApplication and getContext all return this same object.
     */
    private static SightPlusApplication instance;
    private static long launchTime;
    /**
     * Kept across screens for the life of the process only.
     */
    private static String commentDraft;
    private static boolean showedCaptureLayout;
    private static boolean showedCaptureAnimation;
    private static boolean shownGuide;
    /**
     * promptEnabled, promptReady and cameraSuccess start true; the other static flags start false.
     */
    private static boolean promptEnabled = true;
    private static boolean promptReady = true;
    private static boolean cameraSuccess = true;
    private static boolean backCamera;

    public boolean needUpdateByClearCache;
    public boolean hadShowRecTip;
    public String curModelType;

    /**
     * Created once and never replaced, so references taken from user() stay valid after clear()
     * empties it.
     */
    private final User session = new User();
    private final PageState pageState = new PageState();
    // Photos and videos captured in this run, newest last; the gallery pages through them.
    private final ArrayList<String> galleryList = new ArrayList<String>();
    private Activity currentActivity;
    private AppVersionResponse.AppVersionInfo appVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs right after super.onCreate so crashes from here on are reported.
        ACRA.init(this);
        instance = this;
        Stats.track("Application request");
        // Runs after instance is set, so code it reaches can already use getInstance.
        cn.garretix.sightplus.general.utils.ProfileUtil.restore(this);
    }

    public static SightPlusApplication getInstance() {
        return instance;
    }

    public static SightPlusApplication getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void setLaunchTime(long time) {
        launchTime = time;
    }

    public static String getCommentDraft() {
        return commentDraft;
    }

    public static void setCommentDraft(String draft) {
        commentDraft = draft;
    }

    public static boolean isShowedCaptureLayout() {
        return showedCaptureLayout;
    }

    public static void setShowedCaptureLayout(boolean showed) {
        showedCaptureLayout = showed;
    }

    public static boolean isShowedCaptureAnimation() {
        return showedCaptureAnimation;
    }

    public static void setShowedCaptureAnimation(boolean showed) {
        showedCaptureAnimation = showed;
    }

    public static boolean hasShownGuide() {
        return shownGuide;
    }

    public static boolean isPromptEnabled() {
        return promptEnabled;
    }

    public static boolean isPromptReady() {
        return promptReady;
    }

    public static boolean isCameraSuccess() {
        return cameraSuccess;
    }

    public static boolean isBackCamera() {
        return backCamera;
    }

    /** Server language of the build's resources ("en", "chs", "cht"). */
    public String getLanguage() {
        // Lower-cased, so a resource value such as "CHS" becomes "chs".
        return getString(R.string.language).toLowerCase();
    }

    public PageState getPageState() {
        return pageState;
    }

    public ArrayList<String> getGalleryList() {
        // Returns the live list, not a copy; every caller's changes are seen by all later readers.
        return galleryList;
    }

    /** The latest version record from this run's update check, or null. */
    public AppVersionResponse.AppVersionInfo getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersionResponse.AppVersionInfo appVersion) {
        this.appVersion = appVersion;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public User user() {
        return session;
    }

    /**
     * Logged in means a non-empty token; because User.get never returns null, a missing token
     * gives "" and false.
     */
    public boolean isUserLogin() {
        return session.getToken().length() > 0;
    }

    /**
     * The signed-in user, held under the server's field names; every value is "" when unset, so a
     * logged-out token is "".
     */
    public static class User {
        /**
         * Keys are the server's field names. Storing a null value is allowed, and get still turns
         * it into "".
         */
        private final Map<String, String> values = new HashMap<String, String>();

        public void put(String key, String value) {
            values.put(key, value);
        }

        /**
         * Removes every field at once, so afterwards all getters return "" and isUserLogin is
         * false.
         */
        public void clear() {
            values.clear();
        }

        public String get(String key) {
            String value = values.get(key);
            return value == null ? "" : value;
        }

        public String getToken() {
            return get("token");
        }

        public String getUserId() {
            return get("userId");
        }

        public String getUsername() {
            return get("username");
        }

        public String getNickname() {
            return get("nickname");
        }

        public String getAvatar() {
            return get("avatar");
        }

        public String getAvatarKey() {
            return get("avatarKey");
        }

        public String getBigAvatar() {
            return get("bigAvatar");
        }

        public String getSignature() {
            return get("signature");
        }

        public String getPwdStatus() {
            return get("pwdStatus");
        }

        public String getUnreadCount() {
            return get("unreadCount");
        }
    }
}
