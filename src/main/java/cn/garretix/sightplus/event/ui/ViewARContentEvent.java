/*
 * Keeps a reference to the caller's scene list rather than a copy, so later changes to that list
 * show through.
 */
package cn.garretix.sightplus.event.ui;

import java.util.List;

public class ViewARContentEvent {
    public List<String> scenes;

    public ViewARContentEvent(List<String> scenes) {
        this.scenes = scenes;
    }
}
