/*
 * Builds a StateCodePopup over the lines and adds a click listener that splits the tapped line at
 * its first space into state and title. The listener reports both with the derived code, then
 * dismisses the popup.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Builds the area-code popup; a choice of "+86 China" reports state "+86", code "86" and title
 * "China", then closes the popup.
 */
public class StateCodePopupHelper {

    public interface OnStateSelectedListener {
        void onSelected(String state, String code, String title);
    }

    public static StateCodePopup create(final ArrayList<String> states, Activity activity, final OnStateSelectedListener listener) {
        final StateCodePopup popup = new StateCodePopup(activity, states);
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String line = states.get(position).trim();
                // A line with no space gives the whole line as the state and an empty title, e.g.
                // "+1" reports "+1", "1" and "".
                int space = line.indexOf(' ');
                String state = space < 0 ? line : line.substring(0, space);
                String title = space < 0 ? "" : line.substring(space + 1).trim();
                // The code is the state with one leading plus removed; a state with no plus is
                // reported unchanged as both state and code.
                listener.onSelected(state, state.startsWith("+") ? state.substring(1) : state, title);
                popup.dismiss();
            }
        });
        return popup;
    }
}
