/*
 * Puts ScanFragment in FoundActivity's container and triggers onArFound, which opens ShowFragment
 * under the tag "main_show". The test checks that the show page listens to the sensor manager
 * until the activity is recreated. After recreation the old ShowFragment is no longer a listener,
 * and dismissShow on the restored scan page must complete without throwing.
 */
package cn.garretix.sightplus.domain.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import server.StubServerRule;

/**
 * The newer show page (no screen of the program opens it), over the newer scan page in the home: an
 * AR found, then the system recreates the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aRecreatedScreenFreesTheOldShowPageAndItsRestoredOneCloses() {
        ActivityController<FoundActivity> controller = Robolectric.buildActivity(FoundActivity.class).setup();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // A gravity sensor is added so the show page has one to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        FragmentManager fm = controller.get().getFragmentManager();
        ScanFragment scan = ScanFragment.newInstance(null, null);
        fm.beginTransaction().add(R.id.fragContainer, scan, "main_scan").commitNow();
        // The show page is added under "main_show" at once, so the next line finds it with no
        // wait.
        scan.onArFound();
        ShowFragment show = (ShowFragment) fm.findFragmentByTag("main_show");
        assertTrue(shadowOf(sensors).hasListener(show));

        controller.recreate();
        // The old show instance must have unregistered when the old activity was destroyed.
        assertFalse(shadowOf(sensors).hasListener(show));
        // the restored show page finds its record bar and entry picker, so closing it goes through
        ((ScanFragment) controller.get().getFragmentManager().findFragmentByTag("main_scan")).dismissShow();
    }
}
