package cn.garretix.sightplus.event.ui;

public class SavePhotoFailedEvent {
    public Exception e;

    /**
     * Wraps the exception behind the failure; it is stored unchecked.
     */
    public SavePhotoFailedEvent(Exception e) {
        this.e = e;
    }
}
