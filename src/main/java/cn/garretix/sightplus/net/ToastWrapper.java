/*
 * A lazily created singleton that keeps one Toast and reuses it, so a new message replaces the
 * text of the current toast instead of adding another to the queue.
 */
package cn.garretix.sightplus.net;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast包装类。避免Toast无限堆积
 */
public class ToastWrapper {
    private static ToastWrapper mToastWrapper;
    private Context mContext;
    private Toast toast;

    /**
     * The context passed on the first call is kept for the life of the process; later calls ignore
     * their argument.
     */
    public static ToastWrapper getInstance(Context context) {
        if (mToastWrapper == null) {
            mToastWrapper = new ToastWrapper();
            mToastWrapper.mContext = context;
        }
        return mToastWrapper;
    }

    private ToastWrapper() {

    }

    /**
     * The first call creates the toast; later calls only set new text and duration on it before
     * showing it again.
     */
    public void show(String str) {
        if (toast == null) {
            toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
