/*
 * Wraps one code string in a public field set by the constructor.
 */
package cn.garretix.sightplus.event.ui;

public class SubmitInvitationCodeEvent {
    public String code;

    public SubmitInvitationCodeEvent(String code) {
        this.code = code;
    }
}
