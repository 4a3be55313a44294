/*
 * A static holder read by AdControl; init must run first, because AdControl's cache and image
 * paths come from this context.
 */
package unnamed;

import android.content.Context;

/**
 * The ad SDK's settings: the app key that the ad server knows the app by, the application
 * context, and the ad server's address.
 */
public class AdSdk {
    /**
     * AdControl appends the endpoint name and the query to this address, so it must end with a
     * slash.
     */
    static final String SERVER_URL = "http://ad.dorlavan.example/adsdk/";

    private static Context sContext;
    private static String sAppKey;

    public static void init(Context appContext, String appKey) {
        sContext = appContext;
        sAppKey = appKey;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
