package cn.garretix.sightplus.domain.mypraise;

import static org.junit.Assert.assertEquals;
import static server.Store.map;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;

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

    private void like(String target, Object id) {
        server.store.likes.add(map("userId", me.get("id"), "target", target, "targetId", id, "time", "2026-12-14 10:00"));
    }

    private RecyclerView show(Fragment fragment, int listId) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (RecyclerView) fragment.getView().findViewById(listId);
    }

    @Test
    public void praisedShowsPageInAndFollowTheDetailPager() {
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
        assertEquals("2", server.received("/mypraise/get-show-praise").get(1).p("page"));
    }

    @Test
    public void praisedPlaysAreListed() {
        like("2", server.store.addAr("1", "Dino", "123456").get("id"));
        RecyclerView list = show(MPPlayFragment.newInstance(null, null), R.id.recycler_view_imp);
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 1);
    }
}
