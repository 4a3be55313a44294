/*
 * Checks the show-detail screen end to end against the StubServerRule store: a show by one user is
 * opened while another user is signed in, its title and author load asynchronously, and a comment
 * typed into the input dialog is both stored on the server and listed with an updated count.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class FoundShowDetailActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheShowThenPostsACommentThatTheListShows() {
        Map<String, Object> author = server.store.addUser("13800002", "idol", "secret1");
        Map<String, Object> me = server.store.addUser("13800001", "me", "secret1");
        Map<String, Object> show = server.store.addShow(author, "Dino dance", null);
        // Putting the token and userId into the application's user map is what makes the
        // activity's requests run as "me" rather than as the show's author.
        SightPlusApplication.getApplication().user().put("token", (String) me.get("token"));
        SightPlusApplication.getApplication().user().put("userId", (String) me.get("id"));

        Intent intent = new Intent().putExtra("id", (String) show.get("id"));
        FoundShowDetailActivity activity = Robolectric.buildActivity(FoundShowDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.find_show_detail_title);
        // The show arrives asynchronously, so the test polls until the title is set instead of
        // asserting right after setup.
        StubServerRule.await(() -> "Dino dance".equals(title.getText().toString()));
        assertEquals("idol", ((TextView) activity.findViewById(R.id.find_show_detail_username)).getText().toString());

        activity.findViewById(R.id.find_show_detail_send_button).performClick();
        // Running pending fragment transactions attaches the input dialog opened by the send
        // button, so getLatestDialog returns it rather than null.
        activity.getFragmentManager().executePendingTransactions();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.cmt_input)).setText("so cool");
        input.findViewById(R.id.cmt_submit).performClick();

        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the comment
        // rows are counted on the wrapped adapter; a count of 1 means the new comment came back
        // and was listed.
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        StubServerRule.await(() -> adapter.getWrappedAdapter().getCount() == 1);
        assertEquals("so cool", server.store.comments.get(0).get("content"));
        assertEquals("1", ((TextView) activity.findViewById(R.id.find_show_detail_comment_count)).getText().toString());
    }
}
