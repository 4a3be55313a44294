/*
 * Unlike most events here, its two values are final and read through getters, so no receiver can
 * change them after construction.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity accepted an invitation code; it goes into the code history with its description.
 */
public class SaveInviteNumberEvent {
    private final String code;
    private final String desc;

    public SaveInviteNumberEvent(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
