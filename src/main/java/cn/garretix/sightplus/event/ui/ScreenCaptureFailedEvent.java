/*
 * Carries the failure reason text in one public field set by its constructor.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity could not capture the screen.
 */
public class ScreenCaptureFailedEvent {
    public String reason;

    public ScreenCaptureFailedEvent(String reason) {
        this.reason = reason;
    }
}
