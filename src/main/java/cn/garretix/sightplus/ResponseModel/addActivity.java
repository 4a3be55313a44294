/*
 * Holds a published activity's id, share link and the same Share texts that ArInfo uses, so the
 * texts inside share read as "" rather than null when missing.
 */
package cn.garretix.sightplus.ResponseModel;

/**
 * The published activity: its id, share link and share texts.
 */
public class addActivity {
    private String id;
    private String shareUrl;
    private ArInfo.Share share;

    public String getId() { return id; }
    public String getShareUrl() { return shareUrl; }
    public ArInfo.Share getShare() { return share; }

    @Override
    public String toString() {
        return "addActivity{id=" + id + ", shareUrl=" + shareUrl + "}";
    }
}
