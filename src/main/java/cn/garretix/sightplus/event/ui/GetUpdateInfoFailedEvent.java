/*
 * Holds the failure message as a public string set by the constructor.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity could not get the update info.
 */
public class GetUpdateInfoFailedEvent {
    public String message;

    public GetUpdateInfoFailedEvent(String message) {
        this.message = message;
    }
}
