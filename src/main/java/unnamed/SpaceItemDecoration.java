/*
 * Gives every RecyclerView item at or past headerCount an inset of space pixels on all four sides;
 * items before it get none.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every cell of a grid or list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    /** The hot list's first rows (banner and sections) get no space. */
    private int headerCount;

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // headerCount starts at 0, so every item is spaced until setHeaderCount is called; a view
        // being removed reports NO_POSITION (-1), which is below any headerCount and gets no
        // inset.
        if (parent.getChildAdapterPosition(view) >= headerCount) {
            outRect.set(space, space, space, space);
        }
    }
}
