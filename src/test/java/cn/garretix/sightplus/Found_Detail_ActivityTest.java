/*
 * Drives Found_Detail_Activity for an AR item: the item's title and tags load from the
 * StubServerRule store, and then a comment is sent through the "cmts" dialog fragment. A second
 * item's screen is opened in between, so the test also proves the comment goes to the first item's
 * id and that the shared comment draft is emptied afterwards.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.garretix.sightplus.general.utils.ProfileUtil;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class Found_Detail_ActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheArItemAndACommentPostedThroughItsDialog() throws Exception {
        String id = (String) server.store.addAr("5", "Lion", "111111").get("id");
        Map<String, Object> me = server.store.addUser("13500000000", "viewer", "secret1");
        // Signs the viewer in by writing the id and token into the profile before the activity
        // starts, so the comment request carries them.
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")));
        Found_Detail_Activity activity = Robolectric.buildActivity(Found_Detail_Activity.class,
                new Intent().putExtra("id", id).putExtra("attr", "1")).setup().get();
        TextView title = activity.findViewById(R.id.found_detail_title);
        // The title fills in only after the item loads, so an empty title means the request is
        // still in flight.
        StubServerRule.await(() -> title.getText().length() > 0);
        assertEquals("Lion", title.getText().toString());
        LinearLayout tags = activity.findViewById(R.id.found_detail_tag_container);
        // The tag row starts with the hot label and then holds the item's name, so child 0 is the
        // string resource and child 1 is "Lion".
        assertEquals(activity.getString(R.string.hot), ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Lion", ((TextView) tags.getChildAt(1)).getText().toString());

        // another item's screen opened over this one, then back here: the comment is still this item's
        String tiger = (String) server.store.addAr("5", "Tiger", "222222").get("id");
        Found_Detail_Activity other = Robolectric.buildActivity(Found_Detail_Activity.class,
                new Intent().putExtra("id", tiger)).setup().get();
        // Waiting for Tiger's title ensures the second screen has finished its own load before the
        // first screen's dialog is used.
        StubServerRule.await(() -> ((TextView) other.findViewById(R.id.found_detail_title)).getText().length() > 0);

        activity.findViewById(R.id.found_detail_comment_icon).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The comment dialog is looked up by its "cmts" tag after the pending transaction runs;
        // without executePendingTransactions it would not be found yet.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("cmts");
        ((EditText) dialog.getDialog().findViewById(R.id.comment_input)).setText("A fine lion");
        dialog.getDialog().findViewById(R.id.send_button).performClick();

        ListView list = activity.findViewById(R.id.comment_list);
        // Position 0 is already occupied before the comment is posted, so a count above 1 means
        // the new comment arrived, and it is read from position 1.
        StubServerRule.await(() -> list.getAdapter().getCount() > 1);
        TextView content = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_cmt_content);
        assertEquals("A fine lion", content.getText().toString());
        // The stored comment must target the Lion item's id, not Tiger's, even though Tiger's
        // screen opened later.
        assertEquals(id, server.store.comments.get(0).get("targetId"));
        // After a successful send the application-wide comment draft is reset to an empty string.
        assertEquals("", SightPlusApplication.getCommentDraft());
    }
}
