/*
 * Handler bound to the main looper, so messages sent from other threads change the view on the
 * main thread. A SHOW_BABY_TIP message makes the activity's tip image visible. Other codes, and a
 * missing view, are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.garretix.sightplus.MainActivity;

/** Shows the eye-rest tip on the main thread when StayTimeTask fires. */
public class MainHandler extends Handler {
    public static final int SHOW_BABY_TIP = 1;
    private final MainActivity activity;

    public MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_BABY_TIP && activity.ivBabyTip != null) {
            activity.ivBabyTip.setVisibility(View.VISIBLE);
        }
    }
}
