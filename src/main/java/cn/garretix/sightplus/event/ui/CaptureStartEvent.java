/*
 * Holds four public strings set in the order path, desc, ieId, meta; all are strings, so swapped
 * arguments at a call site still compile.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity started recording a video to path; desc, ieId and meta describe the AR content.
 */
public class CaptureStartEvent {
    public String path;
    public String desc;
    public String ieId;
    public String meta;

    public CaptureStartEvent(String path, String desc, String ieId, String meta) {
        this.path = path;
        this.desc = desc;
        this.ieId = ieId;
        this.meta = meta;
    }
}
