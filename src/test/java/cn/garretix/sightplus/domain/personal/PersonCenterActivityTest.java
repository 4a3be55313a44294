/*
 * Runs PersonCenterActivity's fans and follows fragments against the server rule's store. Before
 * each test, three users are seeded (a fan following user 1 and an idol followed by user 1), the
 * viewer is logged in as user 1, and their own center is opened. The list helper finds a hosted
 * fragment by type and forces layout until rows exist. The tests then assert on follow state in
 * the store and on which requests were received.
 */
package cn.garretix.sightplus.domain.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.personal.fans.FansFragment;
import cn.garretix.sightplus.domain.personal.follows.FollowsFragment;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import java.util.LinkedHashMap;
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
public class PersonCenterActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private PersonCenterActivity activity;

    /**
     * Users are keyed by a mobile number built from a fixed prefix plus the id, and each token is
     * "tok-" plus the id.
     */
    private void user(String id, String nick) {
        server.store.users.put("1380000" + id, new LinkedHashMap<>(Map.of("id", id, "mobile", "1380000" + id,
                "token", "tok-" + id, "nickname", nick, "avatar", "")));
    }

    @Before
    public void openOwnCenter() throws Exception {
        user("1", "Me");
        user("2", "Fan");
        user("3", "Idol");
        // The follows map goes from follower id to the set of ids they follow: here user 2 follows
        // user 1, and user 1 follows user 3.
        server.store.follows.computeIfAbsent("2", k -> new java.util.LinkedHashSet<>()).add("1");
        server.store.follows.computeIfAbsent("1", k -> new java.util.LinkedHashSet<>()).add("3");
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(), new JSONObject().put("id", "1").put("token", "tok-1"));
        activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
    }

    /**
     * Returns the first hosted fragment of the given type once its list has rows, and throws
     * AssertionError when no such fragment is hosted.
     */
    private RecyclerView list(Class<? extends Fragment> type, int listId) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                final RecyclerView list = (RecyclerView) f.getView().findViewById(listId);
                StubServerRule.await(() -> {
                    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1000, 1000);
                    return list.getChildCount() > 0;
                });
                return list;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void followingAFanBackMakesThemMutual() {
        RecyclerView fans = list(FansFragment.class, R.id.center_fans_list);
        TextView button = (TextView) fans.getChildAt(0).findViewById(R.id.person_row_follow);
        assertEquals("Fan", ((TextView) fans.getChildAt(0).findViewById(R.id.person_row_name)).getText().toString());
        // User 1 does not follow the fan back yet, so the button offers a plain follow.
        assertEquals(activity.getString(R.string.follow), button.getText().toString());

        button.performClick();
        // The wait needs both the store change and the button being enabled again before the row
        // is rebound.
        StubServerRule.await(() -> server.store.follows("1", "2") && button.isEnabled());
        // A new layout pass rebinds the row, so its label now reflects the mutual follow.
        fans.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        fans.layout(0, 0, 1000, 1000);
        assertEquals(activity.getString(R.string.mutual_follow),
                ((TextView) fans.getChildAt(0).findViewById(R.id.person_row_follow)).getText().toString());
    }

    @Test
    public void unfollowingFromMyFollowsIsSent() {
        RecyclerView follows = list(FollowsFragment.class, R.id.center_follows_list);
        // The only row in the follows list is the idol, user 3.
        follows.getChildAt(0).findViewById(R.id.person_row_follow).performClick();
        StubServerRule.await(() -> !server.store.follows("1", "3"));
        assertTrue(server.received("/user/unfollow").size() == 1);
    }

    @Test
    public void twoStopsAtTheEndBeforeTheReplyAskForTheNextPageOnce() throws Exception {
        // Users 10 to 21 each follow user 1 and are followed back, which makes 13 fans and 13
        // follows, more than one page each.
        for (int i = 10; i < 22; i++) {
            user("" + i, "U" + i);
            server.store.follows.computeIfAbsent("" + i, k -> new java.util.LinkedHashSet<>()).add("1");
            server.store.follows.get("1").add("" + i);
        }
        // The activity from setup loaded before these users existed, so a second one is built, and
        // both sets of requests are counted.
        activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        for (RecyclerView list : new RecyclerView[]{list(FansFragment.class, R.id.center_fans_list),
                list(FollowsFragment.class, R.id.center_follows_list)}) {
            StubServerRule.await(() -> list.getAdapter().getItemCount() >= 10);
            list.scrollBy(0, 100000);
            // Two stops at the end are expected to produce only one page-2 request.
            for (int i = 0; i < 2; i++) {
                list.smoothScrollBy(0, 1);
                list.stopScroll();
            }
        }
        StubServerRule.await(() -> server.received("/user/get-fans").size() >= 3 && server.received("/user/get-follows").size() >= 3);
        StubServerRule.idleFor(300);
        for (String path : new String[]{"/user/get-fans", "/user/get-follows"}) {
            // Sorted because requests may interleave. Traced: page 1 from the setup activity, page
            // 1 from this one, and one page 2 gives [1, 1, 2].
            assertEquals(path, "[1, 1, 2]", server.received(path).stream().map(r -> r.p("page")).sorted().toList().toString());
        }
    }

    @Test
    public void anotherUsersFansAskALoggedOutViewerToLogInFirst() throws Exception {
        // The profile is cleared, so the viewer of user 1's fans is logged out.
        ProfileUtil.clear(SightPlusApplication.getApplication());
        activity = Robolectric.buildActivity(PersonCenterActivity.class, new android.content.Intent()
                .putExtra("centerType", 2).putExtra("userId", "1").putExtra("nickName", "Me")).setup().get();
        RecyclerView fans = list(FansFragment.class, R.id.center_fans_list);
        // A logged-out follow tap must start LoginActivity for a result and send no follow
        // request.
        fans.getChildAt(0).findViewById(R.id.person_row_follow).performClick();
        assertEquals(cn.garretix.sightplus.UI.Me.LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, server.received("/user/follow").size());
    }
}
