/*
 * Hosts a panel with close and share buttons. Their clicks, and clicks on the panel itself, all go
 * to one SelectClickListener bound to this fragment. The host activity must implement
 * OnSelectInteractionListener, which is held from onAttach until onDetach. newInstance packs two
 * strings as arguments for onCreate, and static getters give other classes the panel and log tag.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import unnamed.OnSelectInteractionListener;
import unnamed.SelectClickListener;

public class SelectFragment extends Fragment {
    private ImageButton closeButton;
    private FrameLayout panelLayout;
    private ImageButton shareButton;

    /**
     * Returns null until onCreateView has bound the panel.
     */
    public static FrameLayout getPanelLayout(SelectFragment selectFragment) {
        return selectFragment.panelLayout;
    }

    private String firstParam = null;
    private String secondParam = null;
    private final String logTag = getClass().getSimpleName();
    private OnSelectInteractionListener listener = null;
    private View.OnClickListener clickListener = new SelectClickListener(this);

    public static SelectFragment newInstance(String firstParam, String secondParam) {
        SelectFragment fragment = new SelectFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getLogTag(SelectFragment selectFragment) {
        return selectFragment.logTag;
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnSelectInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when created through the constructor, both params stay null.
        if (getArguments() != null) {
            this.firstParam = getArguments().getString("param1");
            this.secondParam = getArguments().getString("param2");
        }
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select, container, false);
        this.closeButton = (ImageButton) v.findViewById(R.id.select_close_button);
        this.shareButton = (ImageButton) v.findViewById(R.id.select_share_button);
        this.panelLayout = (FrameLayout) v.findViewById(R.id.select_panel_layout);
        // The panel is hidden until something makes it visible.
        this.panelLayout.setVisibility(View.GONE);
        this.panelLayout.setOnClickListener(this.clickListener);
        this.closeButton.setOnClickListener(this.clickListener);
        this.shareButton.setOnClickListener(this.clickListener);
        return v;
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
