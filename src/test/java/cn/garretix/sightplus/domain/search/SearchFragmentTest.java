/*
 * Walks the search fragment opened from FoundActivity through one whole flow. First it waits for
 * the hot words to load into shared preferences. A keyword search must then fill the results list
 * and become the latest history entry. A six-digit code must start MainActivity with that code and
 * never send a second search request.
 */
package cn.garretix.sightplus.domain.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import unnamed.HistoryStore;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void searchFindsShowsKeepsHistoryAndPlaysASixDigitCode() {
        // Seeds an AR named Dino with code "123456", plus a show titled "Dino dance", so the
        // keyword has a match in both.
        server.store.addAr("1", "Dino", "123456");
        server.store.addShow(server.store.addUser("13200000000", "maker", "secret1"), "Dino dance", null);
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        NavigateUtils.navigateToSearchFragment(activity, "enter_from_found");
        activity.getFragmentManager().executePendingTransactions();
        // The "hot_search" preference containing "Dino" shows that the fragment has fetched its
        // hot words.
        StubServerRule.await(() -> SharedPreferencesUtil.getString(activity, "hot_search").contains("Dino"));

        EditText input = (EditText) activity.findViewById(R.id.search_input_text);
        input.setText("dino");
        // onEditorAction with IME_ACTION_SEARCH acts as pressing the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.group_list_view);
        // The results list settles at four items for this one AR and one show.
        StubServerRule.await(() -> results.getAdapter().getItemCount() == 4);
        // The keyword is kept as typed, in lower case, at the head of the history.
        assertEquals("dino", new HistoryStore(activity).getHistory().get(0).keyword);

        input.setText("123456");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The code opens the play screen directly. getNextStartedActivity returns that intent.
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("123456", play.getStringExtra("code"));
        // Only the keyword search reached the search endpoint; the code did not.
        assertTrue(server.received("/search/search").size() == 1);
    }
}
