package cn.garretix.sightplus.util;

import static org.junit.Assert.assertTrue;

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
        Stats.handleException(new IllegalStateException("scan failed"));
        StubServerRule.await(() -> !server.store.crashReports.isEmpty());
        assertTrue(server.store.crashReports.get(0).contains("scan failed"));
    }
}
