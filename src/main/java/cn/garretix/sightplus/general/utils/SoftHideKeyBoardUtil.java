/*
 * Listens to global layout changes of the activity's root content child. Whenever the bottom of
 * the window's visible frame moves, it sets that child's height to that bottom and scrolls the
 * given view to the target's bottom.
 */
package cn.garretix.sightplus.general.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: the content view is resized to
 * the visible frame, and the scroll view brings the target view into sight.
 */
public class SoftHideKeyBoardUtil {

    public static void assistActivity(Activity activity, final View scrollView, final View target) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        // With no content set yet there is nothing to resize, so no listener is added.
        if (child == null) {
            return;
        }
        // A one-element array lets the anonymous listener update the last bottom it saw. Repeats
        // are skipped because requestLayout itself triggers another global layout.
        final int[] lastHeight = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                child.getWindowVisibleDisplayFrame(frame);
                int visible = frame.bottom;
                if (visible <= 0 || visible == lastHeight[0]) {
                    return;
                }
                lastHeight[0] = visible;
                child.getLayoutParams().height = visible;
                child.requestLayout();
                if (scrollView != null && target != null) {
                    scrollView.scrollTo(0, target.getBottom());
                }
            }
        });
    }
}
