/*
 * Pairs a package name with a download URL, both public fields stored as given.
 */
package cn.garretix.sightplus.event.ui;

public class OpenOtherAppEvent {
    public String packageName;
    public String downloadUrl;

    public OpenOtherAppEvent(String packageName, String downloadUrl) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
    }
}
