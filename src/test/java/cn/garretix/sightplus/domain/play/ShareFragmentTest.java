/*
 * Uploads a gallery photo through ShareFragment, shown as a dialog over GalleryActivity, and
 * checks the results on the stub server and in the local database. photo() writes an 8 by 8 JPEG
 * under external storage and adds its path to the application's gallery list before the activity
 * is built. Both tests treat the QR image becoming visible as the sign that the upload has
 * finished.
 */
package cn.garretix.sightplus.domain.play;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Creates the parent folders first, since FileOutputStream does not create missing
     * directories.
     */
    private File photo() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/SightPlus/robot.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SightPlusApplication.getInstance().getGalleryList().add(photo.getPath());
        return photo;
    }

    @Test
    public void guestUploadsAGalleryPhotoAndTheGalleryShowsItsLink() throws Exception {
        File photo = photo();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        ShareFragment share = ShareFragment.newInstance("4", photo.getPath());
        share.show(gallery.getFragmentManager(), "share");
        // Runs the pending show transaction so the dialog is attached before the wait starts.
        gallery.getFragmentManager().executePendingTransactions();
        StubServerRule.await(() -> gallery.findViewById(R.id.qr_image).getVisibility() == View.VISIBLE);

        // The first activity the server recorded is the published photo.
        Map<String, Object> published = server.store.activities.get(0);
        assertEquals("", published.get("owner"));
        // The id the server gave the activity must also be the id of the first ActInfo in the
        // local database.
        assertEquals(published.get("id"), DBManager.getInstance(gallery).getActInfos().get(0).getId());
        // The progress label ends at "100%".
        assertEquals("100%", share.progressText.getText().toString());
    }

    @Test
    public void leavingAndComingBackDuringTheUploadUploadsOnce() throws Exception {
        File photo = photo();
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();

        ShareFragment.newInstance("4", photo.getPath()).show(gallery.getFragmentManager(), "share");
        gallery.getFragmentManager().executePendingTransactions();
        // Leaves and returns to the gallery while the upload is still running.
        controller.pause().resume();
        StubServerRule.await(() -> gallery.findViewById(R.id.qr_image).getVisibility() == View.VISIBLE);
        // Idling 500 ms after completion gives a second upload time to appear. Exactly one
        // upload-token request and one stored activity mean the upload ran only once.
        StubServerRule.idleFor(500);

        assertEquals(1, server.received("/storageApi/getUploadTokenByType").size());
        assertEquals(1, server.store.activities.size());
    }
}
