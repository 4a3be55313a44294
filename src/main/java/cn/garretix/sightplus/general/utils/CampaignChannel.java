/*
 * Reads the package's own ApplicationInfo with its meta-data and returns the channel value as
 * text.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The install channel, from the manifest's UMENG_CHANNEL meta-data; "" when the build names none. */
public class CampaignChannel {
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value may be stored as a number or as text, so it is read as an Object and
            // turned into a string; a missing bundle or key falls through to the empty result.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return "";
    }
}
