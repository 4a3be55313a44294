/*
 * A Handler bound to the main looper, used to finish a failed comment send on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garretix.sightplus.Dialog.CmtsFragment;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.util.Toaster;

/**
 * The comment dialog's main-thread handler: message 0 means the comment could not be sent for
 * want of a network; the progress dialog closes and a toast says so.
 */
public class CommentHandler extends Handler {
    private final CmtsFragment fragment;

    public CommentHandler(CmtsFragment fragment) {
        // The main looper is passed explicitly, so the handler delivers on the UI thread even when
        // built on a thread that has no looper.
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored. A fragment no longer attached to an activity is
        // skipped, so the toast never gets a null context.
        if (msg.what == 0 && fragment.getActivity() != null) {
            if (CmtsFragment.getProgressDialog(fragment) != null) {
                CmtsFragment.getProgressDialog(fragment).dismiss();
            }
            Toaster.showToast(fragment.getActivity(), R.string.network_unavailable);
        }
    }
}
