/*
 * RecyclerView adapter over a growing list of AR items, each drawn by a ShowCardHolder with the
 * item's title and photo. setItems appends pages and clear wipes the list, each followed by a full
 * notifyDataSetChanged; a tap goes to the optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.found.GetAr;

/**
 * Cards of the AR items of a category (picture and title); a tap reports the item's id and title.
 */
public class ArCardAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface OnArItemClickListener {
        void onArItemClick(String itemId, String albumName);
    }

    private final List<GetAr.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private OnArItemClickListener listener;

    public ArCardAdapter(Context context) {
    }

    public void setOnArItemClickListener(OnArItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends a loaded page. */
    public void setItems(List<GetAr.ResultEntity.ItemsEntity> page) {
        // Items are not deduplicated, so reloading page one needs clear first, or the items
        // repeat.
        items.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(ShowCardHolder holder, int position) {
        // The item is final, so a click reports the item bound now, even if the list changes
        // later.
        final GetAr.ResultEntity.ItemsEntity item = items.get(position);
        holder.bind(item.getTitle(), item.getPhoto(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The title serves as both the card's label and the albumName argument.
                    listener.onArItemClick(item.getId(), item.getTitle());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
