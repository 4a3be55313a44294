/*
 * Turns a tap on a history row into a submitted code. It takes the entry at the tapped position
 * from the fragment's list, logs it and passes the code to UnityReceiver. It then closes the soft
 * keyboard and backs out of the page.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.garretix.sightplus.InputFragment;
import cn.garretix.sightplus.model.MarkCode;
import cn.garretix.sightplus.unity.UnityReceiver;
import cn.garretix.sightplus.util.ArLog;

/**
 * A tap on a history entry sends its code to Unity and leaves the page.
 */
public class MarkCodeSelectListener implements AdapterView.OnItemClickListener {
    private final InputFragment fragment;

    public MarkCodeSelectListener(InputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes row positions match list indexes one to one, so no header rows may sit above the
        // entries.
        MarkCode markCode = (MarkCode) InputFragment.getMarkCodes(fragment).get(position);
        ArLog.d(InputFragment.getLogTag(fragment), "submit code: " + markCode.getCode());
        UnityReceiver.handleCode(markCode.getCode());
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Runs after the hand-off, so leaving the page never comes before the code is sent.
        fragment.getActivity().onBackPressed();
    }
}
