package cn.garretix.sightplus.model;

/**
 * What the app knows of a captured file: its full path (name), type ("mp4"/"jpg"), the AR title
 * (desc), the AR item id and its meta data.
 */
public class MimeInfo {
    private String name;
    private String desc;
    private String type;
    private String ieId;
    private String meta;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getIeId() { return ieId; }
    public void setIeId(String ieId) { this.ieId = ieId; }
    public String getMeta() { return meta; }
    public void setMeta(String meta) { this.meta = meta; }
}
