// Stand-in for ShareSDK (Mob), which no registry serves: logs what it is asked and hands out platforms by name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static final String TAG = "ShareSDK";

    public static void initSDK(Context context) {
        // Only logs; ShareSDK's call initializes the SDK.
        Log.i(TAG, "initSDK");
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
