/*
 * A GridLayoutManager whose layout pass catches an IndexOutOfBoundsException and prints its stack
 * trace, leaving that pass unfinished instead of ending the app.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid for lists whose adapters change under a running layout: an inconsistency during layout is
 * logged instead of crashing.
 */
public class WrapContentGrideLayoutManager extends GridLayoutManager {

    public WrapContentGrideLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
