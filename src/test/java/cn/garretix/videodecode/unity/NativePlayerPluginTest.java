/*
 * Drives NativePlayerPlugin's static, id-keyed calls the way Unity would, with Robolectric's
 * ShadowMediaPlayer in place of the real player. setUp registers an activity as
 * UnityPlayer.currentActivity and builds the DataSource key for the clip URL. Media info or an
 * exception registered under that key decides how preparation goes. The messages sent to Unity are
 * read back from log lines tagged UnityPlayer. Each carries a state change as old,new.
 */
package cn.garretix.videodecode.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerPluginTest {
    private static final String URL = "http://media.example/clip.mp4";

    private DataSource source;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be built from the same URL that preparePlayer gets, since ShadowMediaPlayer
        // looks up media info and exceptions by this DataSource.
        source = DataSource.toDataSource(UnityPlayer.currentActivity.getApplicationContext(), Uri.parse(URL));
    }

    /**
     * Returns only the message text, in logging order; lines under other tags are ignored.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void unityHearsEachStateChangeUntilTheClipCompletes() {
        // A 3000 ms clip whose preparation delay is 0 ms.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));

        NativePlayerPlugin.preparePlayer("intro", URL, 7, "VideoScreen", "OnPlayerState");
        // State 1 is reached without any looper idling.
        assertEquals(1, NativePlayerPlugin.getPlayerState("intro"));
        NativePlayerPlugin.startPlayer("intro");
        NativePlayerPlugin.updateFrame("intro");
        assertEquals(2, NativePlayerPlugin.getPlayerState("intro"));
        assertEquals(3000, NativePlayerPlugin.getDurationOfPlayer("intro"));
        // Idling 4 s of looper time passes the clip's 3000 ms end, so playback completes and the
        // state becomes 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, NativePlayerPlugin.getPlayerState("intro"));
        NativePlayerPlugin.releasePlayer("intro");

        // One message per change: 0 to 1 on prepare, 1 to 2 on start, 2 to 3 on completion and 3
        // to 4 on release.
        assertEquals(List.of(
                "UnitySendMessage VideoScreen.OnPlayerState(0,1)",
                "UnitySendMessage VideoScreen.OnPlayerState(1,2)",
                "UnitySendMessage VideoScreen.OnPlayerState(2,3)",
                "UnitySendMessage VideoScreen.OnPlayerState(3,4)"), unityMessages());
        // a released id is free again: a new player starts unprepared
        assertEquals(0, NativePlayerPlugin.getPlayerState("intro"));
    }

    @Test
    public void aSourceThatCannotBeOpenedEndsInError() {
        // Opening this source throws the IOException, so preparation cannot succeed.
        ShadowMediaPlayer.addException(source, new IOException("no route"));

        NativePlayerPlugin.preparePlayer("broken", URL, 8, "VideoScreen", "OnPlayerState");

        // The state goes straight from 0 to 5, with a single message and no state in between.
        assertEquals(5, NativePlayerPlugin.getPlayerState("broken"));
        assertEquals(List.of("UnitySendMessage VideoScreen.OnPlayerState(0,5)"), unityMessages());
    }
}
