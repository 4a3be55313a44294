package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's host activity: it creates the (empty) player view in mUnityPlayer and makes
 * this activity Unity's current one. The subclass places the view in its own layout.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // Unlike Unity's own activity, no setContentView(mUnityPlayer) follows here.
        mUnityPlayer = new UnityPlayer(this);
    }
}
