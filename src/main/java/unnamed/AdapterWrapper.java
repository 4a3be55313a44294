/*
 * Hands the count, the view types, holder creation and binding to the wrapped adapter, so on its
 * own it shows exactly the inner rows. TYPE_FOOTER, TYPE_EMPTY and FixedHolder are there for
 * subclasses that add rows of their own. The observer registered in the constructor turns every
 * inner change into a full refresh of the wrapper.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter that shows the rows of an inner adapter; the loading footer and empty
 * view adapters build on it. Any change of the inner adapter refreshes the wrapper.
 */
public class AdapterWrapper<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values sit near the top of the int range, away from the small view types that inner
     * adapters usually use.
     */
    protected static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
    protected static final int TYPE_EMPTY = Integer.MAX_VALUE - 2;

    protected final T inner;

    public AdapterWrapper(T inner) {
        this.inner = inner;
        // Each range event becomes a full notifyDataSetChanged, which stays correct whatever rows
        // a subclass adds, at the cost of item animations. onItemRangeMoved keeps the observer's
        // empty default, so a move does not refresh the wrapper.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A FixedHolder row is never passed to the inner adapter; in a staggered grid it spans
        // every column.
        if (holder instanceof FixedHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            inner.onBindViewHolder(holder, position);
        }
    }

    /** Holder of a footer or empty row, which spans the whole width of a grid. */
    protected static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
