/*
 * Sends comments through CmtsFragment and CmtsShowFragment for the target id "nope", which the
 * stub server rejects with 101114. The tests check that each rejection is toasted and that
 * onSendSuccess is never called. When a dialog stays open it must keep the typed text. A rejection
 * must still be toasted after its dialog has closed. send() sets the id argument and shows the
 * dialog. It runs pending transactions so getView is non-null, then types the text and taps send.
 * Setup signs in with a fresh user's token before building the host.
 */
package cn.garretix.sightplus.general.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The comment dialogs, hosted by a small activity that implements their listener (no screen of the
 * app does): a comment the server rejects ("101114": no such AR or show).
 */
@RunWith(RobolectricTestRunner.class)
public class CmtsDialogsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * One onSendSuccess serves both listener interfaces, so sent counts successes from either
     * dialog.
     */
    public static class Host extends Activity implements CmtsFragment.CommentSentListener,
            CmtsShowFragment.CommentSentListener {
        int sent;

        @Override
        public void onSendSuccess() {
            sent++;
        }
    }

    private Host host;

    @Before
    public void signedIn() {
        SightPlusApplication.getApplication().user().put("token",
                (String) server.store.addUser("13800001", "me", "secret1").get("token"));
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * The dialog's view is returned so the caller can read the text box or tap cancel.
     */
    private View send(DialogFragment dialog, String tag, String content) {
        Bundle args = new Bundle();
        args.putString("id", "nope");
        dialog.setArguments(args);
        dialog.show(host.getFragmentManager(), tag);
        host.getFragmentManager().executePendingTransactions();
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.detail_cmts)).setText(content);
        view.findViewById(R.id.detail_cmts_send).performClick();
        return view;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void aRejectedCommentStaysInItsOpenDialog() {
        CmtsFragment ar = new CmtsFragment();
        View arView = send(ar, "ar", "nice");
        // Waits for the first toast before opening the second dialog, so each rejection is counted
        // on its own.
        StubServerRule.await(() -> ShadowToast.shownToastCount() == 1);
        CmtsShowFragment show = new CmtsShowFragment();
        View showView = send(show, "show", "so cool");
        StubServerRule.await(() -> ShadowToast.shownToastCount() == 2);

        // The latest toast is the show dialog's, and it carries the 101114 message.
        assertEquals(host.getString(R.string.msg_error_101114), toast());
        assertEquals(0, host.sent);
        // A rejection leaves both dialogs open with their text intact.
        assertTrue(ar.getDialog().isShowing() && show.getDialog().isShowing());
        assertEquals("nice", ((TextView) arView.findViewById(R.id.detail_cmts)).getText().toString());
        assertEquals("so cool", ((TextView) showView.findViewById(R.id.detail_cmts)).getText().toString());
    }

    /** Closes the dialog once the server has the comment, before its reply is handled on the main looper. */
    private void closeWhenSent(View dialog, String path) throws InterruptedException {
        // Polls every 10 ms for up to 3000 rounds, about 30 seconds. Cancel is tapped either way
        // once the loop ends.
        for (int i = 0; i < 3000 && server.received(path).isEmpty(); i++) {
            Thread.sleep(10);
        }
        dialog.findViewById(R.id.detail_cmts_cancel).performClick();
        // Runs the dismissal so the dialog is gone before its reply is handled.
        host.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void aRejectionThatComesAfterTheDialogClosedIsStillToasted() throws Exception {
        // closed at once: its reply, and maybe the building of its body, come after
        send(new CmtsFragment(), "ar", "nice").findViewById(R.id.detail_cmts_cancel).performClick();
        // Runs the AR dialog's dismissal before the show dialog is opened.
        host.getFragmentManager().executePendingTransactions();
        closeWhenSent(send(new CmtsShowFragment(), "show", "so cool"), "/user-comment/add-activity-comment");
        // Both rejections must be toasted even though neither dialog is open any more.
        StubServerRule.await(() -> ShadowToast.shownToastCount() == 2);

        assertEquals(host.getString(R.string.msg_error_101114), toast());
        assertEquals(0, host.sent);
    }
}
