/*
 * Sends a click to the hosting activity's back handling, so closing the bar-code page follows
 * whatever the back key does there.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.CodeFragment;

/**
 * The bar-code page's close icon leaves the page the way the back key does.
 */
public class CodeFragmentClickListener implements View.OnClickListener {
    private final CodeFragment fragment;

    public CodeFragmentClickListener(CodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
