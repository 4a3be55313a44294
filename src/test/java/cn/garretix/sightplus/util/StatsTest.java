/*
 * Hands Stats.handleException an exception, then polls the stub server until a crash report has
 * arrived. It checks that the report carries the exception's message and came in over a secure
 * connection.
 */
package cn.garretix.sightplus.util;

import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServerRule;

/** A caught exception goes out as ACRA's silent report to the report server (reached through the proxy settings). */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Rule public StubServerRule server = new StubServerRule();

    @Test
    public void handledExceptionIsReportedToTheReportServer() {
        // ACRA's own https factory needs Android's Apache client (plain connect, then TLS); the JVM's client takes this one
        ACRA.getConfig().setHttpsSocketFactoryFactory(context -> SSLSocketFactory.getSocketFactory());
        Stats.handleException(new IllegalStateException("scan failed"));
        // The report is sent off the main thread, so await keeps pumping the main looper until the
        // store holds one. It gives up after 30 s with an AssertionError.
        StubServerRule.await(() -> !server.store.crashReports.isEmpty());
        assertTrue(server.store.crashReports.get(0).contains("scan failed"));
        assertTrue("sent over TLS", server.received("^/acra-myapp/.*").get(0).secure);
    }
}
