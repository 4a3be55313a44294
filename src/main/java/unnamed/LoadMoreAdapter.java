/*
 * Wraps another adapter and adds one footer row after its items. The footer is either a given view
 * or an inflated layout resource. Positions below the inner count go to the inner adapter; the
 * position equal to that count is the footer.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds a loading footer after the rows of the inner adapter; layout 0 (and no view) removes it.
 * The footer shows only when there is at least one row.
 */
public class LoadMoreAdapter<T extends RecyclerView.Adapter> extends AdapterWrapper<T> {

    private int loadMoreLayout;
    private View loadMoreView;

    public LoadMoreAdapter(T inner) {
        super(inner);
    }

    public void setLoadMoreLayout(int layoutRes) {
        loadMoreLayout = layoutRes;
        // Setting a layout drops any footer view given before, so the layout is what gets
        // inflated.
        loadMoreView = null;
        notifyDataSetChanged();
    }

    public void setLoadMoreView(View view) {
        loadMoreView = view;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return (loadMoreLayout != 0 || loadMoreView != null) && inner.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a footer this position is never asked for, since getItemCount stops at the inner
        // count.
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // A given view is reused for each footer holder. A view can have only one parent, so it is
        // detached from the old one before being wrapped again.
        View footer = loadMoreView;
        if (footer == null) {
            footer = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayout, parent, false);
        } else if (footer.getParent() != null) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        return new FixedHolder(footer);
    }
}
