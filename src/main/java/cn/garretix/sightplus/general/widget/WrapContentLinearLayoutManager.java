/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException and prints its
 * stack trace, so that pass ends early instead of ending the app.
 */
package cn.garretix.sightplus.general.widget;

import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list for lists whose adapters change under a running layout (wrapped adapters with
 * loading and empty rows): an inconsistency during layout is logged instead of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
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
