/*
 * Both methods ask ConnectivityManager for the active network and treat a missing one
 * (getActiveNetworkInfo returns null) the same as a disconnected one.
 */
package cn.garretix.sightplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garretix.sightplus.SightPlusApplication;

/**
 * Network checks.
 */
public class NetWorkUtils {
    public static boolean isNetWorkConn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The active network's type name ("WIFI", "MOBILE"...), "" when offline. */
    public static String getCurrentNetworkType() {
        // Uses the application's context, so unlike isNetWorkConn it needs no Context from the
        // caller.
        ConnectivityManager manager = (ConnectivityManager) SightPlusApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }
}
