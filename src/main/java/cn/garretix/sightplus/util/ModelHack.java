/*
 * Sends one breadcrumb to Stats.track under the tag ModelHack: the manufacturer and model joined
 * by a space.
 */
package cn.garretix.sightplus.util;

import android.app.Activity;
import android.os.Build;

/** Device-specific start-up: records the device in the crash reports' breadcrumbs. */
public class ModelHack {
    public static void init(Activity activity) {
        Stats.track("ModelHack", Build.MANUFACTURER + " " + Build.MODEL);
    }
}
