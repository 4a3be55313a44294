/*
 * A subclass that only passes the context and version info to the util UpdateChecker, adding no
 * behaviour of its own.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;

import cn.garretix.sightplus.ResponseModel.AppVersionInfo;

/**
 * The content screens name the update check here; it is util.UpdateChecker.
 */
public class UpdateChecker extends cn.garretix.sightplus.util.UpdateChecker {

    public UpdateChecker(Context context, AppVersionInfo info) {
        super(context, info);
    }
}
