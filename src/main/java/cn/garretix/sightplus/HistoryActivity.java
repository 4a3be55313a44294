/*
 * Shows ArInfo entries in the HistoryList view through ArInfoAdapter and the history_item layout,
 * and sends item taps to HistoryItemClickListener.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.garretix.sightplus.ResponseModel.ArInfo;

import java.util.ArrayList;

import unnamed.ArInfoAdapter;
import unnamed.HistoryItemClickListener;

public class HistoryActivity extends Activity {
    /**
     * Exposes the simple class name to code outside the activity.
     */
    public static String getClassName(HistoryActivity activity) {
        return activity.className;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        
        this.list = (ListView) this.findViewById(R.id.HistoryList);
        // The list starts empty, and the same object goes to both the adapter and the click
        // listener, so both work from the same entries.
        ArrayList<ArInfo> arinfo = new ArrayList<ArInfo>();
        adapter = new ArInfoAdapter(this, R.layout.history_item, arinfo);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new HistoryItemClickListener(this, arinfo));
    }

    private ListView list;
    private ArInfoAdapter adapter;
    private final String className = this.getClass().getSimpleName();

}
