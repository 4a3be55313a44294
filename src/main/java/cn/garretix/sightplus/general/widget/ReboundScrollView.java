/*
 * A ScrollView that always allows over-scroll when it is inflated from a layout. The
 * single-argument constructor keeps the platform default.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The login form's scroll view: it scrolls the form above the soft keyboard and, pulled past an
 * end, springs back (the platform's over-scroll).
 */
public class ReboundScrollView extends ScrollView {

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
