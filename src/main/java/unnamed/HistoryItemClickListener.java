/*
 * Handles taps on the history list of AR items. The tapped position indexes straight into the list
 * given at construction, so that list must match the rows in order. The item's code is logged
 * before MainActivity starts.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.garretix.sightplus.HistoryActivity;
import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.util.ArLog;

import java.util.ArrayList;

/**
 * Opening an AR item of the history plays it again: MainActivity with type "1" and its code.
 */
public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final HistoryActivity activity;
    private final ArrayList<ArInfo> items;

    public HistoryItemClickListener(HistoryActivity activity, ArrayList<ArInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArInfo arInfo = items.get(position);
        // The log tag is the activity's class name, read through its static accessor.
        ArLog.d(HistoryActivity.getClassName(activity), "play " + arInfo.getCode());
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("code", arInfo.getCode());
        activity.startActivity(intent);
    }
}
