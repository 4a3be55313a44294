/*
 * Feeds a RecyclerView from a list of collected items that the adapter owns, binding each row
 * through ShowCardHolder with a title and an icon and passing taps up with the row's current
 * position. Changing the list and notifying the view are separate steps. addItems and removeItemAt
 * only change the list, so the caller must follow them with refreshFrom, onItemRemoved or
 * refreshSelection for the rows to match.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.specialtab.SpecialListModel;

/**
 * The collected effects; the one the screen marks as selected, or else the special one it was
 * opened for, is highlighted. A tap asks the screen to play the item.
 */
public class CollectionAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface ItemListener {
        void onPlayItem(int position, String isAutoPlay);

        void onReset();
    }

    private final List<SpecialListModel.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private ItemListener listener;
    private String specialId;

    public CollectionAdapter(Context context) {
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying. After adding a page to 20 items, a caller would call
     * refreshFrom(20) to redraw rows 20 onward.
     */
    public void addItems(List<SpecialListModel.ResultEntity.ItemsEntity> list) {
        items.addAll(list);
    }

    /**
     * Redraws every row from position to the end. With 30 items and position 20, the range covers
     * 10 rows.
     */
    public void refreshFrom(int position) {
        notifyItemRangeChanged(position, items.size() - position);
    }

    /** Forgets the special item, so only the screen's selection is highlighted. */
    public void resetState() {
        specialId = null;
        if (listener != null) {
            listener.onReset();
        }
    }

    public void refreshSelection() {
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored, and no notification is sent here.
     */
    public void removeItemAt(int position) {
        if (position < items.size()) {
            items.remove(position);
        }
    }

    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        SpecialListModel.ResultEntity.ItemsEntity item = items.get(position);
        holder.bind(item.getTitle(), item.getPhotoIcon(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is used rather than the bound position, so a row shifted
                    // by a later removal reports where it sits now. The "1" is passed as the
                    // isAutoPlay flag.
                    listener.onPlayItem(holder.getAdapterPosition(), "1");
                }
            }
        });
        // A row is highlighted when the item's own selected flag is set or its id equals
        // specialId. A null specialId never matches, because equals is called on the item's id.
        holder.itemView.setSelected(item.isSelected || item.getId().equals(specialId));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
