/*
 * On each page change, rewrites the page counter. If the QR code is open, it also turns the switch
 * off, hides the code layout and restores the button icon, as the QR button's off branch does.
 * Scroll callbacks are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.R;

/**
 * Keeps the "i/n" counter on the page shown, and closes the QR code of the page left.
 */
public class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
    private final GalleryActivity activity;

    public GalleryPageChangeListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so one is added: the third of five pages reads "3/5".
        GalleryActivity.getPageText(activity).setText((position + 1) + "/" + GalleryActivity.getGalleryArray(activity).size());
        if (GalleryActivity.isQrSwitch(activity)) {
            GalleryActivity.setQrSwitch(activity, false);
            GalleryActivity.getQrImageLayout(activity).setVisibility(View.GONE);
            GalleryActivity.getQrCodeButton(activity).setImageResource(R.drawable.ic_qr_after);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
