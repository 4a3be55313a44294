/*
 * Wraps a list adapter and appends one footer row whose text depends on footerState. The footer
 * exists only while it is visible, its state is not NONE and the inner list has rows, so an empty
 * list never shows "no more". Every setter calls notifyDataSetChanged, and the footer TextView is
 * built in code rather than inflated.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.sightplus.R;

/**
 * A list's rows plus a footer that says "loading more" or "no more", or nothing.
 */
public class FooterWrapperAdapter<T> extends AdapterWrapper<RecyclerView.Adapter> {
    /**
     * NONE hides the footer. LOADING and NO_MORE choose its text.
     */
    private static final int NONE = 0, LOADING = 1, NO_MORE = 2;
    private final Context context;
    private int footerState = NONE;
    /**
     * This flag is kept apart from the state, so hiding the footer keeps its state for when it is
     * shown again.
     */
    private boolean footerVisible = true;

    public FooterWrapperAdapter(Context context, RecyclerView.Adapter inner) {
        super(inner);
        this.context = context;
    }

    private boolean hasFooter() {
        return footerVisible && footerState != NONE && inner.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        // Example: 10 inner rows with LOADING give 11, and with NONE give 10.
        return inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position just after the last inner row; for example, position 10
        // when there are 10 rows.
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        footer.setPadding(0, 24, 0, 24);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FixedHolder(footer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The wrapper's own bind runs first. Only the footer holder then gets its text set.
        super.onBindViewHolder(holder, position);
        // Any state other than LOADING shows the no-more text. NONE never reaches this point,
        // because the footer is absent then.
        if (holder instanceof FixedHolder) {
            ((TextView) holder.itemView).setText(footerState == LOADING ? R.string.footer_loading : R.string.footer_no_more);
        }
    }

    private void setFooter(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMore) {
        // Passing false clears the footer even when it was showing "loading".
        setFooter(noMore ? NO_MORE : NONE);
    }

    public void setLoadingMore(boolean loading) {
        // Passing false clears the footer even when it was showing "no more".
        setFooter(loading ? LOADING : NONE);
    }

    public void showLoading() {
        setFooter(LOADING);
    }

    public void showNoMore() {
        setFooter(NO_MORE);
    }

    public void resetFooter() {
        setFooter(NONE);
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }
}
