/*
 * Wraps one Exception reference, kept in a public field exactly as passed.
 */
package cn.garretix.sightplus.event.ui;

public class SavePhotoFailedEvent {
    public Exception exception;

    public SavePhotoFailedEvent(Exception exception) {
        this.exception = exception;
    }
}
