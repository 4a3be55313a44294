/*
 * Keeps its own list of show cards and draws each one with a ShowCardHolder. The list grows page
 * by page through addItems and is emptied with clearItems, and both call notifyDataSetChanged.
 * Taps reach the optional listener as adapter positions only, so the owner maps them back to its
 * own data.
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
 * Cards of the follows tab; a tap reports the card's position.
 */
public class FollowShowAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This list is owned by the adapter. Callers never pass a list in; they only feed pages to it.
     */
    private final List<ShowListModel.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private OnItemClickListener listener;

    public FollowShowAdapter(Context context) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addItems(List<ShowListModel.ResultEntity.ItemsEntity> page) {
        // Appends without removing duplicates, so a refresh must call clearItems first.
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
        // The holder gets both the item and the click handler and decides which view the handler
        // is attached to.
        holder.bind(items.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set is ignored.
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
