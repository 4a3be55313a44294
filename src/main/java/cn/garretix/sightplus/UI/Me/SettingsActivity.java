/*
 * Lists the settings rows, opens each row's screen on click, and logs out from the last row. Rows
 * that need an account (profile, mobile and logout) are hidden when the session token is empty, so
 * a logged-out user sees only child mode and feedback. Logout asks the server to end the token and
 * then, on success or failure alike, clears the local profile, notifies listeners and finishes
 * with the logout reason.
 */
package cn.garretix.sightplus.UI.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.general.net.RequestWrapper;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import com.calletix.kendal.commonframe.base.BaseModel;

import unnamed.EventBusHolder;
import unnamed.ModelRequest;
import unnamed.ProfileUpdatedEvent;

/**
 * The Me tab's settings: profile, mobile binding, child mode, feedback and, while logged in,
 * logout, which ends with extra "reason" = "logout" for the Me tab.
 */
public class SettingsActivity extends com.calletix.kendal.commonframe.base.BaseActivity implements View.OnClickListener {
    /**
     * Every row gets this activity as its click listener; onClick maps each id to its action.
     */
    private static final int[] ROWS = {R.id.settings_profile, R.id.settings_mobile, R.id.settings_baby,
            R.id.settings_feedback, R.id.settings_logout};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        baseHelper().setTitle(getString(R.string.settings_title));
        // Login state is read once, at creation, with the same test that isUserLogin uses.
        boolean loggedIn = ((SightPlusApplication) getApplication()).user().getToken().length() > 0;
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
            // Child mode and feedback stay visible whether or not a user is logged in.
            if (row != R.id.settings_baby && row != R.id.settings_feedback) {
                findViewById(row).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.settings_mobile) {
            startActivity(new Intent(this, ProfileMobileVerifyActivity.class));
        } else if (id == R.id.settings_baby) {
            startActivity(new Intent(this, SettingsBabyActivity.class));
        } else if (id == R.id.settings_feedback) {
            startActivity(new Intent(this, SettingsFeedbackActivity.class));
        } else if (id == R.id.settings_logout) {
            // The token is read before the request, because logout clears the profile once the
            // answer comes.
            String token = ((SightPlusApplication) getApplication()).user().getToken();
            ModelRequest.Reply loggedOut = new ModelRequest.Reply() {
                @Override
                public void on(BaseModel model) {
                    logout();
                }
            };
            // The same reply serves as success and as failure, so a failed or refused request
            // still logs out locally.
            ModelRequest.send(RequestWrapper.Logout, ModelRequest.params("token", token), CommonResponse.class, loggedOut, loggedOut);
        }
    }

    /**
     * The session ends here whatever the server answered.
     */
    private void logout() {
        // The profile is cleared before the event, so isUserLogin is already false for anyone
        // reacting to it.
        ProfileUtil.clear((SightPlusApplication) getApplication());
        EventBusHolder.bus.post(new ProfileUpdatedEvent(false));
        // RESULT_OK with reason "logout" lets the caller tell a logout apart from a plain close.
        setResult(RESULT_OK, new Intent().putExtra("reason", "logout"));
        finish();
    }
}
