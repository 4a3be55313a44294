/*
 * A plain holder for an app version record: nine string fields, each with a getter and setter,
 * plus a toString that prints all nine. Nothing is parsed or compared here, so build numbers stay
 * strings and any numeric checks are left to whoever reads them. getUpdateEnable is the only
 * getter that replaces null, returning an empty string; every other getter returns the stored
 * value, null included.
 */
package cn.garretix.sightplus.ResponseModel;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * app的最新版本信息
 */
public class AppVersionInfo extends BaseModel{
    /**
     * updateEnable : 是否存在新版本能升级
     * latestVersion : 最新app版本名称
     * latestBuild : 最新app版本数值
     * minVersion : 最小升级版本名称
     * minBuild : 最小版本数
     * url : app最新版本下载地址
     * description : app最新版本描述
     */

    private String forceBuild;
    /**
     * forceVersion, like forceBuild above it, has no entry in the field notes above. Both are kept
     * only as raw strings.
     */
    private String forceVersion;
    private String description;
    private String updateEnable;
    private String latestVersion;
    /**
     * The field notes call this a numeric build, but it is stored and returned as a String with no
     * parsing.
     */
    private String latestBuild;
    private String minVersion;
    private String minBuild;
    private String url;

    public String getForceBuild() {
        return forceBuild;
    }

    public void setForceBuild(String forceBuild) {
        this.forceBuild = forceBuild;
    }

    public String getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(String forceVersion) {
        this.forceVersion = forceVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Callers can compare this result with equals without a null check. An unset value reads as ""
     * here, but toString still prints it as null.
     */
    public String getUpdateEnable() {
        return updateEnable == null ? "" : updateEnable;
    }

    public void setUpdateEnable(String updateEnable) {
        this.updateEnable = updateEnable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestBuild() {
        return latestBuild;
    }

    public void setLatestBuild(String latestBuild) {
        this.latestBuild = latestBuild;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMinBuild() {
        return minBuild;
    }

    public void setMinBuild(String minBuild) {
        this.minBuild = minBuild;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an empty record prints
        // updateEnable='null' and so on for all nine fields. The fields are printed in a different
        // order from the one they are declared in.
        return "AppVersionInfo{" +
                "updateEnable='" + updateEnable + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", latestBuild='" + latestBuild + '\'' +
                ", minVersion='" + minVersion + '\'' +
                ", minBuild='" + minBuild + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", forceVersion='" + forceVersion + '\'' +
                ", forceBuild='" + forceBuild + '\'' +
                '}';
    }
}
