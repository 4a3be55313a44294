/*
 * Records app events and errors through Log and ACRA's error reporter: tracked events become
 * custom report data, and exceptions are sent as silent reports.
 */
package cn.garretix.sightplus.util;

import android.util.Log;

import org.acra.ACRA;

@SuppressWarnings("SameParameterValue")
public class Stats {

    public static void track(String event) {
        track("Event", event);
    }

    public static void track(String name, String data) {
        Log.v(name, data);
        // The timestamp suffix keeps repeated events from overwriting a single custom-data key.
        ACRA.getErrorReporter().putCustomData(name + " at " + System.currentTimeMillis(), data);
    }

    public static void handleException(Throwable e) {
        ACRA.getErrorReporter().handleSilentException(e);
    }

    public static void reportError(String error) {
        ACRA.getErrorReporter().putCustomData("report at " + System.currentTimeMillis(), error);
        ACRA.getErrorReporter().handleSilentException(new Exception("user report error"));
    }
}
