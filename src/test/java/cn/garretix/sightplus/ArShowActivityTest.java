/*
 * Robolectric tests of ArShowActivity against a stub server whose store of AR shows is filled
 * before each load. One test checks that the first page of 10 is listed and that page 2 is
 * appended without moving the list back to the top. The other checks that an empty result shows a
 * retry view whose click loads again.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServerRule;
import unnamed.ArShowAdapter;

import static server.Store.map;

@RunWith(RobolectricTestRunner.class)
public class ArShowActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Shows get ids "s1".."sN" and titles "Show 1".."Show N", so with 12 shows page 1 ends at
     * "Show 10" and page 2 holds "Show 11" and "Show 12".
     */
    private void addShows(int count) {
        for (int i = 1; i <= count; i++) {
            server.store.arShows.add(map("id", "s" + i, "title", "Show " + i));
        }
    }

    /**
     * A fixed 400x300 measure and layout pass makes Robolectric place rows, which
     * getFirstVisiblePosition needs before it can report anything.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
    }

    /**
     * The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the ArShowAdapter
     * is reached through getWrappedAdapter.
     */
    private static ArShowAdapter adapterOf(ListView list) {
        return (ArShowAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void listsTheFirstPageThenAppendsTheNext() {
        addShows(12);
        ArShowActivity activity = Robolectric.buildActivity(ArShowActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();

        // The adapter stays null until the first load arrives, so the null check must come first;
        // 10 of the 12 stored shows means exactly one page.
        StubServerRule.await(() -> list.getAdapter() != null && adapterOf(list).getCount() == 10);
        assertEquals("Show 1", ((TextView) adapterOf(list).getView(0, null, list)).getText().toString());

        // move down to the end of the first page, then the next page is appended below it
        layout(list);
        // Selecting row 9 puts the last row of page 1 on screen, which is the position that must
        // survive the append.
        list.setSelection(9);
        adapterOf(list).loadPage(2);
        StubServerRule.await(() -> adapterOf(list).getCount() == 12);
        layout(list);
        assertTrue("the list does not jump back to the top", list.getFirstVisiblePosition() > list.getHeaderViewsCount());
        assertEquals("Show 12", adapterOf(list).getItem(11).title);
        // Entry 1 is the second request to this path, the one for the next page after the first
        // load.
        assertEquals("2", server.received("/mobile/get-ar-show").get(1).param("page"));
    }

    @Test
    public void anEmptyListOffersARetryThatLoadsAgain() {
        ArShowActivity activity = Robolectric.buildActivity(ArShowActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.empty_layout);
        // The store is empty here, so the first load finds no shows and brings up the empty
        // layout.
        StubServerRule.await(() -> empty.getVisibility() == View.VISIBLE);

        // Shows are added only after the empty view is up, so only the retry's request can return
        // them.
        addShows(3);
        activity.findViewById(R.id.retryText).performClick();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        StubServerRule.await(() -> adapterOf(list).getCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
