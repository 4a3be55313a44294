package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows an adapter's rows and, below them, a footer row (a "loading more" layout) while one is set.
 */
public class LoadMoreAdapterWrapper<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private final RecyclerView.Adapter<T> inner;
    private int footerLayout;

    public LoadMoreAdapterWrapper(RecyclerView.Adapter<T> inner) {
        this.inner = inner;
    }

    /** The footer's layout; 0 removes the footer. */
    public void setFooterLayout(int layout) {
        footerLayout = layout;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (footerLayout == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(footerLayout, parent, false);
            DynamicItemAdapter.fullSpan(footer);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder((T) holder, position);
        }
    }
}
