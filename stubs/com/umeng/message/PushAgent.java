package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's push agent (no push service here): it logs what it is asked to do. With no
 * push server the device never registers, so the register callback is not called.
 */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.i("PushAgent", "enable");
    }

    public void enable(IUmengRegisterCallback callback) {
        Log.i("PushAgent", "enable with register callback");
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }

    public void setMessageChannel(String channel) {
        Log.i("PushAgent", "setMessageChannel " + channel);
    }

    public boolean addAlias(String alias, String type) {
        Log.i("PushAgent", "addAlias " + alias + " " + type);
        return true;
    }
}
