/*
 * Exercises GalleryActivity, which pages through file paths taken from the application's shared
 * gallery list and shows a "current/total" counter. Each test writes tiny JPEG files into a
 * temporary folder, appends their paths to that list, and builds the activity. Pages are then
 * found by their "page" argument, because their order in the fragment manager is not relied on.
 * The tests cover back-press handling, fullscreen toggling, video playback, the empty "me"
 * gallery, and the QR flow: it starts an upload for a result, encodes the returned link as a QR
 * image, and opens a web page from it.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.util.ViewWebViewActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes an 8x8 JPEG under the given name and returns its path; the bytes are always JPEG, so
     * only the name decides whether the gallery treats a file as an image or, as with "clip.mp4",
     * as a video.
     */
    private String capture(String name) throws Exception {
        File file = new File(dir.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * The gallery list lives on the application and is read when the activity is created, so the
     * paths must be appended before the activity is built; addAll appends to whatever is already
     * in it.
     */
    private GalleryActivity open(Intent intent, String... paths) {
        SightPlusApplication.getInstance().getGalleryList().addAll(Arrays.asList(paths));
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /**
     * Scans every attached fragment for the one whose "page" argument equals index and fails the
     * test with an AssertionError if that page was never created.
     */
    private static ScreenSlidePageFragment page(Activity activity, int index) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == index) {
                return (ScreenSlidePageFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void opensAtTheNewestCaptureCountsPagesAndTapsSwitchFullscreen() throws Exception {
        GalleryActivity activity = open(null, capture("a.jpg"), capture("b.jpg"), capture("c.jpg"));
        ViewPager pager = activity.findViewById(R.id.ViewPager);
        TextView counter = activity.findViewById(R.id.GalleryActivityText);
        // With three captures the pager opens on the newest, index 2, and the counter is 1-based,
        // so index 2 of 3 reads "3/3".
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", counter.getText().toString());

        // Passing false for smoothScroll switches the page at once, so the counter reads "1/3"
        // without waiting for an animation.
        pager.setCurrentItem(0, false);
        assertEquals("1/3", counter.getText().toString());

        // A tap on the page image enters fullscreen by hiding the footer, and the first back press
        // only leaves fullscreen without finishing.
        ScreenSlidePageFragment.getPageImage(page(activity, 0)).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layFooter).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layFooter).getVisibility());
        assertFalse(activity.isFinishing());

        // The back press that follows returns to the camera: MainActivity is started with caller
        // "gallery" and the gallery finishes.
        activity.onBackPressed();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("gallery", camera.getStringExtra("caller"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyGalleryOpenedFromMeClosesWithoutTheCamera() {
        // The QR button is switched on through the "qrcode" preference, yet an empty gallery still
        // hides it because there is no capture to share.
        PreferenceManager.getDefaultSharedPreferences(SightPlusApplication.getInstance()).edit().putString("qrcode", "open").commit();
        GalleryActivity activity = open(new Intent().putExtra("gallery", "me"));
        assertEquals(activity.getString(R.string.zero_image),
                ((TextView) activity.findViewById(R.id.GalleryActivityText)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_gallery).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_code).getVisibility());

        activity.onBackPressed();
        // Opened from "me", back finishes the gallery without starting MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // MainActivity closes the gallery with its action and "finish"
        Intent close = new Intent("android.intent.action.galleryactivity").putExtra("finish", "true");
        // Resolving the action first proves the manifest routes it to GalleryActivity; the
        // "finish" extra then makes a fresh gallery finish as soon as it opens.
        assertEquals(GalleryActivity.class.getName(), activity.getPackageManager().resolveActivity(close, 0).activityInfo.name);
        assertTrue(open(close).isFinishing());
    }

    @Test
    public void aVideoPlaysFullScreenUntilItEnds() throws Exception {
        // A video's thumbnail is read from Pictures/SightPlus/icon on external storage under the
        // video's base name, so clip.mp4 needs clip.jpg there before the activity opens.
        File icon = new File(Environment.getExternalStorageDirectory(), "Pictures/SightPlus/icon/clip.jpg");
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryActivity activity = open(null, capture("clip.mp4"));
        ScreenSlidePageFragment video = page(activity, 0);
        assertNotNull(ScreenSlidePageFragment.getVideoThumb(video).getDrawable());

        ScreenSlidePageFragment.getPageImage(video).performClick();
        View player = activity.findViewById(R.id.VideoView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen).getVisibility());

        // Robolectric's shadow exposes the VideoView's completion listener; calling it stands for
        // the end of playback, which hides the player and brings back the fullscreen button.
        shadowOf((android.widget.VideoView) player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreen).getVisibility());
    }

    @Test
    public void theQrButtonUploadsTheShownCaptureAndShowsItsLinkAsQr() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(SightPlusApplication.getInstance()).edit().putString("qrcode", "open").commit();
        String path = capture("a.jpg");
        GalleryActivity activity = open(null, path);
        View qrButton = activity.findViewById(R.id.qr_code);
        View panel = activity.findViewById(R.id.qr_image);

        qrButton.performClick();
        // The QR button uploads the shown capture by starting an activity for result with request
        // code 201, share type "4" and the capture's path.
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, upload.requestCode);
        assertEquals("4", upload.intent.getStringExtra("sharetype"));
        assertEquals(path, upload.intent.getStringExtra("path"));
        // A cancelled upload leaves the QR panel hidden, so the button can be pressed again.
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, panel.getVisibility());

        qrButton.performClick();
        upload = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, new Intent()
                .putExtra("link", "http://share.arapp.example/{lang}/a/7").putExtra("arname", "Dino park"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The QR bitmap is turned into ARGB pixels and decoded with ZXing; the PURE_BARCODE hint
        // fits an image that holds only the code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image_view)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("http://share.arapp.example/en/a/7", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // The bottom button opens ViewWebViewActivity with the already resolved link and the name
        // returned by the upload.
        activity.findViewById(R.id.bottom_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://share.arapp.example/en/a/7", page.getStringExtra("link"));
        assertEquals("Dino park", page.getStringExtra("arname"));

        // This drops any queued for-result entry so the null check below sees only what the next
        // click starts; with the panel visible, the click just hides it and starts no upload.
        shadowOf(activity).getNextStartedActivityForResult();
        qrButton.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
