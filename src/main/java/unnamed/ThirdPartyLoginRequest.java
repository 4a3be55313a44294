/*
 * Call setPlatform and setCallback first, then start. start initialises ShareSDK, registers this
 * object as the platform's action listener and asks for the user's info. onComplete takes the
 * platform name, user id and token from the platform's stored data and posts them, with the user
 * info, to the callback on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in with a ShareSDK platform (Wechat.NAME, QQ.NAME, SinaWeibo.NAME) and hands the platform
 * user id and token to the callback on the main thread. A failed or cancelled sign-in calls
 * nothing.
 */
public class ThirdPartyLoginRequest implements PlatformActionListener {
    private String platformName;
    private ThirdPartyLoginListener callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    public void setCallback(ThirdPartyLoginListener callback) {
        this.callback = callback;
    }

    /**
     * The platform is looked up by the name given to setPlatform, so that call must come first.
     */
    public void start(Context context) {
        ShareSDK.initSDK(context);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    @Override
    public void onComplete(final Platform platform, int action, final HashMap<String, Object> userInfo) {
        // The values are read on the thread that called onComplete, before posting, in the order
        // name, user id, token.
        final Object[] data = {platform.getName(), platform.getDb().getUserId(), platform.getDb().getToken()};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback field is read when the post runs, so whichever callback is set at
                // that moment is the one called.
                if (callback != null) {
                    callback.onResult(data, userInfo);
                }
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
}
