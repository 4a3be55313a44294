/*
 * Runs the AR item detail screen inside FoundActivity. Setup resets both Volley singletons and
 * seeds two users, item 7 with 16 comments, and a show linked to it. It then logs user 1 in
 * through the application's user map, clears the like store, opens the detail and waits for the
 * first comment page. Comments are read from the wrapped adapter behind the list's header adapter,
 * and shares are checked through the ShareSDK log tag.
 */
package cn.garretix.sightplus.domain.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import server.Store;
import server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.LikeStore;

@RunWith(RobolectricTestRunner.class)
public class FoundDetailFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private FoundActivity activity;
    private View root;

    /**
     * Each user is stored under a mobile key built from the id, with a token of "tok-" plus the
     * id, a nickname, and empty avatar and signature.
     */
    static void user(Store store, String id, String nick) {
        store.users.put("1380000" + id, new LinkedHashMap<>(Store.map("id", id, "mobile", "1380000" + id,
                "token", "tok-" + id, "nickname", nick, "avatar", "", "signature", "")));
    }

    /**
     * The static mInstance field of each VolleyManager is set to null so each test builds its own.
     * A missing field makes getDeclaredField throw and fails setup.
     */
    static void resetVolley() throws Exception {
        for (Class<?> c : new Class<?>[]{cn.garretix.sightplus.net.VolleyManager.class,
                cn.garretix.sightplus.general.net.VolleyManager.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * This writes straight into the application's user map rather than going through ProfileUtil.
     */
    static void logIn(String id) {
        SightPlusApplication.getApplication().user().put("token", "tok-" + id);
        SightPlusApplication.getApplication().user().put("userId", id);
    }

    @Before
    public void arItemWithSixteenComments() throws Exception {
        resetVolley();
        user(server.store, "1", "Me");
        user(server.store, "2", "Fan");
        // The comment count of 16 matches the sixteen comments seeded below, one more than a
        // 15-comment page.
        server.store.ars.add(new LinkedHashMap<>(Store.map("id", "7", "code", "c7", "ieId", "ie7", "title", "Dino",
                "subTitle", "Park", "photo", "http://img.example/7.jpg", "content", "Big <b>dino</b>", "likeCount", "3", "commentCount", "16",
                "modelType", "1", "shareUrl", "http://s.example/{lang}/ar/7")));
        for (int i = 0; i < 16; i++) {
            server.store.comments.add(new LinkedHashMap<>(Store.map("commentId", "c" + i, "target", "2", "targetId", "7",
                    "userId", "2", "nickName", "Fan", "content", "nice " + i, "time", "")));
        }
        // the home screen's feed under the detail
        server.store.shows.add(new LinkedHashMap<>(Store.map("id", "9", "type", "1", "categoryId", "5", "userId", "2",
                "photo", "", "video", "", "code", "c9", "activityId", "7")));
        logIn("1");
        LikeStore.getInstance(SightPlusApplication.getApplication()).clear(); // it outlives a test
        activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        NavigateUtils.navigateToFoundDetail(activity, "7", "album");
        activity.getFragmentManager().executePendingTransactions();
        root = activity.getFragmentManager().findFragmentByTag("found_detail").getView();
        StubServerRule.await(() -> comments().size() > 0);
    }

    /**
     * Header and footer views are skipped by reading only the wrapped adapter's items.
     */
    private List<?> comments() {
        ListView list = root.findViewById(R.id.play_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<Object> rows = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) rows.add(adapter.getWrappedAdapter().getItem(i));
        return rows;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view for a data index with no recycled view, so tapping it runs the
     * listeners set when the row is made.
     */
    private View row(int index) {
        ListView list = root.findViewById(R.id.play_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getWrappedAdapter().getView(index, null, list);
    }

    /**
     * Expects the comment input dialog to be the latest dialog shown; it fills the field and taps
     * send.
     */
    private void send(String content) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.detail_cmts)).setText(content);
        input.findViewById(R.id.detail_cmts_send).performClick();
    }

    @Test
    public void showsTheItemAndLoadsItsCommentsFifteenAPage() {
        assertEquals("Dino", text(R.id.title_dt_fd));
        assertEquals("3", text(R.id.num_good_dt_fd));
        assertEquals("16", text(R.id.detail_cmts_number));
        assertEquals(15, comments().size());
        assertEquals("en_us", server.received("/mobile/get-ar-info").get(0).p("lang"));

        ListView list = root.findViewById(R.id.play_listview);
        // A very tall measure fits every loaded row. The list class is its own scroll listener, so
        // reporting idle directly stands in for a fling that ends at the bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServerRule.await(() -> comments().size() == 16);
        // The second comment request asks for page "2", which brings the single remaining comment.
        assertEquals("2", server.received("/mobile/get-ar-comment").get(1).p("page"));
    }

    @Test
    public void commentsAndReplies() {
        root.findViewById(R.id.cmts_pl_fd_dt).performClick();
        send("first!");
        // The count goes from 16 to 17, and the store appends the new comment at index 16.
        StubServerRule.await(() -> "17".equals(text(R.id.detail_cmts_number)));
        Map<String, Object> mine = server.store.comments.get(16);
        assertEquals("1", mine.get("userId"));
        assertEquals("first!", mine.get("content"));

        // a tap on someone else's comment offers only "reply"
        row(1).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        send("thanks");
        StubServerRule.await(() -> server.store.comments.size() == 18);
        assertEquals("thanks", server.store.comments.get(17).get("content"));
        // Replies carry the replied-to comment's id, and every seeded comment id starts with "c".
        assertTrue(server.store.comments.get(17).get("replyId").toString().startsWith("c"));
    }

    @Test
    public void deletesOwnComment() {
        // An own comment is added to the store and a reload is forced through onSendSuccess, then
        // the test waits until it is the first row.
        server.store.comments.add(new LinkedHashMap<>(Store.map("commentId", "m1", "target", "2", "targetId", "7",
                "userId", "1", "nickName", "Me", "content", "mine", "time", "")));
        ((cn.garretix.sightplus.domain.play.FoundDetailFragment) activity.getFragmentManager()
                .findFragmentByTag("found_detail")).onSendSuccess();
        StubServerRule.await(() -> !comments().isEmpty()
                && "m1".equals(((GetArCommentResponse.ArCmts.CmtInfo) comments().get(0)).getCommentId()));
        row(0).performClick();
        // For an own comment, menu item 1 deletes it, bringing the store back to 16.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StubServerRule.await(() -> server.store.comments.size() == 16);
    }

    @Test
    public void likeThenUnlike() {
        // Each tap toggles the like: 3 becomes 4 with one stored like, and the second tap returns
        // it to 3 with none stored.
        root.findViewById(R.id.detail_good_ll).performClick();
        StubServerRule.await(() -> "4".equals(text(R.id.num_good_dt_fd)));
        assertEquals(1, server.store.likes.size());
        root.findViewById(R.id.detail_good_ll).performClick();
        StubServerRule.await(() -> "3".equals(text(R.id.num_good_dt_fd)));
        assertTrue(server.store.likes.isEmpty());
    }

    @Test
    public void sharesTheItemThroughTheShareDialog() {
        root.findViewById(R.id.share).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ShareFragment share = (ShareFragment) activity.getFragmentManager().findFragmentByTag("shareAR");
        share.getDialog().findViewById(R.id.share_friends).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.contains("platform=Wechat"));
        // The item's share URL template has its {lang} placeholder filled as en, and the trailing
        // space ensures the URL ends right there.
        assertTrue(last, last.contains("url=http://s.example/en/ar/7 "));
    }

    @Test
    public void coverPhotoIsSharedToWeChatFromThePictureMenu() {
        root.findViewById(R.id.rightBtn).performClick();
        // Item 1 of the picture menu shares the cover photo as both the url and the imageUrl.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        assertEquals("share platform=Wechat type=2 url=http://img.example/7.jpg imageUrl=http://img.example/7.jpg",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void aSecondItemOpenedOnTopLeavesTheFirstOnItsOwnItem() {
        // A second item is opened on top, and the wait for its comment request (the second one)
        // ensures it loaded. A like tapped on the first detail's view must still go to item 7,
        // moving its count from 3 to 4.
        server.store.ars.add(new LinkedHashMap<>(Store.map("id", "8", "code", "c8", "ieId", "ie8", "title", "Robot",
                "subTitle", "", "photo", "http://img.example/8.jpg", "content", "", "likeCount", "0", "commentCount", "0", "modelType", "1")));
        NavigateUtils.navigateToFoundDetail(activity, "8", "album");
        activity.getFragmentManager().executePendingTransactions();
        StubServerRule.await(() -> server.received("/mobile/get-ar-comment").size() == 2);
        root.findViewById(R.id.detail_good_ll).performClick();
        StubServerRule.await(() -> "4".equals(text(R.id.num_good_dt_fd)));
        assertEquals("7", server.received("/mobile/add-ar-like").get(0).p("id"));
    }

    @Test
    public void aReplyWithoutTheItemLeavesTheShowTilesInert() {
        // An errorCode of "0" with no item attached leaves nothing for the show tiles to open, so
        // tapping them must start no activity.
        GetArInfoResponse noItem = new GetArInfoResponse();
        noItem.errorCode = "0";
        ((FoundDetailFragment) activity.getFragmentManager().findFragmentByTag("found_detail")).onArInfoSuccess(noItem);
        root.findViewById(R.id.iv_show_first).performClick();
        root.findViewById(R.id.iv_show_more).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wantAGoPlaysTheItemInTheArHost() {
        // Playing starts MainActivity with the item's modelType as "type" and its code, and copies
        // modelType into curModelType.
        root.findViewById(R.id.want_a_go).performClick();
        android.content.Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(cn.garretix.sightplus.MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("type"));
        assertEquals("c7", play.getStringExtra("code"));
        assertEquals("1", SightPlusApplication.getApplication().curModelType);
    }
}
