/*
 * Holds a single path string, stored by the constructor in a public field.
 */
package cn.garretix.sightplus.event.ui;

public class TakePhotoDoneEvent {
    public String path;

    public TakePhotoDoneEvent(String path) {
        this.path = path;
    }
}
