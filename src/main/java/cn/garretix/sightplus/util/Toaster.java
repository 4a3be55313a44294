/*
 * Turns server status codes into localized messages and shows them in a centered custom toast.
 * getMessage looks a code up first in its own five-digit table, then in
 * RequestWrapper.netResponses, and otherwise falls back to a formatted generic message. showToast
 * passes either that text or a string resource to showCustomToast. A single static Toast is
 * shared, so each new toast cancels the one before it.
 */
package cn.garretix.sightplus.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.sightplus.R;

import java.util.HashMap;
import java.util.Map;

public class Toaster {

    /**
     * Holds the last toast shown; it is replaced on every showCustomToast call and exposed through
     * getmToast.
     */
    private static Toast mToast;

    /**
     * Double-brace initialization creates an anonymous HashMap subclass. Its keys are five-digit
     * codes, so they do not overlap with the six-digit codes put into netResponses.
     */
    private static Map<String, Integer> CODE_MAP = new HashMap<String, Integer>() {{
        // common 1xxxx
        put("10000", R.string.error_parameters);
        put("10001", R.string.error_signature);
        put("10002", R.string.error_forbidden);
        put("10003", R.string.error_200);
        put("10004", R.string.error_201);
        put("10005", R.string.error_204);
        put("10006", R.string.error_405);
        put("10007", R.string.error_415);
        put("10008", R.string.error_413);
        // auth 2xxxx
        put("20000", R.string.error_appID);
        put("20001", R.string.error_username);
        put("20002", R.string.error_password);
        // profile 3xxxx
        put("30001", R.string.error_pwd);
        put("30002", R.string.error_old_pwd);
        put("30003", R.string.error_nick);
        put("30004", R.string.error_nick_too_long);
        // pub 4xxxx
        put("40001", R.string.error_phone);
        // activity 5xxxx
        put("51000", R.string.error_name);
        put("51010", R.string.error_intro);
        // ar 6xxxx
        put("61000", R.string.error_ar_title);
        put("61010", R.string.error_ar_intro);
        // post 7xxxx
        put("71000", R.string.error_content);
        put("71010", R.string.error_postID);
        put("71011", R.string.error_postISB);
        put("71020", R.string.error_commentID);
        put("71021", R.string.error_commentISB);
        put("71030", R.string.error_replyID);
        put("71040", R.string.error_userID);
        put("71050", R.string.error_title);
        put("71060", R.string.error_titleImg);
        put("71070", R.string.error_img);
        put("71071", R.string.error_imgOrder);
        put("71072", R.string.error_imgTitle);
        put("71073", R.string.error_imgIntro);
        put("71074", R.string.error_sound);
        put("71075", R.string.error_soundOrder);
        put("71076", R.string.error_videoOrder);
        // ar_category 72xxx
        put("72000", R.string.error_category_name);
        put("72010", R.string.error_category_updateTime);
        put("72020", R.string.error_category_version);
        put("72030", R.string.error_cursor);
        // ar 81xxx
        put("81000", R.string.error_ar_name);
        put("81001", R.string.error_ar_category);
        put("81002", R.string.error_ar_version);
        put("81010", R.string.error_ar_target_big);
        put("81020", R.string.error_ar_process);
        put("81030", R.string.error_ar_target);
        put("81040", R.string.error_ar_progress);
        put("81050", R.string.error_ar_tracker_big);
        put("81060", R.string.error_ar_tracker);
        put("81070", R.string.error_ar_config);
        // media image
        put("70001", R.string.error_image);
    }};

    public static String getMessage(Context context, String code) {
        // A code in this table wins over netResponses. For example, 10002 resolves here, while
        // 101010 misses here and resolves through netResponses.
        Integer stringId = CODE_MAP.containsKey(code) ? CODE_MAP.get(code) : RequestWrapper.netResponses.get(code);
        if (stringId == null) {
            // Unknown codes, including null, reach this branch, and the raw code is passed as the
            // format argument of error_unauthorized.
            return context.getString(R.string.error_unauthorized, code);
        }
        return context.getString(stringId);
    }

    public static Toast getmToast() {
        return mToast;
    }

    public static void showCustomToast(Context context, String msg) {
        // The view is inflated with no parent because the toast owns it, and the layout must
        // contain a TextView with id toast_msg.
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.toast_with_icon, null);
        TextView textView = layout.findViewById(R.id.toast_msg);
        textView.setText(msg);
        // Cancelling first keeps rapid calls from queuing several toasts one after another.
        if (mToast != null) {
            mToast.cancel();
        }
        // The toast is built on the application context rather than the calling one.
        mToast = new Toast(context.getApplicationContext());
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(layout);
        mToast.show();
    }

    public static void showToast(Context context, int resourceID) {
        showCustomToast(context,context.getString(resourceID));
    }


    /**
     * The string is treated as a status code, not as message text, so passing plain text shows the
     * error_unauthorized message with that text inserted.
     */
    public static void showToast(Context context, String statusCode) {
        showCustomToast(context, getMessage(context, statusCode));
    }


}
