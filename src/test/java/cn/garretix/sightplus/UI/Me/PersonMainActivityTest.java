/*
 * Checks PersonMainActivity's grid of the signed-in user's shows. The grid loads them from the
 * stub server under a header item, deletes one from a row, and asks for the next page only once
 * when the end is reached twice. Each test seeds a user and shows in the stub store and signs in
 * through ProfileUtil.updateFromJSON with that user's id and token. It then opens the activity and
 * waits on the adapter, because the pages arrive asynchronously. Rows exist only after a measure
 * and layout, which the tests do by hand.
 */
package cn.garretix.sightplus.UI.Me;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class PersonMainActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Measures and lays the view out at exactly 1000 by 2000 pixels, since RecyclerView binds
     * child rows only during layout and nothing else lays the grid out here.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void myShowsAreListedAndOneIsDeleted() throws Exception {
        Map<String, Object> me = server.store.addUser("13400000000", "owner", "secret1");
        server.store.addShow(me, "first", null);
        server.store.addShow(me, "second", null);
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")).put("nickname", "Owner"));
        PersonMainActivity activity = Robolectric.buildActivity(PersonMainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view_personal);
        // Three items: the header and the two shows.
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Owner", ((android.widget.TextView) activity.findViewById(R.id.person_name)).getText().toString());

        // Repeats the layout until all three rows are bound, as the data may land after an earlier
        // pass.
        StubServerRule.await(() -> {
            layout(grid);
            return grid.getChildCount() == 3;
        });
        // Child 0 is the header, so child 1 is the first show row; clicking its praise_text
        // control leads to the delete checked below.
        grid.getChildAt(1).findViewById(R.id.praise_text).performClick();
        StubServerRule.await(() -> activity.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.shows.size());
        // Both the store and the adapter lose the deleted show.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void settlingTwiceAtTheEndBeforeTheNextPageArrivesAsksForItOnce() throws Exception {
        Map<String, Object> me = server.store.addUser("13400000000", "owner", "secret1");
        for (int i = 1; i <= 20; i++) server.store.addShow(me, "show " + i, null);
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")));
        PersonMainActivity activity = Robolectric.buildActivity(PersonMainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view_personal);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 20);
        // A 400-pixel height is shorter than the loaded rows, so scrollBy reaches the end and the
        // drags start there.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 400);
        grid.scrollBy(0, 100000);
        drag(grid);
        drag(grid);
        // The adapter grows from 20 to 21 items once the second page arrives.
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 21);
        // Gives any second request from the second drag time to reach the stub before counting.
        StubServerRule.idleFor(300);
        assertEquals("the first page, then the second once", 2, server.received("/mobile/get-user-show").size());
        assertEquals("the header and the 20 shows", 21, grid.getAdapter().getItemCount());
    }

    /** A slow drag up at the end of the list: it settles (idle) as the finger lifts. */
    private static void drag(View list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 350, 0));
        // Moves 300 pixels up within 10 ms, then rests on the same spot until 2000 ms, so the
        // velocity at lift-off is near zero and no fling follows.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 500, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 500, 50, 0));
    }
}
