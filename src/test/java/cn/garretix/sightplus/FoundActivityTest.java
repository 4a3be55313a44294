/*
 * Robolectric tests of the discovery screen FoundActivity and of the fragments it hosts, each
 * against a stub server whose store is seeded before the activity is built and whose received
 * requests are inspected afterwards. Helpers build show records, find pager pages by their
 * fragment tag, lay out grids to read card names, and scroll lists to their end. pagesOnce is the
 * shared paging check that every paged feed goes through. Logged-in cases store a user with token
 * "t1" and put the same token into the application's user. Offline cases point http.proxyPort at 1
 * and restore it in a finally block.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;

import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import server.Store;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class FoundActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** A show by a user (made on the fly, named "user" + userId) of a category, in campaign 7. */
    Map<String, Object> show(String id, String category, String userId) {
        // The user is stored under "m" plus the id. For show("1", "5", "u1") that is key "mu1" and
        // nickname "useru1", the card name the tests expect.
        server.store.users.put("m" + userId, Store.map("id", userId, "nickname", "user" + userId, "token", "t" + userId));
        // activityId copies the show id and campaignId is always "7". Tests that need an activity
        // card change type from "1" to "2".
        return Store.map("id", id, "type", "1", "categoryId", category, "userId", userId, "photo", "", "video", "",
                "code", "c" + id, "activityId", id, "campaignId", "7");
    }

    /**
     * Pages are found by the tag "pager:" + view pager id + ":" + position, so the page must
     * already be created. Tab 1 is the featured feed and tab 0 the follows feed.
     */
    static Fragment page(FoundActivity activity, int tab) {
        Fragment found = activity.getFragmentManager().findFragmentByTag("FRAG_FOUND");
        return found.getChildFragmentManager().findFragmentByTag("pager:" + R.id.viewpager_found + ":" + tab);
    }

    static RecyclerView grid(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view_show);
    }

    /**
     * Measuring with 0, 0 and laying out at 1000x4000 makes the RecyclerView attach its child
     * views. The result is null when no child sits at the index, or the child has no name view,
     * which tests use to mean "not loaded yet" or "no such card".
     */
    static String cardName(RecyclerView grid, int index) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        TextView name = grid.getChildAt(index) == null ? null : grid.getChildAt(index).findViewById(R.id.show_card_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void featuredTabShowsTheShowsOfTheServer() {
        for (int i = 1; i <= 3; i++) server.store.shows.add(show("" + i, "5", "u" + i));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView grid = grid(page(activity, 1));
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("useru1", cardName(grid, 0));
        // The featured tab asks for category "0" and page "1", whatever categories the shows
        // carry.
        assertEquals("0", server.received("/show/get-show-list").get(0).p("categoryId"));
        assertEquals("1", server.received("/show/get-show-list").get(0).p("page"));
    }

    @Test
    public void followsTabShowsFollowedUsersOrAsksToLogIn() {
        server.store.shows.add(show("1", "5", "u1"));
        server.store.shows.add(show("2", "5", "u2"));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        // No token is set yet, so the follows tab shows the login prompt and the empty-follow text
        // instead of a grid.
        View loggedOut = page(activity, 0).getView();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.ll_login_registe).getVisibility());
        assertEquals(activity.getString(R.string.empty_follow),
                ((TextView) loggedOut.findViewById(R.id.center_no_net)).getText().toString());

        // "me" follows only "u2", so of the two shows only show 2 may appear.
        server.store.users.put("13800000000", Store.map("id", "me", "token", "t1"));
        server.store.follows.put("me", new HashSet<>(java.util.Arrays.asList("u2")));
        SightPlusApplication.getApplication().user().put("token", "t1");
        // A fresh activity is built so the follows tab loads with the token now present.
        activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView grid = grid(page(activity, 0));
        StubServerRule.await(() -> cardName(grid, 0) != null);
        assertEquals("useru2", cardName(grid, 0));
        // A null second card shows that u1's show was left out.
        assertEquals(null, cardName(grid, 1));
    }

    /** The list scrolled to its end, where it asks for its next page, then a little up and down again. */
    static void bottomOut(RecyclerView list) {
        // The huge scroll reaches the last row. The -10/+10 reaches the end a second time, so a
        // list that asked on every near-end scroll would send a duplicate request, which pagesOnce
        // would count.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
    }

    /**
     * 25 rows in pages of 10: the list at its end (then a little up and down again) and the detail pager near its end
     * ask for page 2 once, then for page 3 once, then for nothing more.
     */
    void pagesOnce(RecyclerView list, ShowDetailFragment.PageScrollListener pager, String path, int lastFooter) {
        // With 25 rows, page 1 is 10 shows, yet the adapter counts 11, one item more than the
        // shows it holds.
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 11);
        for (int round = 0; round < 3; round++) {
            bottomOut(list);
            // Pager positions 8, 18 and 23 sit near the end of the 10, 20 and 25 rows loaded by
            // each round.
            if (pager != null) pager.onPageChanged(new int[]{8, 18, 23}[round]);
            // Round 0 expects 20 shows plus the extra item, 21. Later rounds expect all 25 shows,
            // plus lastFooter when that feed keeps its extra item after the last page.
            int rows = round == 0 ? 21 : 25 + lastFooter;
            StubServerRule.await(() -> list.getAdapter().getItemCount() >= rows);
            StubServerRule.idleFor(300);
            // Request counts run 2, 3, 3: page 2 once, page 3 once, then nothing. The 300 ms idle
            // gives any duplicate time to arrive before counting.
            assertEquals(Math.min(round + 2, 3), server.received(path).size());
            assertEquals(rows, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void gridsAskForEachNextPageOnceNothingPastTheLastAndFollowsStartOverAfterLogin() {
        server.store.users.put("13800000000", Store.map("id", "me", "token", "t1"));
        server.store.follows.put("me", new HashSet<>());
        // Every show's user is followed, so the follows feed also holds 25 shows and pages exactly
        // like the featured one.
        for (int i = 1; i <= 25; i++) {
            server.store.shows.add(show("" + i, "5", "u" + i));
            server.store.follows.get("me").add("u" + i);
        }
        SightPlusApplication.getApplication().user().put("token", "t1");
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        pagesOnce(grid(page(activity, 1)), (ShowDetailFragment.PageScrollListener) page(activity, 1), "/show/get-show-list", 0);
        pagesOnce(grid(page(activity, 0)), (ShowDetailFragment.PageScrollListener) page(activity, 0), "/show/get-follow-show-list", 0);
        // log out and in again: the follows start over at page 1
        SightPlusApplication.getApplication().user().put("token", "");
        // The logout event is posted with the token cleared, and the login event with it restored,
        // so the follows tab must reload from page 1.
        unnamed.EventBusHolder.bus.post(new unnamed.ProfileUpdatedEvent(false));
        SightPlusApplication.getApplication().user().put("token", "t1");
        unnamed.EventBusHolder.bus.post(new unnamed.ProfileUpdatedEvent(true));
        RecyclerView follows = grid(page(activity, 0));
        StubServerRule.await(() -> follows.getAdapter().getItemCount() > 0);
        StubServerRule.idleFor(300);
        // 11 items and "useru1" first show a fresh page 1, not the 25 rows loaded before.
        assertEquals(11, follows.getAdapter().getItemCount());
        assertEquals("useru1", cardName(follows, 0));
    }

    @Test
    public void tappedCardOpensTheDetailPagerWhichGrowsWithTheNextPage() {
        // 15 shows make a page of 10 and a second page of 5.
        for (int i = 1; i <= 15; i++) server.store.shows.add(show("" + i, "5", "u" + i));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView grid = grid(page(activity, 1));
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 11);
        // Called only for its layout pass, so the grid has children to click.
        cardName(grid, 0);
        // The third card is clicked, so the detail pager must open at position 2.
        grid.getChildAt(2).performClick();
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_detail") != null);
        ShowDetailFragment detail = (ShowDetailFragment) activity.getFragmentManager().findFragmentByTag("show_detail");
        ViewPager pager = detail.getView().findViewById(R.id.vertical_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.home_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.show_detail_tips).getVisibility());

        // the pager reports the page back; near the end of the list the grid asks for the next page
        ((ShowDetailFragment.PageScrollListener) page(activity, 1)).onPageChanged(8);
        StubServerRule.await(() -> pager.getAdapter().getCount() == 15);
        assertEquals("2", server.received("/show/get-show-list").get(1).p("page"));

        activity.onBackPressed();
        // The back press is queued as a fragment transaction, so it runs here before the bottom
        // bar is checked.
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_bottom_bar).getVisibility());
    }

    @Test
    public void featuredTabFallsBackToTheCachedPageOffline() {
        server.store.shows.add(show("1", "5", "u1"));
        // The first activity loads the featured page online, and the second must show it without
        // reaching a server.
        FoundActivity first = Robolectric.buildActivity(FoundActivity.class).setup().get();
        StubServerRule.await(() -> cardName(grid(page(first, 1)), 0) != null);
        String port = System.getProperty("http.proxyPort");
        // The old port is saved and restored in finally, so later tests still reach the stub
        // server.
        System.setProperty("http.proxyPort", "1"); // offline: nothing answers
        try {
            FoundActivity second = Robolectric.buildActivity(FoundActivity.class).setup().get();
            RecyclerView grid = grid(page(second, 1));
            assertEquals("useru1", cardName(grid, 0));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void categoryTabsEachShowTheirOwnCategory() {
        // One category, "Pets", plus the tab before it, makes two tabs.
        server.store.showCategories.add(Store.map("id", "5", "name", "Pets"));
        server.store.shows.add(show("1", "5", "u1"));
        server.store.shows.add(show("2", "6", "u2"));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(R.id.fragContainer, new cn.garretix.sightplus.domain.found.ShowFragment(), "show").commitNow();
        Fragment show = activity.getFragmentManager().findFragmentByTag("show");
        android.support.design.widget.TabLayout tabs = show.getView().findViewById(R.id.tl_show_type);
        StubServerRule.await(() -> tabs.getTabCount() == 2);
        assertEquals("Pets", tabs.getTabAt(1).getText().toString());
        // the "Pets" tab asks for its own category
        StubServerRule.await(() -> server.received("/show/get-show-list").stream().anyMatch(r -> "5".equals(r.p("categoryId"))));
    }

    @Test
    public void activityCardOpensTheActivityPageWithItsShows() {
        Map<String, Object> card = show("7", "5", "u7");
        // Type "2" turns the card into an activity card. Its campaignId "7" matches the campaign
        // added below.
        card.put("type", "2");
        server.store.shows.add(card);
        server.store.shows.add(show("8", "5", "u8"));
        server.store.campaigns.add(Store.map("id", "7", "activityTitle", "Summer", "advertisePhoto", "http://img.example/summer.png",
                "content", "Dance with the panda", "modelType", "1", "code", "123456", "ieId", "9"));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView grid = grid(page(activity, 1));
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 2);
        cardName(grid, 0);
        grid.getChildAt(0).performClick();
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_active") != null);
        View page = activity.getFragmentManager().findFragmentByTag("show_active").getView();
        TextView description = page.findViewById(R.id.tv_des_show_act);
        StubServerRule.await(() -> description.getText().length() > 0);
        assertEquals("Dance with the panda", description.getText().toString());
        assertEquals("Summer", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        RecyclerView shows = page.findViewById(R.id.recycler_view_show);
        // Both shows carry campaign "7", so the activity page lists two.
        StubServerRule.await(() -> shows.getAdapter() != null && shows.getAdapter().getItemCount() == 2);
        assertEquals("7", server.received("/activity/get-activity-show-list").get(0).p("activityId"));
        // a pull to refresh that finds no shows stops spinning and leaves the list scrollable
        server.store.shows.clear();
        android.support.v4.widget.SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_active);
        swipe.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called directly on the SAShowFragment.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof cn.garretix.sightplus.domain.showactive.SAShowFragment) {
                ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
        }
        StubServerRule.await(() -> server.received("/activity/get-activity-show-list").size() == 2);
        StubServerRule.idleFor(300);
        // After an empty refresh the spinner must be stopped and the list still able to scroll.
        assertTrue(!swipe.isRefreshing() && shows.getLayoutManager().canScrollVertically());
    }

    @Test
    public void relatedShowsOfAnArListItsShowsAndOpenTheDetailPager() throws Exception {
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> made = show("" + i, "5", "u" + i);
            // Shows 1 and 2 belong to AR "9" and show 3 to "8", so the related page for "9" lists
            // two.
            made.put("ieId", i < 3 ? "9" : "8");
            server.store.shows.add(made);
        }
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        cn.garretix.sightplus.general.utils.NavigateUtils.navigateToRelateShowFragment(activity, "9", "Panda", "enter_relate_from_search_page");
        activity.getFragmentManager().executePendingTransactions();
        View page = activity.getFragmentManager().findFragmentByTag("show_active_related").getView();
        assertEquals("Panda", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        RecyclerView grid = page.findViewById(R.id.recycler_view_relate_show);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("useru1", cardName(grid, 0));
        // a pull to refresh reloads page 1 (a second later) in place of the first
        java.lang.reflect.Field pulled = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pulled.get(page.findViewById(R.id.swipe_refresh_relate_show))).onRefresh();
        // The reload is delayed, so the main looper is advanced one second before the second
        // request is awaited.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        StubServerRule.await(() -> server.received("/show/get-ar-show-list").size() == 2);
        StubServerRule.idleFor(300);
        cardName(grid, 0);
        // The second card is clicked, so the pager opens at position 1 over both shows, and
        // fromType carries the entry source given to navigateToRelateShowFragment.
        grid.getChildAt(1).performClick();
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_detail") != null);
        ShowDetailFragment detail = (ShowDetailFragment) activity.getFragmentManager().findFragmentByTag("show_detail");
        assertEquals("enter_relate_from_search_page", detail.fromType);
        ViewPager pager = detail.getView().findViewById(R.id.vertical_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    /**
     * The AR id and title go in as fragment arguments, and the fragment is added through open
     * under the tag "test".
     */
    static Fragment playMore(FoundActivity activity, String ieId) {
        Fragment more = new cn.garretix.sightplus.domain.found.PlayMoreFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("ieId", ieId);
        args.putString("title", "Panda");
        more.setArguments(args);
        return open(activity, more);
    }

    @Test
    public void playMoreListsTheShowsOfAnArAndAnEmptyFirstPageShowsTheEmptyView() {
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> made = show("" + i, "5", "u" + i);
            made.put("ieId", "9");
            server.store.shows.add(made);
        }
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        View page = playMore(activity, "9").getView();
        RecyclerView grid = page.findViewById(R.id.recycler_view_relate_show);
        StubServerRule.await(() -> cardName(grid, 1) != null);
        assertEquals("useru2", cardName(grid, 1));
        assertEquals("9", server.received("/show/get-ar-show-list").get(0).p("ieId"));
        grid.getChildAt(1).performClick(); // no entry source given: the detail pager opens all the same
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_detail") != null);
        ShowDetailFragment detail = (ShowDetailFragment) activity.getFragmentManager().findFragmentByTag("show_detail");
        assertEquals(1, ((ViewPager) detail.getView().findViewById(R.id.vertical_viewpager)).getCurrentItem());

        // AR "8" has no shows here. The empty view must show and the no-network view stay hidden,
        // which tells an empty result apart from a failure.
        View empty = playMore(activity, "8").getView();
        StubServerRule.await(() -> empty.findViewById(R.id.found_failed_page).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.no_net_view).getVisibility());
    }

    @Test
    public void playMoreAsksForEachNextPageOnceNothingPastTheLastAndAnEmptyRefreshEmptiesIt() {
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> made = show("" + i, "5", "u" + i);
            made.put("ieId", "9");
            server.store.shows.add(made);
        }
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        Fragment more = playMore(activity, "9");
        RecyclerView grid = more.getView().findViewById(R.id.recycler_view_relate_show);
        // Paging leaves three requests, so the refresh below is the fourth.
        pagesOnce(grid, (ShowDetailFragment.PageScrollListener) more, "/show/get-ar-show-list", 0);
        server.store.shows.clear();
        android.support.v4.widget.SwipeRefreshLayout swipe = more.getView().findViewById(R.id.swipe_refresh_relate_show);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) more).onRefresh();
        StubServerRule.await(() -> server.received("/show/get-ar-show-list").size() == 4);
        StubServerRule.idleFor(300);
        assertTrue(!swipe.isRefreshing());
        // An empty refresh leaves zero items, with not even the extra item that follows a loaded
        // page.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void collectionTabAsksToLogInAndListsTheCollectionOfWhoeverLogsIn() {
        // addAr returns the stored AR, and a collection entry is the string user id + ">" + AR id.
        Map<String, Object> dino = server.store.addAr("1", "Dino", "123456");
        server.store.collections.add("u5>" + dino.get("id"));
        // The controller is kept so the screen can be recreated later in the test.
        org.robolectric.android.controller.ActivityController<FoundActivity> controller = Robolectric.buildActivity(FoundActivity.class).setup();
        FoundActivity activity = controller.get();
        final java.util.List<String> changes = new java.util.ArrayList<>();
        // The callback records only collection changes, which the wait below requires before
        // checking the grid.
        View tab = open(activity, cn.garretix.sightplus.domain.specialtab.CollectionFragment.newInstance("", 0,
                new cn.garretix.sightplus.domain.specialtab.CollectionFragment.CollectionCallback() {
                    public void onItemSelected(cn.garretix.sightplus.domain.specialtab.SpecialListModel.ResultEntity.ItemsEntity item, String isAutoPlay) {
                    }

                    public void onCollectionEmpty() {
                    }

                    public void onCollectionChanged() {
                        changes.add("changed");
                    }
                })).getView();
        // No user id is set yet, so the tab shows the login prompt.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_login_registe).getVisibility());

        // Setting the user id and posting the login event must make the tab load u5's collection
        // and hide the prompt.
        SightPlusApplication.getApplication().user().put("userId", "u5");
        unnamed.EventBusHolder.bus.post(new unnamed.ProfileUpdatedEvent(true));
        RecyclerView grid = tab.findViewById(R.id.special_tab_recyclerview);
        StubServerRule.await(() -> cardName(grid, 0) != null && !changes.isEmpty());
        assertEquals("Dino", cardName(grid, 0));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_login_registe).getVisibility());
        assertEquals("u5", server.received("/mobile/get-collection-list").get(0).p("userId"));
        // the system recreates the screen: the tab comes back without its callback and lists the collection again
        controller.recreate();
        // The recreated tab is found by the tag "test" that open gave it.
        RecyclerView again = controller.get().getFragmentManager().findFragmentByTag("test").getView().findViewById(R.id.special_tab_recyclerview);
        // Two requests for the collection ids means one per creation of the tab.
        StubServerRule.await(() -> server.received("/mobile/get-collection-ids").size() == 2);
        StubServerRule.await(() -> cardName(again, 0) != null);
        assertEquals("Dino", cardName(again, 0));
    }

    /**
     * commitNow adds the fragment synchronously, so callers can use getView as soon as this
     * returns. Every fragment opened here gets the tag "test".
     */
    static Fragment open(FoundActivity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction().add(R.id.fragContainer, fragment, "test").commitNow();
        return fragment;
    }

    @Test
    public void hotListShowsBannersAndArsAndABannerOpensItsCampaign() {
        server.store.addAr("1", "Dino", "123456");
        server.store.addAr("1", "Panda", "654321");
        server.store.campaigns.add(Store.map("id", "7", "activityTitle", "Summer", "advertisePhoto", "http://img.example/s.png",
                "content", "Dance", "modelType", "1", "code", "111111", "ieId", "9"));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        Fragment play = open(activity, new cn.garretix.sightplus.domain.found.PlayFragment());
        RecyclerView list = play.getView().findViewById(R.id.recycler_play);
        // Position 0 holds the banner, so the first AR, "Dino", is the card at 1.
        StubServerRule.await(() -> cardName(list, 1) != null);
        assertEquals("Dino", cardName(list, 1));
        // Clicking the banner opens the page of campaign 7 and asks for its info by id.
        list.getChildAt(0).performClick();
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_active") != null);
        StubServerRule.await(() -> server.received("/activity/get-activity-info").size() == 1);
        assertEquals("7", server.received("/activity/get-activity-info").get(0).p("id"));
    }

    @Test
    public void hotListAsksForEachNextPageOnceAndNothingPastTheLast() {
        for (int i = 0; i < 25; i++) server.store.addAr("1", "Ar" + i, "" + (100000 + i));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView list = open(activity, new cn.garretix.sightplus.domain.found.PlayFragment()).getView().findViewById(R.id.recycler_play);
        // lastFooter 1: this list keeps its extra item after the last page, so all 25 ARs make 26
        // items.
        pagesOnce(list, null, "/ar/get-ar-list", 1);
    }

    @Test
    public void arLibraryHasATabPerCategoryListingItsArs() {
        // ARs sit in categories 1 and 2. The two named categories plus one first tab make three
        // tabs, and the "Animals" page lists only Dino.
        server.store.arCategories.add(Store.map("id", "2", "name", "Animals"));
        server.store.arCategories.add(Store.map("id", "3", "name", "Space"));
        server.store.addAr("1", "Car", "123456");
        server.store.addAr("2", "Dino", "654321");
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        Fragment library = open(activity, new cn.garretix.sightplus.domain.found.ResLibraryFragment());
        android.support.design.widget.TabLayout tabs = library.getView().findViewById(R.id.tl_type);
        StubServerRule.await(() -> tabs.getTabCount() == 3);
        assertEquals("Animals", tabs.getTabAt(1).getText().toString());
        Fragment animals = library.getChildFragmentManager().findFragmentByTag("pager:" + R.id.found_vp + ":1");
        RecyclerView list = animals.getView().findViewById(R.id.fd_card_listView);
        StubServerRule.await(() -> cardName(list, 0) != null);
        assertEquals("Dino", cardName(list, 0));
        assertEquals(null, cardName(list, 1));

        // All -> Space -> All: the page the pager let go of comes back, not blank
        ViewPager pager = library.getView().findViewById(R.id.found_vp);
        // Jumping without smooth scroll to the far page and back gives the pager the chance to let
        // page 0 go.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        Fragment all = library.getChildFragmentManager().findFragmentByTag("pager:" + R.id.found_vp + ":0");
        // Page 0 must still be added, with its view attached to a parent.
        assertTrue(all.isAdded() && all.getView().getParent() != null);
    }

    @Test
    public void arTabAsksForEachNextPageOnceAgainAfterAFailureAndAnOfflineRefreshWithoutACopyStopsSpinning() {
        for (int i = 0; i < 25; i++) server.store.addAr("2", "Ar" + i, "" + (100000 + i));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView list = open(activity, cn.garretix.sightplus.domain.found.PlayCardFragment.newInstance("2", ""))
                .getView().findViewById(R.id.fd_card_listView);
        pagesOnce(list, null, "/mobile/get-ar", 0);

        // A second tab for category 2 sends the fourth request, for page 1.
        RecyclerView again = open(activity, cn.garretix.sightplus.domain.found.PlayCardFragment.newInstance("2", ""))
                .getView().findViewById(R.id.fd_card_listView);
        StubServerRule.await(() -> again.getAdapter().getItemCount() == 11);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // offline: nothing answers
        try {
            // page 2 fails offline, and is asked for again once back online
            bottomOut(again);
            StubServerRule.await(() -> again.getLayoutManager().canScrollVertically());
            System.setProperty("http.proxyPort", port);
            bottomOut(again);
            // Back online, a new bottom-out makes the fifth request, and entry 4 must ask for page
            // 2 again.
            StubServerRule.await(() -> server.received("/mobile/get-ar").size() == 5);
            assertEquals("2", server.received("/mobile/get-ar").get(4).p("page"));

            System.setProperty("http.proxyPort", "1");
            // Category 3 is opened offline with nothing loaded before, so it shows the failed page
            // and its refresh must still stop the spinner.
            Fragment space = open(activity, cn.garretix.sightplus.domain.found.PlayCardFragment.newInstance("3", ""));
            StubServerRule.await(() -> space.getView().findViewById(R.id.found_failed_page).getVisibility() == View.VISIBLE);
            android.support.v4.widget.SwipeRefreshLayout swipe = space.getView().findViewById(R.id.res_swipe_refresh);
            swipe.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) space).onRefresh();
            StubServerRule.await(() -> !swipe.isRefreshing());
            RecyclerView spaceList = space.getView().findViewById(R.id.fd_card_listView);
            assertTrue(spaceList.getLayoutManager().canScrollVertically());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void homeTabsRateReminderAndDoubleBackToExit() {
        // The counter starts at 5. Launching shows an alert dialog and raises the counter to 6.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("directRe", 5).apply();
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("directRe", 0));

        // Going me, found, me must leave the me tab showing and the found tab hidden.
        for (int tab : new int[]{R.id.rb_me, R.id.rb_found, R.id.rb_me}) {
            activity.findViewById(tab).performClick();
            activity.getFragmentManager().executePendingTransactions();
        }
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAG_ME").isVisible());
        assertTrue(!activity.getFragmentManager().findFragmentByTag("FRAG_FOUND").isVisible());

        // The first back press only toasts. The second starts MainActivity with extra "finish" set
        // to "true" and finishes this activity.
        activity.onBackPressed();
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        android.content.Intent main = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("finish"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentsOfTheShowOnTheCurrentPageAreListed() {
        server.store.shows.add(show("1", "5", "u1"));
        // target "4" with targetId "1" ties the comment to show 1.
        server.store.comments.add(Store.map("commentId", "50", "target", "4", "targetId", "1", "userId", "u2",
                "nickName", "Ann", "content", "Nice panda"));
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        RecyclerView grid = grid(page(activity, 1));
        StubServerRule.await(() -> cardName(grid, 0) != null);
        grid.getChildAt(0).performClick();
        StubServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("show_detail") != null);
        ((ShowDetailFragment) activity.getFragmentManager().findFragmentByTag("show_detail")).showComments(0);
        activity.getFragmentManager().executePendingTransactions();
        View dialog = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof cn.garretix.sightplus.domain.found.ShowDetailCommentFragment) dialog = f.getView();
        }
        android.widget.ListView list = dialog.findViewById(R.id.show_comment_list);
        StubServerRule.await(() -> list.getAdapter().getCount() == 1);
        // Each row reads as nickname, a colon, then the content, and the request carries the show
        // id "1".
        assertEquals("Ann: Nice panda", list.getAdapter().getItem(0));
        assertEquals("1", server.received("/mobile/get-activity-comment").get(0).p("id"));
    }
}
