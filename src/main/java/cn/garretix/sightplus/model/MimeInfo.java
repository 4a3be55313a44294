/*
 * Plain holder for one captured file's details: each setter stores its argument unchanged, null
 * included, and each getter hands it back. Nothing here checks a value or ties the fields to one
 * another.
 */
package cn.garretix.sightplus.model;

/**
 * What is known of one captured photo ("jpg") or video ("mp4"); name is the file's path.
 */
public class MimeInfo {
    private String name;
    private String desc;
    private String type;
    private String ieId;
    private String meta;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIeId() {
        return ieId;
    }

    public void setIeId(String ieId) {
        this.ieId = ieId;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }
}
