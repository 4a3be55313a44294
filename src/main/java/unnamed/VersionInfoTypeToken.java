/*
 * Subclassing TypeToken lets Gson read AppVersionInfo as the target type from this class's generic
 * superclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.ResponseModel.AppVersionResponse;

/** The update check's reply type: the version info at the top level of the JSON. */
public class VersionInfoTypeToken extends TypeToken<AppVersionResponse.AppVersionInfo> {
    public VersionInfoTypeToken(MainActivity activity) {
    }
}
