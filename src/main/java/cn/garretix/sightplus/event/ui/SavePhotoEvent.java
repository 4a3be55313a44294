/*
 * Holds the image path that ShareScreen posts on uiBus when save is tapped.
 */
package cn.garretix.sightplus.event.ui;

public class SavePhotoEvent {
    public String path;

    public SavePhotoEvent(String path) {
        this.path = path;
    }
}
