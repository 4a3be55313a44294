/*
 * An eagerly built singleton registers a user id as this device's alias with the push SDK, and
 * skips null or empty ids.
 */
package cn.garretix.sightplus.general.utils;

import cn.garretix.sightplus.SightPlusApplication;

import com.umeng.message.PushAgent;

/**
 * Push registration of the logged-in user: the user id becomes the device's push alias, so that
 * messages to the user reach this device.
 */
public class PushAliasRegistrar {
    private static final PushAliasRegistrar instance = new PushAliasRegistrar();

    public static PushAliasRegistrar getInstance() {
        return instance;
    }

    public void addAlias(String userId) {
        // An empty id, which is what getUserInfo returns when none is stored, registers nothing.
        if (userId != null && userId.length() > 0) {
            PushAgent.getInstance(SightPlusApplication.getContext()).addAlias(userId, "sightplus_id");
        }
    }
}
