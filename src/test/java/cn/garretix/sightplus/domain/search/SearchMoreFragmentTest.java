package cn.garretix.sightplus.domain.search;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.garretix.sightplus.R;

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

    @Test
    public void seeAllShowsPagesOnAsTheDetailPagerNearsTheEnd() {
        Map<String, Object> author = server.store.addUser("13500000000", "author", "secret1");
        for (int i = 0; i < 12; i++) {
            server.store.addShow(author, "dino show " + i, null);
        }
        server.store.addShow(author, "cat show", null);
        SearchMoreFragment fragment = new SearchMoreFragment();
        Bundle args = new Bundle();
        args.putString("search_value", "dino");
        args.putInt("search_type", 2);
        fragment.setArguments(args);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.fragment_more_search);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 10);

        fragment.onPageChanged(8);
        StubServerRule.await(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals("2", server.received("/search/search").get(1).p("page"));
        assertEquals("dino", server.received("/search/search").get(1).p("keyword"));
    }
}
