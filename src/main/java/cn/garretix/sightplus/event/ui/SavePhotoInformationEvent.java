/*
 * Same four public fields as the capture-start event, in the same constructor order: path first,
 * then desc, ieId and meta.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity saved a photo at path; desc, ieId and meta describe the AR content.
 */
public class SavePhotoInformationEvent {
    public String path;
    public String desc;
    public String ieId;
    public String meta;

    public SavePhotoInformationEvent(String path, String desc, String ieId, String meta) {
        this.path = path;
        this.desc = desc;
        this.ieId = ieId;
        this.meta = meta;
    }
}
