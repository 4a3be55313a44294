/*
 * Switches the pages of the home screen's bottom tabs. For Found or Me it first hides the other
 * tab's fragment, found by its tag. It then hands FoundActivity a fresh intent whose "frag" extra
 * names the page to show. onNewIntent is called directly on the running activity rather than
 * starting it again. The middle tab starts MainActivity.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.R;

/**
 * Bottom tabs of the home screen: Found and Me switch the page as an intent with "frag" would;
 * the middle tab goes back to the AR scan of MainActivity.
 */
public class FoundTabClickListener implements View.OnClickListener {

    private final FoundActivity activity;

    public FoundTabClickListener(FoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_found:
                hide("FRAG_ME");
                // Calling onNewIntent in place runs the activity's page switch at once, with no
                // activity start. The Me page's hide has already been committed when this runs.
                activity.onNewIntent(new Intent(activity, FoundActivity.class).putExtra("frag", "found"));
                break;
            case R.id.rb_me:
                hide("FRAG_FOUND");
                activity.onNewIntent(new Intent(activity, FoundActivity.class).putExtra("frag", "me"));
                break;
            case R.id.rb_second:
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            default:
                break;
        }
    }

    /** A tab shows only its own page: the other tab's page is hidden first. */
    private void hide(String tag) {
        // A tag with no fragment, as when that page was never added, leaves nothing to hide.
        Fragment page = activity.getFragmentManager().findFragmentByTag(tag);
        if (page != null) {
            activity.getFragmentManager().beginTransaction().hide(page).commit();
        }
    }
}
