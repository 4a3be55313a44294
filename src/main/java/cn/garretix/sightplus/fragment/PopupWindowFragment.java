/*
 * The fragment lifecycle drives the window: onCreateView inflates through inflateContent,
 * onActivityCreated wraps that view in a full-screen focusable PopupWindow, lets the subclass
 * adjust it, then shows it on a later UI-thread pass. Dismissing the window and removing the
 * fragment are tied both ways, so neither outlives the other.
 */
package cn.garretix.sightplus.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A fragment whose content shows in a PopupWindow over its activity instead of in a container.
 * showGuide adds it under a tag; the window opens once the content exists, and closing the window
 * removes the fragment.
 */
public abstract class PopupWindowFragment extends Fragment implements PopupWindow.OnDismissListener {

    /**
     * Null until onActivityCreated; dismissWindow and onDestroyView check for that.
     */
    private PopupWindow popupWindow;
    /**
     * Read in onActivityCreated and its posted show, so setCanceledOnTouchOutside and setGravity
     * must be called before showGuide to take effect.
     */
    private boolean canceledOnTouchOutside = true;
    private int gravity = Gravity.CENTER;

    public abstract View inflateContent(LayoutInflater inflater, Bundle savedInstanceState);

    /** Called once the window holds the content; subclasses size the window and bind the views. */
    public void onSetupViews() {
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void showGuide(FragmentManager fm, String tag) {
        // commitAllowingStateLoss lets this run after the activity saved its state; the add is
        // then lost on restore instead of throwing.
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContent(inflater, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the content from onCreateView; focusable true lets the window take key
        // input, so back closes it.
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so outside touches can close the window; transparent leaves
        // the content's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(canceledOnTouchOutside);
        popupWindow.setOnDismissListener(this);
        onSetupViews();
        final View anchor = getActivity().getWindow().getDecorView();
        // Posting to the decor view defers the show until the activity window is attached; the
        // check skips it if the fragment was removed or the window already shows by then.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !popupWindow.isShowing()) {
                    popupWindow.showAtLocation(anchor, gravity, 0, 0);
                }
            }
        });
    }

    /**
     * Without a showing window there is nothing to dismiss, so onDismiss is called directly;
     * either way the fragment ends up removed.
     */
    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            onDismiss();
        }
    }

    @Override
    public void onDismiss() {
        // isAdded stops a second remove when the fragment has already left its manager.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The listener is cleared first so this dismissal, caused by the fragment going away,
            // does not start another remove transaction.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }
        super.onDestroyView();
    }
}
