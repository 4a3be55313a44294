/*
 * Lists the code history and lets each row's pin icon reorder it. getView fills a row from the
 * MarkCode at its position and wires the pin to togglePin. togglePin takes the entry out of
 * markCodes, flips its pinned flag and puts it back at the top or just below the pinned block. It
 * then redraws the list and hands it to MarkCodeManager to be written. The list passed to the
 * constructor backs the adapter, so the new order shows as soon as notifyDataSetChanged runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.garretix.sightplus.InputFragment;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.model.MarkCode;

/**
 * Rows of the code history: code, description and a pin icon. A tap on the pin moves the entry
 * to the top, or unpinned right after the pinned ones; the new order is saved.
 */
public class MarkCodeAdapter extends ArrayAdapter<MarkCode> {
    private final InputFragment fragment;
    private final int layout;
    /**
     * The list that togglePin reorders and saves.
     */
    private ArrayList<MarkCode> markCodes;

    public MarkCodeAdapter(InputFragment fragment, Context context, int layout, ArrayList<MarkCode> markCodes) {
        super(context, layout, markCodes);
        this.fragment = fragment;
        this.layout = layout;
        this.markCodes = markCodes;
    }

    public void setMarkCodes(ArrayList<MarkCode> markCodes) {
        this.markCodes = markCodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation but still get every field and a new pin listener below, so
        // nothing from a previous entry stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        final MarkCode markCode = getItem(position);
        ((TextView) convertView.findViewById(R.id.mark_code_code)).setText(markCode.getCode());
        ((TextView) convertView.findViewById(R.id.mark_code_desc)).setText(markCode.getDesc());
        ImageView top = (ImageView) convertView.findViewById(R.id.mark_code_top);
        top.setImageResource(markCode.istop() ? R.drawable.input_top : R.drawable.input_top_ori);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePin(markCode);
            }
        });
        return convertView;
    }

    private void togglePin(MarkCode markCode) {
        // Removed first so the pinned count below never includes the entry itself.
        markCodes.remove(markCode);
        markCode.setIstop(!markCode.istop());
        // Pinning leaves index at 0, so the entry goes first. Unpinning counts the pinned entries
        // left, e.g. two pinned gives index 2, right after them.
        int index = 0;
        if (!markCode.istop()) {
            for (MarkCode item : markCodes) {
                if (item != null && item.istop()) {
                    index++;
                }
            }
        }
        markCodes.add(index, markCode);
        notifyDataSetChanged();
        MarkCodeManager.getInstance(fragment.getActivity()).saveMarks(markCodes);
    }
}
