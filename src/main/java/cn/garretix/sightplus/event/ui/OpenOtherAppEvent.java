package cn.garretix.sightplus.event.ui;

public class OpenOtherAppEvent {
    public String url;
    public String download;

    /**
     * Both strings are stored as given; neither is checked for null.
     */
    public OpenOtherAppEvent(String url, String download) {
        this.url = url;
        this.download = download;
    }
}
