/*
 * Holds the update check's version record in result. The nested AppVersionInfo adds nothing to the
 * ResponseModel class it extends and only gives it the name used here.
 */
package cn.garretix.sightplus.ResponseModel;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * The version record as the content screens name it. MainActivity's update check reads it and the
 * application keeps it (SightPlusApplication.getAppVersion) for the settings' update dot.
 */
public class AppVersionResponse extends BaseModel {
    public AppVersionInfo result;

    public static class AppVersionInfo extends cn.garretix.sightplus.ResponseModel.AppVersionInfo {
    }
}
