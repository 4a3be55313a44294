/*
 * Shows the search history in a RecyclerView, with an optional header view at position 0. offset()
 * is one when a header is set and zero otherwise. Every position is shifted by it, so view type,
 * binding and item count agree on where history rows start. Rows are padded TextViews built in
 * code.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.sightplus.domain.search.HistoryBean;

import java.util.ArrayList;

/**
 * The search screen's first list: a header (hot words, history title) and the past searches; a
 * tap on a past search searches it again.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any other value, here 0, marks a history row.
     */
    private static final int TYPE_HEADER = 1;
    private final Context context;
    private ArrayList<HistoryBean> items;
    private View header;
    private OnHistoryClickListener listener;

    public interface OnHistoryClickListener {
        void onHistoryClick(int layoutPosition, String keyword);
    }

    public HistoryAdapter(Context context, ArrayList<HistoryBean> items) {
        this.context = context;
        this.items = items;
    }

    public void addHeaderView(View header) {
        this.header = header;
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<HistoryBean> items) {
        // Replacing the list does not refresh the view; notifyDataChanged has to follow.
        this.items = items;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private int offset() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view itself becomes the holder's view, so one instance serves the single
        // header position.
        View view = viewType == TYPE_HEADER ? header : new TextView(context);
        if (viewType != TYPE_HEADER) {
            view.setPadding(32, 24, 32, 24);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < offset()) {
            return;
        }
        // With a header, position 1 maps to history index 0.
        final String keyword = items.get(position - offset()).keyword;
        ((TextView) holder.itemView).setText(keyword);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition counts the header, so with a header the first history row
                // reports 1.
                listener.onHistoryClick(holder.getLayoutPosition(), keyword);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }
}
