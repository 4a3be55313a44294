/*
 * Opens another user's profile page with an intent for user "2" and checks it against the stub
 * server. Setup seeds user 2 directly in the store, with shows 21 and 22. The tests check that the
 * signature and the show grid load, that a long press deletes a show only when the owner is signed
 * in, and that the grid's scroll listener asks for the next page just once. grid() measures and
 * lays out the RecyclerView at a fixed 900 by 3000 every time it is called, so its children exist
 * for getChildAt and performLongClick.
 */
package cn.garretix.sightplus.domain.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherPersonMainActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void idolWithTwoShows() {
        // Token "tok-2" is reused in the deletion test to sign in as this user.
        server.store.users.put("13800002", new LinkedHashMap<>(Store.map("id", "2", "mobile", "13800002",
                "token", "tok-2", "nickname", "Idol", "avatar", "", "signature", "Loves AR")));
        server.store.shows.add(new LinkedHashMap<>(Store.map("id", "21", "userId", "2", "photo", "", "video", "")));
        server.store.shows.add(new LinkedHashMap<>(Store.map("id", "22", "userId", "2", "photo", "", "video", "")));
    }

    private OtherPersonMainActivity open() {
        // The intent's signature is empty, so the "Loves AR" signature checked later can only come
        // from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonMainActivity.class)
                .putExtra("userId", "2").putExtra("nickName", "Idol").putExtra("avatar", "").putExtra("signature", "");
        return Robolectric.buildActivity(OtherPersonMainActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(OtherPersonMainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_personal);
        // This runs on every call, because the adapter's item count changes between calls and the
        // children must be laid out again.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 3000);
        return grid;
    }

    @Test
    public void showsTheUsersProfileAndDynamics() {
        OtherPersonMainActivity activity = open();
        TextView signature = activity.findViewById(R.id.person_signature);
        StubServerRule.await(() -> "Loves AR".equals(signature.getText().toString())
                && grid(activity).getAdapter().getItemCount() == 3);
        assertEquals("Idol", ((TextView) activity.findViewById(R.id.person_name)).getText().toString());
        assertEquals("2", server.received("/mobile/get-user-show").get(0).p("userId"));
        // The first request asks for user 2's shows, 18 at a time.
        assertEquals("18", server.received("/mobile/get-user-show").get(0).p("size"));
    }

    @Test
    public void onlyTheOwnerDeletesADynamic() {
        OtherPersonMainActivity activity = open();
        StubServerRule.await(() -> grid(activity).getAdapter().getItemCount() == 3);
        // Child 0 is the header, so child 1 is the first show. No one is signed in as user 2 yet,
        // so no delete request may go out.
        grid(activity).getChildAt(1).performLongClick();
        assertTrue(server.received("/mobile/delete-activity").isEmpty());

        // Now signed in as the owner, the same long press must delete the show.
        SightPlusApplication.getApplication().user().put("token", "tok-2");
        SightPlusApplication.getApplication().user().put("userId", "2");
        grid(activity).getChildAt(1).performLongClick();
        StubServerRule.await(() -> grid(activity).getAdapter().getItemCount() == 2);
        // The count drops to 2 and the store keeps only one of the two shows.
        assertEquals(1, server.store.shows.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondIdleScrollWhileThePageLoadsAsksForItOnce() throws Exception {
        // Adds shows 23 to 39, so the server holds 19 shows for user 2.
        for (int i = 23; i < 40; i++) {
            server.store.shows.add(new LinkedHashMap<>(Store.map("id", "" + i, "userId", "2", "photo", "", "video", "")));
        }
        OtherPersonMainActivity activity = open();
        // 20 items, which the last assertion's message reads as the header plus the 19 shows.
        StubServerRule.await(() -> grid(activity).getAdapter().getItemCount() == 20);
        RecyclerView grid = grid(activity);
        // Reads RecyclerView's private listener list by reflection and takes the first registered
        // listener to drive by hand.
        java.lang.reflect.Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        RecyclerView.OnScrollListener atTheEnd = ((List<RecyclerView.OnScrollListener>) listeners.get(grid)).get(0);
        // A zero scroll followed by two idle states stands for the list settling at its end twice
        // before the next page has answered.
        atTheEnd.onScrolled(grid, 0, 0);
        atTheEnd.onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_IDLE);
        atTheEnd.onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_IDLE);
        // Waits for at least two requests, then idles 500 ms so a late duplicate would have time
        // to arrive. Exactly two means the first page plus a single follow-up.
        StubServerRule.await(() -> server.received("/mobile/get-user-show").size() >= 2);
        StubServerRule.idleFor(500);
        assertEquals(2, server.received("/mobile/get-user-show").size());
        // The follow-up finds no more shows, so the count stays at 20.
        assertEquals("the header and the 19 shows", 20, grid(activity).getAdapter().getItemCount());
    }
}
