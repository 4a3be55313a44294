/*
 * Holds a growing list of featured items and binds each to a ShowCardHolder with a click handler.
 * setItems appends rather than replaces, so pages pile up until clearItems empties the list; both
 * refresh the whole view.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * Cards of the featured grid. A tap reports action 0 for a show and 1 for an activity card
 * (type "2"), with the item's id and author.
 */
public class ItemAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface ItemActionListener {
        void onItemAction(int pos, String id, String name, int action);
    }

    private final List<ShowListModel.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private ItemActionListener actionListener;

    public ItemAdapter(Context context) {
    }

    public void setActionListener(ItemActionListener listener) {
        actionListener = listener;
    }

    /** Appends a loaded page. */
    public void setItems(List<ShowListModel.ResultEntity.ItemsEntity> page) {
        items.addAll(page);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        final ShowListModel.ResultEntity.ItemsEntity item = items.get(position);
        holder.bind(item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set is ignored.
                if (actionListener != null) {
                    // Type "2" gives action 1; any other type, null included, gives 0.
                    int action = "2".equals(item.getType()) ? 1 : 0;
                    // getAdapterPosition is read at tap time, so it follows later inserts. It can
                    // be NO_POSITION (-1) while the item is being removed.
                    actionListener.onItemAction(holder.getAdapterPosition(), item.getId(), item.getNickName(), action);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
