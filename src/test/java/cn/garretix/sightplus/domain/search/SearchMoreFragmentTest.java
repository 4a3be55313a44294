/*
 * Tests the see-all page of show search results. seeAll() stores a given number of "dino" shows
 * plus one "cat show", then adds SearchMoreFragment for keyword "dino", search type 2, to the
 * given container. The first test drives the paging triggers by hand and checks that page 2 is
 * fetched once. The second test taps a show during a refresh, checks the detail pager it opens,
 * and checks that a refresh that cannot reach the server stops the spinner.
 */
package cn.garretix.sightplus.domain.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;

import com.calletix.kendal.commonframe.base.BaseActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SearchMoreFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The see-all page of the shows found for "dino", with that many of them on the server. */
    SearchMoreFragment seeAll(Activity host, int container, int dinos) {
        Map<String, Object> author = server.store.addUser("13500000000", "author", "secret1");
        for (int i = 0; i < dinos; i++) {
            server.store.addShow(author, "dino show " + i, null);
        }
        // The cat show never matches "dino", so every count below reflects only the dino shows.
        server.store.addShow(author, "cat show", null);
        SearchMoreFragment fragment = new SearchMoreFragment();
        Bundle args = new Bundle();
        args.putString("search_value", "dino");
        args.putInt("search_type", 2);
        fragment.setArguments(args);
        // commitNow makes getView usable as soon as this returns.
        host.getFragmentManager().beginTransaction().add(container, fragment).commitNow();
        return fragment;
    }

    @Test
    public void seeAllShowsPagesOnAsTheDetailPagerNearsTheEnd() throws Exception {
        // A plain BaseActivity host is enough here, with android.R.id.content as the container.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SearchMoreFragment fragment = seeAll(host, android.R.id.content, 12);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.fragment_more_search);
        // With 12 dinos the first page settles at 10 items.
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 10);

        // the list settles at its end twice and the detail pager nears its end twice before page 2 is in: page 2 once
        grid.scrollBy(0, 100000);
        // The fragment's private scrollListener is read by reflection so its idle callback can be
        // fired directly.
        java.lang.reflect.Field listener = SearchMoreFragment.class.getDeclaredField("scrollListener");
        listener.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            ((RecyclerView.OnScrollListener) listener.get(fragment)).onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_IDLE);
            // Position 8 of the ten loaded items counts as the detail pager nearing its end.
            fragment.onPageChanged(8);
        }
        StubServerRule.await(() -> grid.getAdapter().getItemCount() >= 13);
        // Idles 300 ms so a duplicate page-2 request would have time to land. The count and the
        // two requests must stay as checked below.
        StubServerRule.idleFor(300);
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals(2, server.received("/search/search").size());
        // The second request asks for page 2 of "dino".
        assertEquals("2", server.received("/search/search").get(1).p("page"));
        assertEquals("dino", server.received("/search/search").get(1).p("keyword"));
    }

    @Test
    public void aShowTappedWhileRefreshingOpensWithTheShownListAndAFailedRefreshStopsSpinning() {
        // FoundActivity is used here because the detail page opens in its fragContainer.
        FoundActivity host = Robolectric.buildActivity(FoundActivity.class).setup().get();
        SearchMoreFragment fragment = seeAll(host, R.id.fragContainer, 3);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.fragment_more_search);
        // Three dinos make 4 items.
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 4);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_fresh);
        // The refresh is started but not yet answered when the show at position 1 is tapped.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        fragment.onItemClick(null, 1);
        host.getFragmentManager().executePendingTransactions();
        ShowDetailFragment detail = (ShowDetailFragment) host.getFragmentManager().findFragmentByTag("show_detail");
        // The pager has 3 pages, one per dino, which is the list as shown when the tap happened.
        assertEquals(3, ((ViewPager) detail.getView().findViewById(R.id.vertical_viewpager)).getAdapter().getCount());

        // Waits for the first refresh to finish before going offline, so its reply cannot stop the
        // spinner in place of the failure.
        StubServerRule.await(() -> server.received("/search/search").size() == 2);
        StubServerRule.idleFor(300);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // offline: nothing answers
        try {
            swipe.setRefreshing(true);
            fragment.onRefresh();
            // Only the failure can end this refresh, and it must stop the spinner. The finally
            // block then restores the port.
            StubServerRule.await(() -> !swipe.isRefreshing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
