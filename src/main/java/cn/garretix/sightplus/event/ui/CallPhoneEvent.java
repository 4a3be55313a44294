/*
 * A plain value object whose one public field, set by the constructor, holds the number to dial.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity asks to call a phone number.
 */
public class CallPhoneEvent {
    public String phoneNumber;

    public CallPhoneEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
