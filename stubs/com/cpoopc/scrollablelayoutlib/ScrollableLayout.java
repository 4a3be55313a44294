/*
 * Stand-in for ScrollableLayout (com.github.cpoopc:scrollablelayoutlib, no longer served): a vertical container for a
 * header above a pager. The collapsing header scroll of the library is not reproduced.
 */
package com.cpoopc.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollableLayout extends LinearLayout {

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
