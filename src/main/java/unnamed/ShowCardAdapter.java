/*
 * Recycler adapter for a grid of show cards that keeps its own item list. The screen clears it and
 * appends each page it loads, and every change redraws the whole grid. ShowCardHolder builds the
 * cards, and each click is passed on by position to one optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.found.ShowCardList;

/** The grid of related shows; the screen hands it the pages it loads. */
public class ShowCardAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface OnShowItemClickListener {
        void onShowItemClick(int position);
    }

    /**
     * The list grows only through addData and empties only through clearData; this adapter never
     * fetches.
     */
    private final List<ShowCardList.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private OnShowItemClickListener listener;

    public ShowCardAdapter(Context context) {
    }

    public void setOnShowItemClickListener(OnShowItemClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * This appends rather than replaces, so a caller reloading page one must call clearData first
     * or rows repeat.
     */
    public void addData(List<ShowCardList.ResultEntity.ItemsEntity> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        ShowCardList.ResultEntity.ItemsEntity item = items.get(position);
        holder.bind(item.getNickName(), item.getPhoto(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The holder's position is read at click time, not bind time, so it stays
                    // correct after items shift; RecyclerView returns NO_POSITION (-1) for a row
                    // being removed.
                    listener.onShowItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
