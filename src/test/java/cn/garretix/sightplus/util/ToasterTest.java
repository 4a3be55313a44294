/*
 * Resolves server result codes to display text through Toaster.getMessage, using the Robolectric
 * application's resources. Three codes must give fixed English text and 10000 must give the
 * error_parameters string.
 */
package cn.garretix.sightplus.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.Toaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account, comment and profile screens toast a server code as its meaning. */
@RunWith(RobolectricTestRunner.class)
public class ToasterTest {
    @Test
    public void serverCodesReadAsTheirMeaning() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Wrong username or password", Toaster.getMessage(context, "101010"));
        assertEquals("This mobile number is already registered", Toaster.getMessage(context, "101005"));
        assertEquals("The comment is too long", Toaster.getMessage(context, "101113"));
        // This one is compared with the resource rather than a literal, so it follows whatever
        // error_parameters holds for the test's configuration.
        assertEquals(context.getString(R.string.error_parameters), Toaster.getMessage(context, "10000"));
    }
}
