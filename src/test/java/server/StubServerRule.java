/*
 * Wraps the shared stub server as a JUnit rule and supplies polling helpers for asynchronous
 * replies. before() hands each test the same server instance with its state cleared, and exposes
 * its store. It also drops both VolleyManager singletons, so the next getInstance builds queues on
 * the current test's main looper. Tests then act, and wait with await or idleFor, which pump
 * Robolectric's main looper between checks. Finally they inspect the requests the server received.
 */
package server;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stub back end (once per JVM), points the JVM's proxy and trust settings at it and clears its
 * state before each test. Use as {@code @Rule public StubServerRule server = new StubServerRule();}.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;
    /**
     * Just server.store, taken again in every before().
     */
    public Store store;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        // The server outlives tests, so reset must come before each test's use.
        server.reset();
        store = server.store;
        newRequestQueues();
    }

    /** The Volley singletons keep the main looper of the test that made them; each test gets its own. */
    private static void newRequestQueues() throws ReflectiveOperationException {
        for (Class<?> manager : new Class<?>[]{cn.garretix.sightplus.net.VolleyManager.class,
                cn.garretix.sightplus.general.net.VolleyManager.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // The field is static, hence the null target. Clearing it makes the next getInstance
            // call create a new manager.
            instance.set(null, null);
        }
    }

    /** The requests the server received on a path. */
    public List<Req> received(String path) {
        return server.received(path);
    }

    /** Runs the main looper for a while: for replies that should change nothing. */
    public static void idleFor(long millis) {
        // Runs await with a time condition. idleFor(300) pumps the main looper about every 10 ms
        // until 300 ms have passed. Values above 30000 end in await's timeout error.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads); fails after 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling comes before the check, so work already posted runs even when the condition
            // holds on the first pass.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The pause gives network threads time to post their replies before the next
                // round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
