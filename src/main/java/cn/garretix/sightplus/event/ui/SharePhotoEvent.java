/*
 * Carries the image path that ShareScreen posts on uiBus when share is tapped.
 */
package cn.garretix.sightplus.event.ui;

public class SharePhotoEvent {
    public String path;

    public SharePhotoEvent(String path) {
        this.path = path;
    }
}
