/*
 * Holds a single public string field named code, set by the constructor.
 */
package cn.garretix.sightplus.event.ui;

public class ShowMessageEvent {
    public String code;

    public ShowMessageEvent(String code) {
        this.code = code;
    }
}
