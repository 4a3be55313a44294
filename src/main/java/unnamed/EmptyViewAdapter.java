/*
 * Wraps another adapter and, while that adapter has no rows, shows a single view inflated from a
 * layout in their place. Whether to show it is worked out again on every count, type and create
 * call from emptyLayout, emptyState and the inner count, so nothing is cached between calls.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Shows the empty layout in place of the rows while the inner adapter has none and the empty
 * state is on (state 0 turns it off once a load has finished).
 */
public class EmptyViewAdapter<T extends RecyclerView.Adapter> extends AdapterWrapper<T> {

    private int emptyLayout;
    /**
     * Starts on (1). Any non-zero value counts as on.
     */
    private int emptyState = 1;

    public EmptyViewAdapter(T inner) {
        super(inner);
    }

    public void setEmptyLayout(int layoutRes) {
        emptyLayout = layoutRes;
        notifyDataSetChanged();
    }

    public void setEmptyState(int state) {
        emptyState = state;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        // A layout id of 0 means no empty layout has been set, which also turns the empty row off.
        return emptyLayout != 0 && emptyState != 0 && inner.getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        // Example: with a layout set, state 1 and an empty inner adapter, the count is 1. With 4
        // inner rows it is 4.
        return showsEmpty() ? 1 : inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? TYPE_EMPTY : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_EMPTY) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // Inflated against the parent without attaching to it, so the layout's own size parameters
        // apply.
        return new FixedHolder(LayoutInflater.from(parent.getContext()).inflate(emptyLayout, parent, false));
    }
}
