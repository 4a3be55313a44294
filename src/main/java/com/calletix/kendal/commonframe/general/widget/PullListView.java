/*
 * Gestures are measured from the down touch to the up touch. A long enough drag down at the top
 * calls onRefresh, and a long enough drag up at the bottom, or scrolling to rest at the bottom
 * with auto load on, calls onLoadMore with the next page number. The loading and refreshing flags
 * stop a second request from starting; loading is cleared only by setPullLoadEnable or a refresh,
 * so the owner must call one of them when a page arrives.
 */
package com.calletix.kendal.commonframe.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom (on a pull past the end,
 * or on reaching the end when auto load is on).
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullListViewListener {
        void onRefresh();

        void onLoadMore(int pageIndex);
    }

    /**
     * Minimum vertical travel, in pixels, between the down and up touches for a pull to count.
     */
    private static final int PULL_DISTANCE = 120;

    private PullListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean loadMoreNotified;
    private boolean autoLoad;
    private boolean refreshing;
    private boolean loading;
    /**
     * The page last requested; a refresh resets it to 1, so the first load-more asks for 2.
     */
    private int pageIndex = 1;
    private float downY = -1;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the scroll listener; a later setOnScrollListener call by a user
        // would replace it and stop auto load.
        super.setOnScrollListener(this);
    }

    public void setPullListViewListener(PullListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Also ends a running load, so calling this after a page arrives lets the next load-more
        // go through.
        loading = false;
    }

    /** Whether the listener is told to load more at all. */
    public void notifyLoadMore(boolean notify) {
        loadMoreNotified = notify;
    }

    public int getFooterViewCount() {
        return getFooterViewsCount();
    }

    public void supportAutoLoad(boolean auto) {
        autoLoad = auto;
    }

    /** false ends a running refresh; true starts one as a pull would. */
    public void setRefreshing(boolean refreshing) {
        // Only a change from false to true starts a refresh; setRefreshing(false) just clears the
        // flag without calling the listener.
        if (refreshing && !this.refreshing) {
            startRefresh();
        }
        this.refreshing = refreshing;
    }

    private void startRefresh() {
        refreshing = true;
        pageIndex = 1;
        loading = false;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (loading || refreshing || !pullLoadEnable || !loadMoreNotified || listener == null) {
            return;
        }
        loading = true;
        pageIndex++;
        listener.onLoadMore(pageIndex);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // An empty list counts as being at the bottom.
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A positive dy is a downward drag. Down at 300 and up at 450 gives 150, more than
                // 120, so a refresh starts if the list is at the top; up at 100 gives -200 and
                // asks for more at the bottom.
                float dy = downY < 0 ? 0 : ev.getY() - downY;
                downY = -1;
                if (dy > PULL_DISTANCE && pullRefreshEnable && atTop() && !refreshing) {
                    startRefresh();
                } else if (-dy > PULL_DISTANCE && atBottom()) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView, so normal scrolling still works.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getChildCount > 0 keeps an empty list, which atBottom accepts, from triggering auto
        // load.
        if (scrollState == SCROLL_STATE_IDLE && autoLoad && atBottom() && getChildCount() > 0) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
