/*
 * Checks that SettingsBabyActivity's child-mode toggles write "baby" and "baby_eye" to the default
 * SharedPreferences. The eye toggle does nothing while child mode is closed, and the options panel
 * is drawn at full alpha when open and 0.4 when closed.
 */
package cn.garretix.sightplus.UI.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.garretix.sightplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsBabyActivityTest {

    @Test
    public void togglesWriteChildModePrefsThatTheScanReads() {
        SettingsBabyActivity activity = Robolectric.setupActivity(SettingsBabyActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        activity.findViewById(R.id.set_eye_toggle).performClick();
        assertNull("eye toggle is off while child mode is closed", prefs.getString("baby_eye", null));

        // Child mode is opened first, so the next eye click is accepted and writes "open".
        activity.findViewById(R.id.set_baby_toggle).performClick();
        activity.findViewById(R.id.set_eye_toggle).performClick();
        assertEquals("open", prefs.getString("baby", null));
        assertEquals("open", prefs.getString("baby_eye", null));
        assertEquals(1.0f, activity.findViewById(R.id.set_baby_options_panel).getAlpha(), 0f);

        // Closing child mode writes "close" and dims the panel; "baby_eye" is not checked after
        // it.
        activity.findViewById(R.id.set_baby_toggle).performClick();
        assertEquals("close", prefs.getString("baby", null));
        assertEquals(0.4f, activity.findViewById(R.id.set_baby_options_panel).getAlpha(), 0.001f);
    }
}
