/*
 * Inflates the title bar and wires its back and action clicks to optional listeners set by the
 * host. The action view starts invisible; setActionText shows it disabled, and the host must call
 * setActionEnabled before clicks reach the listener. setTitle and the action setters use views
 * made in onCreateView, so they must be called after the view exists.
 */
package cn.garretix.sightplus.UI.Me;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.sightplus.R;

/**
 * Title bar of the older screens: back button, title and an optional action on the right. Back
 * finishes the activity unless a NavListener is set.
 */
public class NavFragment extends Fragment {
    private TextView titleView;
    private TextView actionView;
    private NavListener navListener;
    private OnActionClickListener actionListener;

    public interface NavListener {
        void onBackClick(NavFragment fragment);
    }

    public interface OnActionClickListener {
        void onActionClick(NavFragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_nav, container, false);
        titleView = (TextView) layout.findViewById(R.id.nav_title);
        actionView = (TextView) layout.findViewById(R.id.nav_action);
        // Invisible, so it still takes its space, until setActionText is called.
        actionView.setVisibility(View.INVISIBLE);
        layout.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navListener != null) {
                    navListener.onBackClick(NavFragment.this);
                } else {
                    // Default back action when no NavListener is set.
                    getActivity().finish();
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click on an enabled action does nothing.
                if (actionListener != null) {
                    actionListener.onActionClick(NavFragment.this);
                }
            }
        });
        return layout;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setActionText(String text) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        // Every new text resets the action to disabled; after setActionText, a call to
        // setActionEnabled(true) is needed before the first click counts.
        actionView.setEnabled(false);
    }

    public void setActionEnabled(boolean enabled) {
        actionView.setEnabled(enabled);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionListener = listener;
    }

    public void setNavListener(NavListener listener) {
        navListener = listener;
    }
}
