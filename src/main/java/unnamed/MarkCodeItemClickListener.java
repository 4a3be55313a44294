/*
 * Handles a tap on a history row by only writing its position to the debug log under the
 * fragment's log tag; it changes no state and sends nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.garretix.sightplus.InputFragment;
import cn.garretix.sightplus.util.ArLog;

/**
 * Logs a tap on a history entry. InputFragment replaces it at once with MarkCodeSelectListener.
 */
public class MarkCodeItemClickListener implements AdapterView.OnItemClickListener {
    private final InputFragment fragment;

    public MarkCodeItemClickListener(InputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArLog.d(InputFragment.getLogTag(fragment), "history item clicked: " + position);
    }
}
