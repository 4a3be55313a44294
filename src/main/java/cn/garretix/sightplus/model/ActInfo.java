/*
 * A mutable holder for one photo or clip record that can travel either as Serializable or as
 * Parcelable. Its Parcelable form wraps the Java serialization of the whole object, so the share
 * object must be serializable as well.
 */
package cn.garretix.sightplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import cn.garretix.sightplus.ResponseModel.ArInfo;

/**
 * A published (or, for a guest, locally kept) photo or clip: local path or URL of the photo and
 * video, its share link (may hold "{lang}") and share texts.
 */
public class ActInfo implements Serializable, Parcelable {
    private String id;
    private String arName;
    private String desc;
    private String photo;
    private String video;
    private String link;
    private String time;
    private ArInfo.Share share;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getArName() { return arName; }
    public void setArName(String arName) { this.arName = arName; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public ArInfo.Share getShare() { return share; }
    public void setShare(ArInfo.Share share) { this.share = share; }

    @Override
    public String toString() {
        // share is left out of the text form.
        return "ActInfo{id=" + id + ", arName=" + arName + ", desc=" + desc + ", photo=" + photo + ", video=" + video
                + ", link=" + link + ", time=" + time + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object goes into the parcel as one serialized blob, so createFromParcel rebuilds a
        // new instance with the same field values rather than reading fields one by one.
        dest.writeSerializable(this);
    }

    public static final Creator<ActInfo> CREATOR = new Creator<ActInfo>() {
        // The cast holds because writeToParcel stored an ActInfo.
        public ActInfo createFromParcel(Parcel in) { return (ActInfo) in.readSerializable(); }
        public ActInfo[] newArray(int size) { return new ActInfo[size]; }
    };
}
