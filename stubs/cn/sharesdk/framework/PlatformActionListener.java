// Stand-in for ShareSDK's listener of a platform action (here: sign-in).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> info);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
