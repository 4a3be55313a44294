/*
 * Routes the profile screen's clicks and the nickname field's editor action to static helpers on
 * ProfileActivity, passing along the activity given at construction.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.ProfileActivity;

/**
 * Clicks of the profile screen's rows (avatar: pick an image; nickname row or arrow: edit inline)
 * and the nickname input's done action, which uploads the new nickname.
 */
public class ProfileClickListener implements View.OnClickListener, TextView.OnEditorActionListener {
    private final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any id not listed here are ignored.
        if (id == R.id.rl_profile_avatar) {
            ProfileActivity.pickImage(activity);
        } else if (id == R.id.rl_profile_nick_name || id == R.id.iv_profile_nick_name_arrow) {
            ProfileActivity.openNicknameEditor(activity);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key on a hardware keyboard, where actionId is 0 and event is
        // non-null.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_NULL) {
            String nickName = v.getText().toString().trim();
            // The text is trimmed first, so "  " sends nothing; the action is still consumed
            // either way, and the key event goes no further.
            if (nickName.length() > 0) {
                ProfileActivity.submitNickName(activity, nickName);
            }
            return true;
        }
        return false;
    }
}
