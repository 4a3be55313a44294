/*
 * Holds one show's response: errorCode plus a ResultEntity with the show's ids, author fields,
 * media links and counts, all as strings. ResultEntity is parceled the same way as ArInfo, by
 * writing itself as one Serializable, so it can travel in intents. likeCount alone has a setter,
 * so a screen can change the shown count locally.
 */
package cn.garretix.sightplus.ResponseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;

/**
 * One user show (a published clip or photo) with its author and counts.
 */
public class ShowDetailEntity extends BaseModel {
    private String errorCode;
    private ResultEntity result;

    public String getErrorCode() { return errorCode; }
    public ResultEntity getResult() { return result; }

    public static class ResultEntity implements Serializable, Parcelable {
        private String id, userId, userName, nickName, sign, bigAvatar, title, arTitle, video, photo;
        /**
         * Counts are strings as received; parse them before any arithmetic, and expect null when
         * the server omits one.
         */
        private String viewCount, likeCount, commentCount, modelType, code, shareUrl, content, avatar;

        public String getAvatar() { return avatar; }

        public String getId() { return id; }
        public String getUserId() { return userId; }
        public String getUserName() { return userName; }
        public String getNickName() { return nickName; }
        public String getSign() { return sign; }
        public String getBigAvatar() { return bigAvatar; }
        public String getTitle() { return title; }
        public String getArTitle() { return arTitle; }
        public String getVideo() { return video; }
        public String getPhoto() { return photo; }
        public String getViewCount() { return viewCount; }
        public String getLikeCount() { return likeCount; }
        /**
         * The only mutable field; a changed count lives only in this object and in copies made
         * from it afterwards.
         */
        public void setLikeCount(String likeCount) { this.likeCount = likeCount; }
        public String getCommentCount() { return commentCount; }
        public String getModelType() { return modelType; }
        public String getCode() { return code; }
        public String getShareUrl() { return shareUrl; }
        public String getContent() { return content; }

        @Override
        public String toString() {
            // Only id, title and shareUrl are printed.
            return "ResultEntity{id=" + id + ", title=" + title + ", shareUrl=" + shareUrl + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole entity is written as one serialized value, so every field type must stay
            // Serializable.
            dest.writeSerializable(this);
        }

        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            // Reads back the value that writeToParcel wrote. Deserialization makes a new instance,
            // so a likeCount set on it does not reach the sender's copy.
            public ResultEntity createFromParcel(Parcel in) { return (ResultEntity) in.readSerializable(); }
            public ResultEntity[] newArray(int size) { return new ResultEntity[size]; }
        };
    }
}
