/*
 * Runs the liked-shows grid and the liked-plays list against the server rule's store. Before each
 * test, one user is created and written into the profile, and like records that user's praise on a
 * show or an AR item. The tests cover paging triggered by the detail pager and by scrolling. They
 * also cover recovery through the reload button after a failed page and refresh behaviour when the
 * request fails or returns nothing.
 */
package cn.garretix.sightplus.domain.mypraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.Store.map;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class PraiseListsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private Map<String, Object> me;

    @Before
    public void logIn() throws Exception {
        me = server.store.addUser("13700000000", "praiser", "secret1");
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")));
    }

    /**
     * The target string selects the kind of item the like points at; tests pass "4" for shows and
     * "2" for AR items.
     */
    private void like(String target, Object id) {
        server.store.likes.add(map("userId", me.get("id"), "target", target, "targetId", id, "time", "2026-12-14 10:00"));
    }

    /**
     * The fragment is committed synchronously into a fresh host, so the returned list exists but
     * may still be empty.
     */
    private RecyclerView show(Fragment fragment, int listId) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (RecyclerView) fragment.getView().findViewById(listId);
    }

    @Test
    public void praisedShowsPageInAndFollowTheDetailPager() {
        // Twelve liked shows is more than the ten the first page loads, so two remain for page 2.
        for (int i = 0; i < 12; i++) {
            like("4", server.store.addShow(me, "show " + i, null).get("id"));
        }
        MPShowFragment fragment = MPShowFragment.newInstance(null, null);
        RecyclerView grid = show(fragment, R.id.recycler_view_show);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() >= 11);

        // The pager nearing the end of the 10 loaded shows asks for the next page (the grid's own
        // scroll check may have asked already).
        fragment.onPageChanged(8);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() >= 12);
        // Only the second recorded request is checked, because either the pager or the grid's
        // scroll check may have sent it.
        assertEquals("2", server.received("/mypraise/get-show-praise").get(1).p("page"));
    }

    @Test
    public void praisedShowsPageOnceAtTheBottomAndAReloadStartsFromTheFirstPage() {
        for (int i = 0; i < 12; i++) {
            like("4", server.store.addShow(me, "show " + i, null).get("id"));
        }
        MPShowFragment fragment = MPShowFragment.newInstance(null, null);
        RecyclerView grid = show(fragment, R.id.recycler_view_show);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() >= 10);
        // The session runs out on the server as the detail pager nears the end: page 2 fails.
        Object token = me.get("token");
        // The token is expired before the pager callback, so page 2 is rejected and the failure
        // page must appear.
        me.put("token", "expired");
        fragment.onPageChanged(8);
        View failed = fragment.getView().findViewById(R.id.found_failed_page);
        StubServerRule.await(() -> failed.getVisibility() == View.VISIBLE);
        me.put("token", token);
        // Reload runs only after the real token is back, so it succeeds and the failure page
        // hides.
        fragment.getView().findViewById(R.id.found_try_reload).performClick();
        StubServerRule.await(() -> failed.getVisibility() == View.GONE);
        // At the bottom, each scroll callback could ask again.
        grid.scrollBy(0, 100000);
        grid.scrollBy(0, -5);
        grid.scrollBy(0, 5);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() >= 12);
        StubServerRule.idleFor(300);
        // Traced: page 1, then the rejected page 2, then the reload starting again from page 1,
        // then a single page 2. The item count of 12 confirms no rows were added twice.
        assertEquals("the failed page 2, the reload, then page 2 once",
                "[1, 2, 1, 2]", server.received("/mypraise/get-show-praise").stream().map(r -> r.p("page")).toList().toString());
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshThatFailsOrComesBackEmptyStopsTheSpinnerAndUnlocksTheList() {
        // The same check runs on both lists, each with its own list id, refresh id and target
        // kind.
        refreshFailsThenFindsNone(MPShowFragment.newInstance(null, null), R.id.recycler_view_show, R.id.swipe_refresh,
                "4", server.store.addShow(me, "a show", null).get("id"));
        refreshFailsThenFindsNone(MPPlayFragment.newInstance(null, null), R.id.recycler_view_imp, R.id.swipe_refresh_imp,
                "2", server.store.addAr("1", "Dino", "123456").get("id"));
    }

    /**
     * On the first pass the expired token makes the refresh fail; the token is then restored and
     * the likes cleared, so the second pass succeeds with no rows. After both passes the spinner
     * must stop and the layout manager must still allow vertical scrolling.
     */
    private void refreshFailsThenFindsNone(Fragment fragment, int listId, int refreshId, String target, Object id) {
        like(target, id);
        RecyclerView list = show(fragment, listId);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(refreshId);
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 1);
        // The first pull fails (the session ran out on the server), the second finds no praise.
        Object token = me.get("token");
        me.put("token", "expired");
        for (int i = 0; i < 2; i++) {
            // The spinner is set by hand because onRefresh is called directly rather than through
            // a pull gesture; the cast relies on the fragment being the listener.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            StubServerRule.await(() -> !refresh.isRefreshing());
            assertTrue(list.getLayoutManager().canScrollVertically());
            // Restoring the token and clearing again on the second pass changes nothing.
            me.put("token", token);
            server.store.likes.clear();
        }
        // The empty reply must replace the one row loaded before it, not leave it in place.
        assertEquals("the old row is gone", 0, list.getAdapter().getItemCount());
    }

    @Test
    public void praisedPlaysAreListed() {
        like("2", server.store.addAr("1", "Dino", "123456").get("id"));
        RecyclerView list = show(MPPlayFragment.newInstance(null, null), R.id.recycler_view_imp);
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 1);
    }
}
