/*
 * A popup whose content is a white ListView of the given lines, each drawn with the platform's
 * simple list item layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Bottom list of "+NN Country" lines to choose the phone area code from.
 */
public class StateCodePopup extends PopupWindow {
    final ListView listView;

    StateCodePopup(Activity activity, ArrayList<String> states) {
        // The popup is full width and half the screen height in pixels, e.g. 960 on a
        // 1920-pixel-high display. The last argument makes it focusable, so it takes key and touch
        // input.
        super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels / 2, true);
        listView = (ListView) getContentView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, states));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Because a background drawable is set, a touch outside the popup dismisses it.
        setOutsideTouchable(true);
    }
}
