/*
 * Holds one AR item's fields, its tags and, in Share, its share texts, all read through getters
 * only, so values come only from deserialization. Parceling writes the whole object with
 * writeSerializable and CREATOR reads it back with readSerializable, so the object and every
 * nested class must stay Serializable.
 */
package cn.garretix.sightplus.ResponseModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An AR item as the older screens read it, with its per-platform share texts. It travels in
 * intents as a Parcelable through its serialized form.
 */
public class ArInfo implements Serializable, Parcelable {
    private String id;
    private String title;
    private String photo;
    private String content;
    private String likeCount;
    private String shareUrl;
    private String code;
    /**
     * May be null when the item has no tags; getTags returns the array itself.
     */
    private Tag[] tags;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getPhoto() { return photo; }
    public String getContent() { return content; }
    public String getLikeCount() { return likeCount; }
    public String getShareUrl() { return shareUrl; }
    public String getCode() { return code; }
    public Tag[] getTags() { return tags; }

    @Override
    public String toString() {
        // Lists only id, title, photo and shareUrl; content, counts, code and tags are left out.
        return "ArInfo{id=" + id + ", title=" + title + ", photo=" + photo + ", shareUrl=" + shareUrl + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object goes in as one serialized value and flags are ignored; any field added later
        // must itself be Serializable or writeSerializable fails.
        dest.writeSerializable(this);
    }

    public static final Creator<ArInfo> CREATOR = new Creator<ArInfo>() {
        // Casts the value back from what writeToParcel wrote; the parcel must hold exactly that.
        public ArInfo createFromParcel(Parcel in) { return (ArInfo) in.readSerializable(); }
        public ArInfo[] newArray(int size) { return new ArInfo[size]; }
    };

    /** A label shown as a chip under the item. */
    public static class Tag implements Serializable {
        private String tagName;

        public String getTagName() { return tagName; }
    }

    /**
     * Share texts per platform. A missing text reads as "", since callers test its length.
     */
    public static class Share implements Serializable {
        private String weiboTitle1, qqZoneTitle, qqZoneDesc, wechatFriendTitle, wechatFriendDesc;

        /**
         * Example: a null qqZoneDesc is returned as "", so length() gives 0 instead of a
         * NullPointerException.
         */
        private static String text(String s) { return s == null ? "" : s; }
        public String getWeiboTitle1() { return text(weiboTitle1); }
        public String getQqZoneTitle() { return text(qqZoneTitle); }
        public String getQqZoneDesc() { return text(qqZoneDesc); }
        public String getWechatFriendTitle() { return text(wechatFriendTitle); }
        public String getWechatFriendDesc() { return text(wechatFriendDesc); }
    }
}
