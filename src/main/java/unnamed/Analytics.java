/*
 * Every public method funnels into record, with the kind "event", "begin" or "end", and record
 * hands one text line to Stats.track under the tag "Analytics".
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import cn.garretix.sightplus.util.Stats;

/**
 * Usage events (id, label, optional parameters) and timed events.
 * They are recorded through Stats, so they travel with ACRA's reports.
 */
public class Analytics {

    private static void record(String kind, String eventId, String label, Map<String, ?> params) {
        // Example: record("begin", "play", "intro", {id=7}) tracks "begin play intro {id=7}"; a
        // null label or null params adds nothing, not the word null.
        Stats.track("Analytics", kind + " " + eventId + (label == null ? "" : " " + label)
                + (params == null ? "" : " " + params));
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event", eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        record("event", eventId, label, params);
    }

    /**
     * Same as onEvent with no label.
     */
    public static void track(Context context, String eventId, Map<String, ?> params) {
        record("event", eventId, null, params);
    }

    public static void onEventBegin(Context context, String eventId, String label, Map<String, ?> params) {
        record("begin", eventId, label, params);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        record("end", eventId, label, null);
    }
}
