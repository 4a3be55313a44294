/*
 * Shows or hides the select page's panel from one listener shared by several buttons; only the
 * clicked view's id decides the new state.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SelectFragment;

/** Select page: share opens the panel; close, or a tap on the panel, hides it again. */
public class SelectClickListener implements View.OnClickListener {
    private final SelectFragment fragment;

    public SelectClickListener(SelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the share button hides the panel, so a new button wired to this
        // listener will close it.
        boolean share = v.getId() == R.id.select_share_button;
        SelectFragment.getPanelLayout(fragment).setVisibility(share ? View.VISIBLE : View.GONE);
    }
}
