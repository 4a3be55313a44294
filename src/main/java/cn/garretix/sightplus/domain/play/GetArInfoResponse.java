/*
 * Maps the AR item detail. ArInfo holds the id, code, titles, photo, text, like count, model type,
 * share link and the shows made with the item. ArInfo is both Serializable and Parcelable. Its
 * Parcelable path writes the whole object as a single Serializable, so either mechanism can carry
 * it.
 */
package cn.garretix.sightplus.domain.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;

/**
 * The AR item detail: {"errorCode", "result": ArInfo}.
 */
public class GetArInfoResponse extends BaseModel {
    public String errorCode;
    public ArInfo result;

    public static class ArInfo implements Serializable, Parcelable {
        private String id, code, title, subTitle, photo, content, likeCount, modelType, shareUrl;
        private ShowInfo[] showList;

        public String getId() { return id; }
        public String getCode() { return code; }
        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getPhoto() { return photo; }
        public String getContent() { return content; }
        public String getLikeCount() { return likeCount; }
        /**
         * The only setter, so the like count can be updated in place without reloading the detail.
         */
        public void setLikeCount(String likeCount) { this.likeCount = likeCount; }
        public String getModelType() { return modelType; }
        public String getShareUrl() { return shareUrl; }
        public ShowInfo[] getShowList() { return showList; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole object, showList included, goes through Java serialization. This works
            // only because ShowInfo is Serializable too. The flags argument is ignored.
            dest.writeSerializable(this);
        }

        public static final Creator<ArInfo> CREATOR = new Creator<ArInfo>() {
            // Reads back exactly what writeToParcel wrote, so both sides must keep this
            // single-Serializable format.
            public ArInfo createFromParcel(Parcel in) { return (ArInfo) in.readSerializable(); }
            public ArInfo[] newArray(int size) { return new ArInfo[size]; }
        };
    }

    /** A user show made with this AR item. */
    public static class ShowInfo implements Serializable {
        private String photo, video, ieId;

        public String getPhoto() { return photo; }
        public String getVideo() { return video; }
        public String getIeId() { return ieId; }
    }
}
