/*
 * Drives the show page of the main activity through ArHost and through the static UIPlugin entry
 * points that the AR side calls into. Each step calls an entry point, then runs ArHost.idle so
 * that work posted to the main thread takes effect. After that it checks which page fragment is
 * shown, the visibility of views, and the commands recorded by unityReceived. A single ArHost
 * field holds the activity for one test and is closed after every test. Saved photos and videos
 * are also checked in MimeInfoManager, the media scanner shadow and the app's gallery list.
 */
package cn.garretix.sightplus;

import static cn.garretix.sightplus.ArHost.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.RotateAnimation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;

import cn.garretix.sightplus.model.MimeInfo;
import cn.garretix.sightplus.plugin.UIPlugin;
import unnamed.MimeInfoManager;

@RunWith(RobolectricTestRunner.class)
public class ShowFragmentTest {
    /**
     * A short alias for the show page's fragment tag, which almost every lookup here uses.
     */
    private static final String SHOW = MainActivity.FRAG_SHOW;
    /**
     * JUnit creates a new test object for each test, so each test gets its own host, and close in
     * the After method tears it down.
     */
    private final ArHost host = new ArHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Opens the scan page, reports a found target, and idles so the posted page switch runs; most
     * tests start from this state.
     */
    private ArHost showPage() {
        host.scanPage();
        UIPlugin.onARTargetFound();
        ArHost.idle();
        return host;
    }

    /**
     * Reads the visibility of a view inside the show fragment's layout by its id.
     */
    private int visibility(int id) {
        return host.view(SHOW, id).getVisibility();
    }

    @Test
    public void aFoundTargetOpensTheShowPageAndALostOneGoesBackToScanning() {
        showPage();
        assertTrue(host.shows(SHOW));
        assertFalse(host.shows(MainActivity.FRAG_SCAN));

        UIPlugin.onARTargetLost();
        ArHost.idle();
        assertTrue(host.shows(MainActivity.FRAG_SCAN));
        assertFalse(host.shows(SHOW));
        // Losing the target also sends ResetContent() to the AR side.
        assertTrue(unityReceived("ResetContent()"));
    }

    @Test
    public void losingTrackingOnTheScanPageShowsTheContentWithTheCameraButton() {
        host.scanPage();
        // The untrack variant also opens the show page from scanning, but it shows the capture
        // button and keeps the shutter button gone.
        UIPlugin.onARTargetLostUntrack();
        ArHost.idle();
        assertTrue(host.shows(SHOW));
        assertEquals(View.VISIBLE, visibility(R.id.capture));
        assertEquals(View.GONE, visibility(R.id.shutter_button));
    }

    @Test
    public void theCameraButtonOpensTheCaptureBarWhoseShutterTakesAPhoto() {
        showPage();
        host.click(SHOW, R.id.shutter_button);
        assertEquals(View.VISIBLE, visibility(R.id.bottom_bar));

        host.click(SHOW, R.id.shutter_icon);
        assertTrue(unityReceived("TakePhoto()"));
        host.click(SHOW, R.id.flip);
        assertTrue(unityReceived("SwitchCamera()"));
        host.click(SHOW, R.id.thumb_icon);
        assertEquals("android.intent.action.galleryactivity", shadowOf(host.activity).getNextStartedActivity().getAction());

        // A gravity reading of 9 on x and 0 on y and z means the device lies on its side, which
        // starts a RotateAnimation on the rotate view.
        SensorEvent tilt = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)).setValues(new float[]{9.0f, 0f, 0f}).build();
        ((ShowFragment) host.fragment(SHOW)).onSensorChanged(tilt);
        assertTrue(host.view(SHOW, R.id.rotate).getAnimation() instanceof RotateAnimation);

        // The creental button returns from the capture bar to the scan page.
        host.click(SHOW, R.id.creental);
        assertTrue(host.shows(MainActivity.FRAG_SCAN));
    }

    @Test
    public void theShowPageStopsListeningToTheSensorWhenItsViewGoes() {
        showPage();
        ShowFragment show = (ShowFragment) host.fragment(SHOW);
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(show));
        // Recreating the activity destroys the old fragment's view; the check keeps the old
        // instance so that it proves that instance unregistered itself.
        host.controller.recreate();
        assertFalse(shadowOf(sensors).hasListener(show));
    }

    @Test
    public void aSavedPhotoWithoutDescriptionIsStoredUnderTheDefaultTitle() {
        showPage();
        // Passing an empty description makes the app store the default title; the path is also
        // sent to the media scanner and added to the app's gallery list.
        UIPlugin.savePhotoInformation("/sdcard/Pictures/SightPlus/p1.jpg", "", "ie7", "m");
        ArHost.idle();

        MimeInfo info = MimeInfoManager.getInstance(host.activity).getMimeInfo("/sdcard/Pictures/SightPlus/p1.jpg");
        assertEquals("My AR capture", info.getDesc());
        assertEquals("ie7", info.getIeId());
        assertEquals("Saved to the gallery", ArHost.toast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/SightPlus/p1.jpg"));
        assertTrue(((SightPlusApplication) host.activity.getApplication()).getGalleryList().contains("/sdcard/Pictures/SightPlus/p1.jpg"));
    }

    /**
     * Shared setup for both video tests. It grants storage write permission, opens the capture
     * bar, starts recording, and reports capture start with a temp mp4 file. Its info is then
     * already saved under the clip's path with the default title.
     */
    private File recordVideo() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showPage();
        host.click(SHOW, R.id.shutter_button);
        host.click(SHOW, R.id.gallery_button);
        assertTrue(unityReceived("StartCapture()"));
        // A real file is created so that the tests can tell a kept clip from a deleted one.
        File clip = File.createTempFile("clip", ".mp4");
        UIPlugin.captureStart(clip.getPath(), null, "ie9", null);

        assertEquals("My AR capture", MimeInfoManager.getInstance(host.activity).getMimeInfo(clip.getPath()).getDesc());
        return clip;
    }

    @Test
    public void aRecordedVideoIsKeptAndScanned() throws IOException {
        File clip = recordVideo();
        ArHost.idle(); // the record-progress slide runs to its end
        // The slide has already finished here, so stopping keeps the clip and registers it like a
        // saved photo.
        UIPlugin.captureStop();
        ArHost.idle();

        assertTrue(clip.exists());
        assertTrue(((SightPlusApplication) host.activity.getApplication()).getGalleryList().contains(clip.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
    }

    @Test
    public void aVideoStoppedBeforeTheFirstSlideEndsIsDiscarded() throws IOException {
        File clip = recordVideo();
        // No idle ran before the stop, so the progress slide has not ended, the clip counts as too
        // short, and its file is deleted.
        UIPlugin.captureStop();
        ArHost.idle();

        assertEquals("Recording too short, discarded", ArHost.toast());
        assertFalse(clip.exists());
    }

    @Test
    public void sharingAPhotoOpensTheChooser() {
        showPage();
        // Registers one receiver for image ACTION_SEND in the shadow package manager, so the send
        // intent has a target to choose from.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new android.content.pm.ActivityInfo();
        receiver.activityInfo.packageName = "com.example.share";
        receiver.activityInfo.name = "Share";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(send, receiver);

        UIPlugin.sharePhoto("/sdcard/p1.jpg");
        ArHost.idle();
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void unityHidesAndShowsTheNativeControls() {
        showPage();
        // hideNativeUI and showNativeUI switch button_layout between GONE and VISIBLE once the
        // posted work runs.
        UIPlugin.hideNativeUI();
        ArHost.idle();
        assertEquals(View.GONE, visibility(R.id.button_layout));

        UIPlugin.showNativeUI();
        ArHost.idle();
        assertEquals(View.VISIBLE, visibility(R.id.button_layout));
    }
}
