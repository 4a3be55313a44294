/*
 * Runs the show detail fragment inside FoundActivity against the stub server. Setup signs in as
 * "me", next to a show by another user. Each test adds the fragment with that show's id and waits
 * for its title to load. It then likes the show, comments on it, or hands it a comment page, and
 * checks both the screen and what the stub server stored or received. The open, text and comment
 * helpers all use the activity built in setup. comment() depends on the comment dialog being the
 * latest dialog shown.
 */
package cn.garretix.sightplus.domain.play;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import server.Store;
import server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.LikeStore;

@RunWith(RobolectricTestRunner.class)
public class FoundShowDetailFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * author owns every show made here; show is the one each test opens first.
     */
    private Map<String, Object> author, show;
    private FoundActivity activity;

    @Before
    public void signedInBesideAShow() {
        author = server.store.addUser("13800002", "idol", "secret1");
        Map<String, Object> me = server.store.addUser("13800001", "me", "secret1");
        show = server.store.addShow(author, "Dino dance", null);
        // Signs in as "me" rather than as the author, putting me's token and id into the
        // application's user map.
        SightPlusApplication.getApplication().user().put("token", (String) me.get("token"));
        SightPlusApplication.getApplication().user().put("userId", (String) me.get("id"));
        activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        LikeStore.getInstance(activity).clear(); // the store outlives a test; show ids repeat
    }

    /**
     * The tag must differ per call so a second fragment can sit beside the first. commitNow
     * attaches the fragment at once, so getView is non-null straight after. The method returns
     * only once the title view shows the show's title, meaning the detail has loaded.
     */
    private FoundShowDetailFragment open(Map<String, Object> show, String tag) {
        FoundShowDetailFragment fragment = new FoundShowDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", (String) show.get("id"));
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(R.id.fragContainer, fragment, tag).commitNow();
        View root = fragment.getView();
        // root is read before the wait so the lambda checks this fragment's own view, even when
        // another fragment is added later.
        StubServerRule.await(() -> show.get("title").equals(text(root, R.id.tv_title_show)));
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Tapping the comment area opens the input dialog, and getLatestDialog picks it up. So nothing
     * else may open a dialog between the click and the typing.
     */
    private static void comment(View root, String content) {
        root.findViewById(R.id.ll_detail_show_cmts).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.detail_cmts)).setText(content);
        input.findViewById(R.id.detail_cmts_send).performClick();
    }

    @Test
    public void showsTheShowThenLikesAndCommentsOnIt() {
        View root = open(show, "show").getView();

        root.findViewById(R.id.detail_show_good_ll).performClick();
        // The like must show on screen as "1" and also reach the store, where likeCount is kept as
        // the string "1".
        StubServerRule.await(() -> "1".equals(text(root, R.id.tv_num_show_good)));
        assertEquals("1", show.get("likeCount"));

        comment(root, "so cool");
        // Both the stored comment and the on-screen count must be in before the content is read,
        // so get(0) below cannot fail on an empty list.
        StubServerRule.await(() -> server.store.comments.size() == 1
                && "1".equals(text(root, R.id.detail_show_cmts_number)));
        assertEquals("so cool", server.store.comments.get(0).get("content"));
    }

    @Test
    public void aSecondShowOpenedOnTopLeavesTheFirstOnItsOwnShow() {
        View first = open(show, "show").getView();
        // A second show is opened on top under tag "show2". The tap below goes to the first
        // fragment's view, which must still carry the first show's id.
        open(server.store.addShow(author, "Robot walk", null), "show2");

        first.findViewById(R.id.detail_show_good_ll).performClick();
        StubServerRule.await(() -> "1".equals(text(first, R.id.tv_num_show_good)));
        // The first like request must name the first show, not the one opened later.
        assertEquals(show.get("id"), server.received("/mobile/add-activity-like").get(0).p("id"));
    }

    @Test
    public void aCommentLostOnTheNetworkCanBeSentAgain() {
        View root = open(show, "show").getView();
        // The current proxy port is saved so the finally block can put it back before the retry.
        String tunnel = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            comment(root, "lost");
            // The send fails while the port is 1. The test goes on once that dialog is no longer
            // showing.
            StubServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("https.proxyPort", tunnel);
        }
        // A new dialog is opened for the retry. Exactly one stored comment, reading "again",
        // proves the lost comment never reached the store.
        comment(root, "again");
        StubServerRule.await(() -> server.store.comments.size() == 1);
        assertEquals("again", server.store.comments.get(0).get("content"));
    }

    @Test
    public void aCommentPageWithoutItemsEmptiesTheList() {
        // Seeds one comment on this show so the list starts with a single item.
        server.store.comments.add(new LinkedHashMap<>(Store.map("commentId", "c1", "target", "4", "targetId",
                show.get("id"), "userId", author.get("id"), "nickName", "idol", "content", "first", "time", "")));
        FoundShowDetailFragment fragment = open(show, "show");
        ListView list = fragment.getView().findViewById(R.id.show_detail_listview);
        // The ListView wraps its adapter in a HeaderViewListAdapter. Counting the wrapped adapter
        // leaves the header row out.
        StubServerRule.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);

        // A page whose result has no items is passed straight to onCommentsLoaded. The list must
        // drop its one item instead of keeping it.
        AlsoPlayComment page = new AlsoPlayComment();
        page.result = new AlsoPlayComment.ArShowCmts();
        fragment.onCommentsLoaded(page);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
