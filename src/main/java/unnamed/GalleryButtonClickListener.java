/*
 * Dispatches the gallery screen's button taps to GalleryActivity, reading and writing its state
 * through static accessors. Close and the empty-state text both act as Back, and the Gallery view
 * toggles fullscreen. The QR button flips a switch kept by the activity. Its on branch starts
 * SharedActivity for a result with the current page's path. Its off branch hides the code layout
 * and restores the button icon.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SharedActivity;
import cn.garretix.sightplus.util.ViewWebViewActivity;

/**
 * The gallery's buttons: close, fullscreen, the QR switch of the shown item's share link, and the
 * button that opens that link in the app.
 */
public class GalleryButtonClickListener implements View.OnClickListener {
    private final GalleryActivity activity;

    public GalleryButtonClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CloseBottom:
            case R.id.EmptyText:
                activity.onBackPressed();
                break;
            case R.id.Gallery:
                activity.toggleFullscreen();
                break;
            case R.id.qr_code:
                // Switched on: upload the shown item; request 201 returns its link. Switched off:
                // hide the code.
                if (GalleryActivity.setQrSwitch(activity, !GalleryActivity.isQrSwitch(activity))) {
                    int current = GalleryActivity.getViewPager(activity).getCurrentItem();
                    Intent intent = new Intent(activity, SharedActivity.class);
                    intent.putExtra("sharetype", "4");
                    // The pager's current index picks the path from the gallery list; the cast
                    // expects that list to hold strings.
                    intent.putExtra("path", (String) GalleryActivity.getGalleryArray(activity).get(current));
                    activity.startActivityForResult(intent, 201);
                } else {
                    GalleryActivity.getQrImageLayout(activity).setVisibility(View.GONE);
                    GalleryActivity.getQrCodeButton(activity).setImageResource(R.drawable.ic_qr_after);
                }
                break;
            case R.id.bottom_button:
                String link = GalleryActivity.getLink(activity);
                // With no link the tap does nothing.
                if (link != null) {
                    Intent intent = new Intent(activity, ViewWebViewActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("arname", GalleryActivity.getArname(activity));
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
