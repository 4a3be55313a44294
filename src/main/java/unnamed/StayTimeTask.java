/*
 * Each run only sends an empty SHOW_BABY_TIP message to the activity's hadler; the message's
 * receiver does the work, not this timer thread.
 */
package unnamed;

import java.util.TimerTask;

import cn.garretix.sightplus.MainActivity;

/** Fires every 15 minutes of use while the eye-rest reminder is on. */
public class StayTimeTask extends TimerTask {
    private final MainActivity activity;

    public StayTimeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hadler.sendEmptyMessage(MainHandler.SHOW_BABY_TIP);
    }
}
