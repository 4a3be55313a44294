/*
 * Each check call loads a version record into the stub server and fetches it through the app's
 * VolleyManager. It waits for the parsed AppVersionInfo and wraps it in a new UpdateChecker. The
 * tests then set the record's enable flag and its latest, minimum and force builds against the
 * app's build of 1. A notNow choice outlives the checker that made it, so later check calls in the
 * same test see it.
 */
package cn.garretix.sightplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.garretix.sightplus.ResponseModel.AppVersionInfo;
import cn.garretix.sightplus.net.VolleyManager;
import server.Store;
import server.StubServerRule;

/** The update check as MainActivity runs it: the version record fetched from the server, judged by UpdateChecker
 *  against the app's versionCode (1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule public StubServerRule server = new StubServerRule();

    /**
     * Only the enable flag and the three builds vary, passed as strings. The version names, URL
     * and description stay fixed.
     */
    private UpdateChecker check(String enable, String latest, String min, String force) {
        server.store.version = Store.map("updateEnable", enable, "latestVersion", "2.0", "latestBuild", latest,
                "minVersion", "1.0", "minBuild", min, "forceVersion", "", "forceBuild", force,
                "url", "http://www.arapp.example/app.apk", "description", "Faster scans");
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<AppVersionInfo> reply = new AtomicReference<>();
        // reply::set is the only thing that fills reply, so a failed fetch leaves it null and the
        // await below fails after its 30 s timeout.
        VolleyManager.getInstance(context).GsonRequestWrapperWithCharset(Request.Method.GET,
                new TypeToken<AppVersionInfo>() {}.getType(),
                "http://www.arapp.example/release/android/en/latest/version", reply::set, null, "utf-8");
        StubServerRule.await(() -> reply.get() != null);
        // A fresh checker every call, so any state that carries over between calls does not live
        // in the checker object.
        return new UpdateChecker(context, reply.get());
    }

    @Test
    public void forceBuildAboveTheAppsBuildForcesTheUpdate() {
        // The force build 2 is above the app's 1.
        UpdateChecker checker = check("1", "3", "1", "2");
        assertTrue(checker.forceUpdate());
        assertEquals("http://www.arapp.example/app.apk", checker.getUpdateInfo().getUrl());
        // The server saw the version path exactly once, so building and querying the checker
        // triggered no fetch of its own.
        assertEquals(1, server.received("/release/android/en/latest/version").size());
    }

    @Test
    public void newerBuildOffersTheUpdateUntilNotNowIgnoresItForAWeek() {
        // Latest 2 is above build 1, while minimum and force stay at 1. The update is offered, but
        // it is neither forced nor urgent.
        UpdateChecker checker = check("1", "2", "1", "1");
        assertFalse(checker.forceUpdate());
        assertTrue(checker.needsUpdate());
        assertFalse(checker.isUrgent());
        assertEquals("Faster scans", checker.getUpdateInfo().getDescription());
        checker.notNow();
        // A second fetch and a brand-new checker still report no update, so the notNow from the
        // previous checker persisted.
        assertFalse(check("1", "2", "1", "1").needsUpdate());
    }

    @Test
    public void minBuildAboveTheAppsBuildIsUrgentEvenWhenIgnored() {
        // The update is ignored first. A record with minimum 2, above the app's 1, must then still
        // be offered and marked urgent.
        check("1", "2", "1", "1").notNow();
        UpdateChecker checker = check("1", "3", "2", "1");
        assertTrue(checker.needsUpdate());
        assertTrue(checker.isUrgent());
    }

    @Test
    public void currentBuildOrDisabledUpdateOffersNothing() {
        // Every build equals the app's 1, so nothing is newer.
        UpdateChecker current = check("1", "1", "1", "1");
        assertFalse(current.forceUpdate());
        assertFalse(current.needsUpdate());
        // An enable flag of 0 wins over builds of 5 that are all above the app's build.
        UpdateChecker disabled = check("0", "5", "5", "5");
        assertFalse(disabled.forceUpdate());
        assertFalse(disabled.needsUpdate());
    }
}
