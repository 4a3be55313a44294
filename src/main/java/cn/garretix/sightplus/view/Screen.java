/*
 * Base for full-area layouts: show, hide and close each run an overridable hook first, then set
 * visibility to VISIBLE, INVISIBLE or GONE. Hide keeps the layout space while close frees it.
 * Destroy runs its hook and then detaches the view, but only from a ViewGroup parent. onPause and
 * onResume are empty lifecycle hooks for subclasses.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class Screen extends RelativeLayout {
    public Screen(Context context) {
        this(context, null);
    }

    public Screen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Screen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        onShow();
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void hide() {
        onHide();
        setVisibility(INVISIBLE);
    }

    public void close() {
        onClose();
        setVisibility(GONE);
    }

    public void destroy() {
        onDestroy();
        ViewParent vp = getParent();
        // With no parent, or a parent that is not a ViewGroup, the view stays where it is after
        // onDestroy.
        if (vp instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(this);
        }
    }

    protected void onShow() {
    }
    protected void onHide() {
    }
    protected void onClose() {
    }
    protected void onDestroy() {
    }

    public void onPause() {
    }
    public void onResume() {
    }
}
