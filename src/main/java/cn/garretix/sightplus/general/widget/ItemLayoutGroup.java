/*
 * A horizontal row with centred children that adds a hidden 8 dp red oval dot; setNoticeRedVisible
 * shows or hides it.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of the Me tab (its children come from the layout) with a red notice dot at its end.
 */
public class ItemLayoutGroup extends LinearLayout {
    private final View noticeDot;

    public ItemLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels, e.g. 24 px at density 3.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        noticeDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        noticeDot.setBackground(dot);
        noticeDot.setVisibility(GONE);
        addView(noticeDot, new LayoutParams(size, size));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children are added after the dot that the constructor placed, so the dot is
        // moved to the end to stay after them.
        removeView(noticeDot);
        addView(noticeDot);
    }

    public void setNoticeRedVisible(boolean visible) {
        noticeDot.setVisibility(visible ? VISIBLE : GONE);
    }

}
