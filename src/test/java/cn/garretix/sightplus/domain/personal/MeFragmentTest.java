/*
 * Checks the Me tab of FoundActivity: the header while logged out and logged in, the praise and
 * settings entries, and how a logout result from settings resets the header. Profile data comes
 * from ProfileUtil before the activity is built, and openMeTab switches tabs and flushes fragment
 * transactions.
 */
package cn.garretix.sightplus.domain.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.UI.Me.SettingsActivity;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A show is seeded before the activity starts. Pending transactions are then executed so the
     * Me fragment's views exist before any lookup.
     */
    private FoundActivity openMeTab() {
        server.store.addShow(null, "a show", null);
        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        activity.findViewById(R.id.rb_me).performClick();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * The row is treated as a ViewGroup whose last child is the dot.
     */
    private static boolean dotShown(View row) {
        ViewGroup group = (ViewGroup) row;
        return group.getChildAt(group.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loggedOutTheHeaderAsksToLogIn() {
        FoundActivity activity = openMeTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.me_login_click).getVisibility());
        // A logged-out tap on the profile area must start LoginActivity for a result.
        activity.findViewById(R.id.click_profile).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedInTheHeaderShowsTheUserAndLogoutResetsIt() throws Exception {
        // The assertions below tie this profile to a shown settings dot and a visible notice dot.
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(), new JSONObject().put("id", "5")
                .put("token", "tok-5").put("nickname", "Ann").put("pwdStatus", "1").put("unreadCount", "0"));
        FoundActivity activity = openMeTab();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.me_nickname)).getText().toString());
        assertEquals("a missing password shows the settings dot", true, dotShown(activity.findViewById(R.id.me_setting_click)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.me_notice_dot).getVisibility());

        activity.findViewById(R.id.me_praise_click).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The praise entry adds MyPraiseFragment under the tag my_praise; going back pops it again
        // before the settings tap.
        assertEquals(true, activity.getFragmentManager().findFragmentByTag("my_praise") instanceof
                cn.garretix.sightplus.domain.mypraise.MyPraiseFragment);
        activity.onBackPressed();

        activity.findViewById(R.id.me_setting_click).performClick();
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Handing settings an OK result whose reason is logout must bring the login prompt back
        // and hide the logged-in part of the header.
        Shadows.shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("reason", "logout"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.me_login_click).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.me_login_after).getVisibility());
    }
}
