/*
 * List adapter that binds each ArInfo's title into a history_title text view of the given row
 * layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.ArInfo;

import java.util.ArrayList;

/**
 * Rows of the AR history: each AR item's title.
 */
public class ArInfoAdapter extends ArrayAdapter<ArInfo> {
    private final int layout;

    public ArInfoAdapter(Context context, int layout, ArrayList<ArInfo> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; otherwise the layout is inflated without attaching, so
        // the list attaches it itself. The layout must hold a history_title TextView or the cast
        // below fails.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) row.findViewById(R.id.history_title)).setText(getItem(position).getTitle());
        return row;
    }
}
