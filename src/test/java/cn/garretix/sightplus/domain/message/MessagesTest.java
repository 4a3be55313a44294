/*
 * Runs the comment and like message tabs against the server rule's in-memory store. Before each
 * test, an author, a fan and a show owned by the author are created, and the author's id and token
 * are written into the profile so requests carry them. Each test seeds comments or likes, hosts a
 * fragment through open, and forces layout so rows exist. It then asserts on the requests the
 * server received and on what the store holds afterwards.
 */
package cn.garretix.sightplus.domain.message;

import static org.junit.Assert.assertEquals;
import static server.Store.map;

import android.app.AlertDialog;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * pageOnce overwrites this record's token so the server rejects the next call, then puts the
     * saved token back.
     */
    private Map<String, Object> me;
    private Map<String, Object> fan;
    private Map<String, Object> show;

    @Before
    public void logIn() throws Exception {
        me = server.store.addUser("13600000000", "author", "secret1");
        fan = server.store.addUser("13600000001", "fan", "secret1");
        show = server.store.addShow(me, "my show", null);
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")));
    }

    /**
     * commitNow adds the fragment synchronously, so getView is already non-null when this returns;
     * every call builds a fresh host activity.
     */
    private View open(Fragment fragment) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * RecyclerView binds child rows only during a measure and layout pass, so this forces an exact
     * 1000 by 1000 pass before getChildCount is read.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
    }

    @Test
    public void aCommentOnMyShowIsListedAndRepliedTo() {
        // The comment id 900 and the empty reply fields matter, because the reply sent later must
        // be stored with replyId 900.
        server.store.comments.add(map("commentId", "900", "id", "900", "target", "4", "targetId", show.get("id"),
                "userId", fan.get("id"), "nickName", "fan", "bigAvatar", "", "content", "nice!", "replyId", "",
                "replyUserId", "", "time", "2026-12-14 10:00"));
        RecyclerView list = (RecyclerView) open(new CommentFragment()).findViewById(R.id.comment_list);
        // Layout runs inside the poll because rows arrive asynchronously, and each retry lays the
        // list out again once the adapter has filled.
        StubServerRule.await(() -> {
            layout(list);
            return list.getChildCount() > 0;
        });

        list.getChildAt(0).findViewById(R.id.message_reply).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reply dialog's text field has no id lookup here, so findEdit walks the dialog's
        // decor view to reach it.
        findEdit(dialog.getWindow().getDecorView()).setText("thanks");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Either endpoint counts, but the sum across both must be exactly one, so a doubled send
        // fails the wait.
        StubServerRule.await(() -> server.received("/user-comment/add-activity-comment").size()
                + server.received("/mobile/add-activity-comment").size() == 1);
        StubServerRule.await(() -> SightPlusApplication.getApplication().getString(R.string.reply_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The reply is appended to the end of the store's comment list, so the last entry is the
        // one just sent.
        Map<String, Object> reply = server.store.comments.get(server.store.comments.size() - 1);
        assertEquals("900", reply.get("replyId"));
        assertEquals("thanks", reply.get("content"));
    }

    @Test
    public void aStopAtTheEndAsksForTheNextPageOnceAndItsFailureKeepsTheList() {
        // Twelve of each is more than the first page holds (the check waits for at least 10), so
        // showing the last two needs a page 2.
        for (int i = 0; i < 12; i++) {
            server.store.likes.add(map("userId", fan.get("id"), "target", "4", "targetId", show.get("id"), "time", "2026-12-14 11:00"));
            server.store.comments.add(map("commentId", "c" + i, "id", "c" + i, "target", "4", "targetId", show.get("id"),
                    "userId", fan.get("id"), "nickName", "fan", "bigAvatar", "", "content", "nice", "replyId", "",
                    "replyUserId", "", "time", "2026-12-14 10:00"));
        }
        pageOnce(new ThumbFragment(), R.id.thumb_list, "/message/get-thumb-list");
        pageOnce(new CommentFragment(), R.id.comment_list, "/message/get-comment-list");
    }

    /**
     * Traced: page 1 loads, then the token is expired and one stop at the end sends a failing page
     * 2 (two requests). After the token is restored, two stops must add exactly one request, for
     * page "2", which makes three.
     */
    private void pageOnce(Fragment fragment, int listId, String path) {
        RecyclerView list = (RecyclerView) open(fragment).findViewById(listId);
        StubServerRule.await(() -> list.getAdapter().getItemCount() >= 10);
        // The session runs out on the server: the next page fails.
        Object token = me.get("token");
        me.put("token", "expired");
        stopAtTheEnd(list, 1);
        StubServerRule.await(() -> server.received(path).size() == 2);
        // The wait gives the failed reply time to reach the fragment before the visibility check.
        StubServerRule.idleFor(1000);
        assertEquals("a failed next page keeps the list", View.VISIBLE, list.getVisibility());
        me.put("token", token);
        // A double stop checks that a second stop does not send a duplicate while the first page-2
        // request is still open.
        stopAtTheEnd(list, 2);
        StubServerRule.await(() -> list.getAdapter().getItemCount() >= 12);
        StubServerRule.idleFor(300);
        assertEquals(3, server.received(path).size());
        assertEquals("2", server.received(path).get(2).p("page"));
    }

    /** The user flings to the end and stops, as often as times. */
    private static void stopAtTheEnd(RecyclerView list, int times) {
        layout(list);
        // The large jump pins the list at its bottom. Each smoothScrollBy and stopScroll pair then
        // starts a scroll and ends it there, producing one stop per pass.
        list.scrollBy(0, 100000);
        for (int i = 0; i < times; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
    }

    /**
     * A depth-first search that returns the first EditText in tree order, or null when the tree
     * has none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void likesAreListedAndNoLikesKeepTheEmptyState() {
        // No likes are seeded yet, so this first fragment must fall back to its empty state.
        View empty = open(new ThumbFragment());
        StubServerRule.await(() -> server.received("/message/get-thumb-list").size() == 1);
        StubServerRule.await(() -> {
            android.view.ViewGroup status = (android.view.ViewGroup) empty.findViewById(R.id.status_layout);
            for (int i = 0; i < status.getChildCount(); i++) {
                View child = status.getChildAt(i);
                // Only the first visible TextView in the status layout is compared; if none is
                // visible, the poll keeps trying.
                if (child instanceof android.widget.TextView && child.getVisibility() == View.VISIBLE) {
                    return SightPlusApplication.getApplication().getString(R.string.have_not_got_thumb)
                            .equals(((android.widget.TextView) child).getText().toString());
                }
            }
            return false;
        });

        // A single like is enough to leave the empty state, so a second fragment opened after
        // seeding must lay out at least one row.
        server.store.likes.add(map("userId", fan.get("id"), "target", "4", "targetId", show.get("id"), "time", "2026-12-14 11:00"));
        RecyclerView list = (RecyclerView) open(new ThumbFragment()).findViewById(R.id.thumb_list);
        StubServerRule.await(() -> {
            layout(list);
            return list.getChildCount() > 0;
        });
    }
}
