/*
 * Picasso callback that reveals the scan fragment's AR icon after a successful load.
 */
package unnamed;

import android.view.View;

import com.squareup.picasso.Callback;

import cn.garretix.sightplus.ScanFragment;

/**
 * Shows the scan tip image once it has loaded.
 */
public class ArIconLoadCallback implements Callback {
    private final ScanFragment fragment;

    public ArIconLoadCallback(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ScanFragment.getArIcon(fragment).setVisibility(View.VISIBLE);
    }

    /**
     * A failed load leaves the icon's visibility as it was.
     */
    @Override
    public void onError() {
    }
}
