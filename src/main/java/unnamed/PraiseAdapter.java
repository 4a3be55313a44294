/*
 * Keeps an in-memory list of items and renders each into the item_praise row, leaving subclasses
 * to choose the fields for the picture, the text and the code. Callers change the list through
 * clearItems, addItems and removeItem, and each of these refreshes the whole list. A listener set
 * at any time receives the taps.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a praise list (picture and a line of text); a tap reports the item's AR code and
 * position.
 */
public abstract class PraiseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Owned by the adapter; addItems copies the elements in, so later changes to the caller's list
     * do not show here.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String code, int position);
    }

    PraiseAdapter(Context context) {
        this.context = context;
    }

    abstract String photo(T item);

    abstract String text(T item);

    abstract String code(T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so 10 rows plus a page of 10 gives 20; a null list throws.
     */
    public void addItems(List<T> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    /**
     * Positions out of range, including -1 from a holder that is no longer bound, are ignored
     * instead of throwing.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_praise, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final T item = items.get(position);
        GlideUtils.setListImage(context, photo(item), (ImageView) holder.itemView.findViewById(R.id.praise_photo),
                R.drawable.empty_failed);
        ((TextView) holder.itemView.findViewById(R.id.praise_text)).setText(text(item));
        // The listener and the position are both read when the tap happens, so a listener set
        // after binding still gets taps, and the position is current even after earlier rows were
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(code(item), holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
