/*
 * RecyclerView adapter over a growing list of show items, each drawn by a ShowCardHolder with the
 * nickname and the photo. setData appends pages and clearData wipes the list, each followed by a
 * full notifyDataSetChanged. A card tap goes to the optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.showactive.ActiveResponse;

/**
 * Cards of an activity's shows; a tap reports the position and the show's preview scene.
 */
public class ActiveShowAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface OnItemClickListener {
        void onItemClick(int adapterPosition, String prevScene);
    }

    private final List<ActiveResponse.ResultEntity.ItemsEntity> data = new ArrayList<>();
    private OnItemClickListener listener;

    public ActiveShowAdapter(Context context) {
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends a loaded page. */
    public void setData(List<ActiveResponse.ResultEntity.ItemsEntity> page) {
        // Items are not deduplicated, so reloading from the first page needs clearData first, or
        // the items repeat.
        data.addAll(page);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        // item is final, so the click listener keeps the show bound at this moment.
        final ActiveResponse.ResultEntity.ItemsEntity item = data.get(position);
        holder.bind(item.getNickName(), item.getPhoto(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so it follows later
                    // inserts and removals; it can be RecyclerView.NO_POSITION while the row is
                    // being removed.
                    listener.onItemClick(holder.getAdapterPosition(), item.getPrevScene());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
