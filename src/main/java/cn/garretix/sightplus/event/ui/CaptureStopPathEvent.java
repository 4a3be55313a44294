/*
 * Carries only the finished file's path, in one public field set once.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity stopped recording, with the video's path.
 */
public class CaptureStopPathEvent {
    public String path;

    public CaptureStopPathEvent(String path) {
        this.path = path;
    }
}
