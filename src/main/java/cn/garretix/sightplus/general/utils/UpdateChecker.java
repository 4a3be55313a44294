package cn.garretix.sightplus.general.utils;

import android.content.Context;

import cn.garretix.sightplus.ResponseModel.AppVersionInfo;

/**
 * The newer screens' name for util.UpdateChecker.
 */
public class UpdateChecker extends cn.garretix.sightplus.util.UpdateChecker {

    public UpdateChecker(Context context, AppVersionInfo info) {
        super(context, info);
    }
}
