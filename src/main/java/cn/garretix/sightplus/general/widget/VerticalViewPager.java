/*
 * A ViewPager that pages vertically. Touch coordinates are mapped across the axes before ViewPager
 * sees them, and a page transformer cancels the horizontal slide and moves each page vertically by
 * the same fraction.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages up and down: touches are swapped to the horizontal axis that ViewPager
 * handles, and each page is drawn moved back onto the vertical one.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // For position -1 (the page above), the X shift of +width undoes ViewPager's
                // horizontal placement, and the Y shift of -height places the page above.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Scales each axis onto the other; e.g. in a 1000x2000 view, a touch at (250, 1500)
            // becomes (750, 500).
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates for the children that receive
        // the event after the intercept check.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
