/*
 * Checks three things: the Robolectric application is the same object that getInstance returns, a
 * fresh user has an empty token and counts as logged out, and storing a token turns the login
 * check true.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SightPlusApplicationTest {

    @Test
    public void startsLoggedOutAndLogsInWithAToken() {
        SightPlusApplication app = (SightPlusApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SightPlusApplication.getInstance());
        assertEquals("", app.user().getToken());
        assertFalse(app.isUserLogin());

        app.user().put("token", "t1");
        assertTrue(app.isUserLogin());
    }
}
