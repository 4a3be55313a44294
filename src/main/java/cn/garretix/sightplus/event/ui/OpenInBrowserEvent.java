/*
 * Holds one public url string, stored exactly as the constructor receives it.
 */
package cn.garretix.sightplus.event.ui;

public class OpenInBrowserEvent {
    public String url;

    public OpenInBrowserEvent(String url) {
        this.url = url;
    }
}
