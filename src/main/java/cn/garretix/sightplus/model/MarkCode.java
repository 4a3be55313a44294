/*
 * Holds one history entry as three plain fields; every setter stores its argument as given, with
 * no checks, so code, desc and the pin flag can each be set on its own.
 */
package cn.garretix.sightplus.model;

/**
 * One saved invitation code with its description; pinned entries stay on top of the history.
 */
public class MarkCode {
    private String code;
    private String desc;
    private boolean istop;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean istop() {
        return istop;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }
}
