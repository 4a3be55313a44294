/*
 * Holds the campaigns and the index of the single expanded row. setData and expand change that
 * state and redraw, and getView applies the expanded flag to whichever row matches.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.model.Campaign;

/** BrowseScreen's campaign rows; at most one row is expanded. */
public class CampaignListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<Campaign> data = new ArrayList<Campaign>();
    /**
     * Index into data of the expanded row, or -1 when none is.
     */
    private int expanded = -1;

    public CampaignListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Campaign> data) {
        this.data = data;
        // Reset because the old index could point at a different campaign, or past the end, in the
        // new list.
        expanded = -1;
        notifyDataSetChanged();
    }

    /**
     * Expands the row at a list position that counts the list's header, as onItemClick gives it;
     * tapping the expanded row again collapses it.
     */
    public void expand(int listPosition) {
        // Subtracts the header: a tap at list position 3 expands data index 2, and a second tap at
        // 3 sets it back to -1.
        int index = listPosition - 1;
        expanded = expanded == index ? -1 : index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Campaign getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the cast assumes the root of campaign_list_item is
        // a CampaignListItem.
        CampaignListItem item = (CampaignListItem) (convertView != null ? convertView
                : inflater.inflate(R.layout.campaign_list_item, parent, false));
        item.setCampaign(getItem(position));
        // Every bound row gets its flag set, so a recycled row that was expanded collapses again.
        item.setExpanded(position == expanded);
        return item;
    }
}
