/*
 * A FrameLayout holding a progress bar, a failure text, a no-data text and an optional content
 * view, and show keeps at most one of them visible. Each show method first fills in the message
 * and the top drawable, then switches. The failure text carries a fixed id so that a click handler
 * can be bound to it.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states of a list screen: loading, failure (tap to retry), no data, or the
 * content view given by setContentView (moved inside this layout).
 */
public class StatusSwitchLayout extends FrameLayout {
    private View contentView;
    private final ProgressBar requestLayout;
    private final TextView failureLayout;
    private final TextView noDataLayout;

    public StatusSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestLayout = new ProgressBar(context);
        failureLayout = new TextView(context);
        noDataLayout = new TextView(context);
        failureLayout.setId(cn.garretix.sightplus.R.id.loading_failure_reload);
        // Both texts fill the whole layout and centre their text and drawable.
        for (TextView text : new TextView[]{failureLayout, noDataLayout}) {
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(requestLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Passing null hides everything, because no view equals null; the content view is not set
        // yet.
        show(null);
    }

    public void setContentView(View view) {
        // A view that is already a child is not added again. A view with another parent is
        // detached first, because a view can have only one parent.
        if (view.getParent() != this) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Index 0 puts the content under the status views in drawing order.
            addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A content view set after a show call keeps its own visibility until the next show call.
        contentView = view;
    }

    private void show(View shown) {
        for (View v : new View[]{contentView, requestLayout, failureLayout, noDataLayout}) {
            if (v != null) {
                v.setVisibility(v == shown ? VISIBLE : GONE);
            }
        }
    }

    public void showRequestLayout() {
        show(requestLayout);
    }

    public void showFailureLayout(String message, int drawable) {
        failureLayout.setText(message);
        // Places the drawable resource above the text; 0 means no drawable.
        failureLayout.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        show(failureLayout);
    }

    public void showNoDataLayout(String message, int drawable) {
        noDataLayout.setText(message);
        noDataLayout.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        show(noDataLayout);
    }

    /**
     * The flag is the callers' "no data on the first page" form; it shows the same state.
     */
    public void showNoDataLayout(boolean firstPage, String message, int drawable) {
        showNoDataLayout(message, drawable);
    }

    public void showContentLayout() {
        show(contentView);
    }

    public View getFailureLayout() {
        return failureLayout;
    }

    /**
     * The failure view, whose click reloads (id loading_failure_reload).
     */
    public View getvFailureReload() {
        return failureLayout;
    }

    public View getRequestLayout() {
        return requestLayout;
    }
}
