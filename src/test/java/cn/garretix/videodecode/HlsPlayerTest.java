/*
 * Exercises HlsPlayer on playlists written to a temporary folder, with file URIs standing in for a
 * network. It covers variant choice from a master playlist, the error path for a missing file and
 * a volume set before preparation. Every test goes through prepare, which sets the URL and starts
 * preparation with a callback. prepare then polls until that callback has delivered either a media
 * control or an error.
 */
package cn.garretix.videodecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.MediaController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HlsPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written by the prepare callback. JUnit makes a new instance per test, so both start null,
     * and the polling loop relies on that.
     */
    private Throwable error;
    private MediaController.MediaPlayerControl control;

    private HlsPlayer prepare(String url) throws InterruptedException {
        return prepare(new HlsPlayer(RuntimeEnvironment.getApplication()), url);
    }

    private HlsPlayer prepare(HlsPlayer player, String url) throws InterruptedException {
        player.setUrl(url);
        player.prepare((e, c) -> {
            error = e;
            control = c;
        });
        // At most 500 rounds of a 10 ms sleep, about 5 s, each idling the main looper so callbacks
        // posted there run. On timeout it returns quietly and the later asserts or calls fail
        // instead.
        for (int i = 0; i < 500 && control == null && error == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return player;
    }

    @Test
    public void preparedOnTheBestVariantThatTheDeviceAndBandwidthCarry() throws Exception {
        File master = folder.newFile("master.m3u8");
        // The expected 1280x720 means two variants were rejected: 3840x2160, despite asking only
        // 750000, and 1920x1080 at 2000000. That leaves the higher of the 400000 and 700000
        // entries.
        Files.writeString(master.toPath(), "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=700000,RESOLUTION=1280x720\nmid/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=750000,RESOLUTION=3840x2160\nuhd/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1920x1080\nhigh/index.m3u8\n");

        HlsPlayer player = prepare(Uri.fromFile(master).toString());

        assertNull(error);
        assertEquals(1280, player.getWidth());
        assertEquals(720, player.getHeight());
        // start goes through the control from the callback, and isPlaying must turn true at once.
        control.start();
        assertTrue(control.isPlaying());
    }

    @Test
    public void aPlaylistThatCannotBeLoadedIsReported() throws Exception {
        // The file is never created, so the callback must bring an IOException and no control.
        prepare(Uri.fromFile(new File(folder.getRoot(), "gone.m3u8")).toString());

        assertTrue(error instanceof IOException);
        assertNull(control);
    }

    @Test
    public void aVolumeSetBeforeTheRenderersAreReadyIsKept() throws Exception {
        File master = folder.newFile("one.m3u8");
        Files.writeString(master.toPath(), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360\nlow/index.m3u8\n");
        HlsPlayer player = new HlsPlayer(RuntimeEnvironment.getApplication());
        // Set before any preparation. The assert after prepare expects the value to survive it.
        player.setVolume(0.5f);

        prepare(player, Uri.fromFile(master).toString());
        assertNull(error);
        // A delta of 0 demands exactly 0.5 back.
        assertEquals(0.5f, player.getVolume(), 0f);
    }
}
