/*
 * Starts the stub server and launches MainActivity with the launcher intent. It waits for the
 * startup requests and prints a text snapshot of the screen twice, before and after the
 * player-loaded callback. Each snapshot lists the visible page fragments by tag, then walks the
 * visible view tree, then any showing dialog and the latest toast.
 */
package cn.garretix.sightplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garretix.sightplus.plugin.UIPlugin;
import server.StubServer;

/**
 * The start command (see README): runs the app in Robolectric as a phone starts it from the
 * launcher, lets Unity report its player loaded, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Thread.sleep(2000); // the start's requests (update check, setting, dial codes) answer meanwhile
        // Idling after the sleep runs the UI work that the answered requests posted; without it
        // their results would be missing from the first printout.
        shadowOf(Looper.getMainLooper()).idle();
        print("After launch", activity);

        // The second snapshot shows what the player-loaded callback changed, once its posted work
        // has run.
        UIPlugin.onUnityPlayerLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        print("After Unity's player loaded", activity);
    }

    /**
     * Builds the whole block in one StringBuilder and prints it with a single println, so each
     * snapshot appears as one piece in the test output.
     */
    static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("\n=== " + title + ": " + activity.getClass().getSimpleName() + "\n");
        // Only fragments found under these tags that are also visible print a page line; added but
        // hidden pages are skipped.
        String[] tags = {MainActivity.FRAG_SPLASH, MainActivity.FRAG_SELECT, MainActivity.FRAG_SCAN,
                MainActivity.FRAG_SHOW, MainActivity.FRAG_INPUT, MainActivity.FRAG_CODE};
        for (String tag : tags) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                out.append("page: ").append(fragment.getClass().getSimpleName()).append('\n');
            }
        }
        describe(activity.getWindow().getDecorView(), "", out);
        // getLatestDialog can return a dialog that has already closed, so isShowing keeps closed
        // ones out of the printout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println(out);
    }

    /**
     * Prints a view only when it has a resource id or non-empty text, and indents that view's
     * children one step further. Views with neither are not printed, but their children are still
     * walked at the same indent. For example, an unnamed FrameLayout holding a TextView with id
     * title and text Hi prints only the TextView line.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up by name; View.NO_ID is -1, and any id that is not
        // positive leaves id null.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // Views that are not text views fall back to their content description.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (id != null || (text != null && text.length() > 0)) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent, out);
            }
        }
    }
}
