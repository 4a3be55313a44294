/*
 * Lets Unity scripts drive texture-based media players by calling static methods with a string id.
 * Players live in one static map shared by every method. Every method except releasePlayer goes
 * through getPlayer, so a call with an unknown id creates a new player first. preparePlayer also
 * wires state changes back to a named Unity object and method. releasePlayer releases the player
 * and drops its id, so a later call with that id starts over with a new instance.
 */
package cn.garretix.videodecode.unity;

import android.util.Log;

import cn.garretix.videodecode.ISTPOnTextureMediaPlayer;
import cn.garretix.videodecode.STPOnTextureMediaPlayer;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class NativePlayerPlugin {
    
    private static final String TAG = "NativePlayerPlugin";
    /**
     * Maps each id to its player. Entries are added only in getPlayer and removed only in
     * releasePlayer.
     */
    private static HashMap<String, ISTPOnTextureMediaPlayer> sPlayerMap = new HashMap<String, ISTPOnTextureMediaPlayer>();

    // Returns the player for the id, creating it on first use.
    private static ISTPOnTextureMediaPlayer getPlayer(String playerId) {
        // A new player is built from the current Unity activity's application context, so that
        // activity must be set when an unknown id is first used.
        if (!sPlayerMap.containsKey(playerId)) {
            STPOnTextureMediaPlayer player = new STPOnTextureMediaPlayer(UnityPlayer.currentActivity.getApplicationContext());
            sPlayerMap.put(playerId, player);
        }
        return sPlayerMap.get(playerId);
    }

    public static void preparePlayer(String playerId, String url, int texture, final String stateChangeReceiver, final String stateChangeMethod) {
        Log.v(TAG, "preparePlayer " + playerId + " " + url + " " + texture + " " + stateChangeReceiver + " " + stateChangeMethod);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);

        // Each call replaces the listener, so only the most recent receiver and method get
        // messages. For example, a change from state 1 to state 3 sends "1,3".
        player.setOnStateChangedListener(new ISTPOnTextureMediaPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int previousState, int currentState) {
                UnityPlayer.UnitySendMessage(stateChangeReceiver, stateChangeMethod, String.format("%d,%d", previousState, currentState));    
            }
        });

        // The listener is attached before prepare, so state changes reported during prepare are
        // forwarded to Unity too.
        player.prepare(url, texture);
    }

    public static void startPlayer(String playerId) {
        Log.v(TAG, "startPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        player.start();
    }

    public static void updateFrame(String playerId) {
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        // An unknown id here yields a new player that was never prepared, not an error. The same
        // holds for the other controls and getters.
        player.updateFrame();
    }

    public static void pausePlayer(String playerId) {
        Log.v(TAG, "pausePlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        player.pause();
    }

    public static void stopPlayer(String playerId) {
        Log.v(TAG, "stopPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        player.stop();
    }

    /**
     * Whatever the player reports is passed straight back to Unity, with no conversion.
     */
    public static int getDurationOfPlayer(String playerId) {
        Log.v(TAG, "getDurationOfPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getDuration();
    }

    public static int getCurrentPositionOfPlayer(String playerId) {
        Log.v(TAG, "getCurrentPositionOfPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getCurrentPosition();
    }

    public static int getPlayerState(String playerId) {
        Log.v(TAG, "getPlayerState " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getState();
    }

    public static void seekPlayerTo(String playerId, int position) {
        Log.v(TAG, "seekPlayerTo " + playerId + " " + position);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        player.seekTo(position);
    }

    public static int getVideoWidthForPlayer(String playerId) {
        Log.v(TAG, "getVideoWidthForPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getVideoWidth();
    }

    public static int getVideoHeightForPlayer(String playerId) {
        Log.v(TAG, "getVideoHeightForPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getVideoHeight();
    }

    public static float getVolumeForPlayer(String playerId) {
        Log.v(TAG, "getVolumeForPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        return player.getVolume();
    }

    public static void setVolumeForPlayer(String playerId, float volume) {
        Log.v(TAG, "setVolumeForPlayer " + playerId);
        ISTPOnTextureMediaPlayer player = getPlayer(playerId);
        player.setVolume(volume);
    }

    public static void releasePlayer(String playerId) {
        Log.v(TAG, "releasePlayer " + playerId);
        // An unknown id is a no-op here, and no player is created.
        if (sPlayerMap.containsKey(playerId)) {
            ISTPOnTextureMediaPlayer player = sPlayerMap.get(playerId);
            player.release();
            // The entry is removed only after release, so the released instance can't be reached
            // through this id again.
            sPlayerMap.remove(playerId);
        }
    }
}
