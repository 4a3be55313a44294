/*
 * Holds one page of shows, with its paging counters and the show items. Each item can be handled
 * in two ways: getters and setters build or edit items in code, while Parcel reading and writing
 * let an item go into a fragment's arguments and be rebuilt there. The Parcel constructor and
 * writeToParcel must list the fields in the same order, because a Parcel has no field names and is
 * read back purely by position.
 */
package cn.garretix.sightplus.domain.found;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of shows (get-show-list and the lists built from it). Serializable for the page cache;
 * the items are Parcelable for the detail pager's arguments.
 */
public class ShowListModel extends BaseModel {

    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    /**
     * ResultEntity and ItemsEntity are both Serializable, so a whole page can be written out with
     * its list; any new field type must be Serializable too.
     */
    public static class ResultEntity implements Serializable {
        private List<ItemsEntity> items;
        private int randPage;
        /**
         * These are plain ints, so counters missing from a reply read as 0.
         */
        private int totalPage;
        private int currentPage;

        public List<ItemsEntity> getItems() {
            return items;
        }

        public int getRandPage() {
            return randPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        /** One show ("type" "2" is an activity card). */
        public static class ItemsEntity implements Serializable, Parcelable {
            /**
             * Held as text, so it is compared with equals as a string, never as a number.
             */
            private String type;
            private String id;
            private String activityId;
            private String nickName;
            private String avatar;
            private String bigAvatar;
            private String video;
            private String photo;
            /**
             * The video size is kept as text, as received; parse it before using it in layout
             * arithmetic.
             */
            private String videoWidth;
            private String videoHeight;
            private String userId;
            private String code;
            private String modelType;
            private String shareUrl;
            private String title;

            /**
             * A no-arg constructor for building items in code and filling them through the
             * setters.
             */
            public ItemsEntity() {
            }

            /**
             * Reads the fields in exactly the order writeToParcel writes them; a new field must go
             * at the same position in both, or every later field is read shifted.
             */
            protected ItemsEntity(Parcel in) {
                type = in.readString();
                id = in.readString();
                activityId = in.readString();
                nickName = in.readString();
                avatar = in.readString();
                bigAvatar = in.readString();
                video = in.readString();
                photo = in.readString();
                videoWidth = in.readString();
                videoHeight = in.readString();
                userId = in.readString();
                code = in.readString();
                modelType = in.readString();
                shareUrl = in.readString();
                // title has a getter but no setter, so within this class only this Parcel
                // constructor assigns it.
                title = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(type);
                dest.writeString(id);
                dest.writeString(activityId);
                dest.writeString(nickName);
                dest.writeString(avatar);
                dest.writeString(bigAvatar);
                dest.writeString(video);
                dest.writeString(photo);
                dest.writeString(videoWidth);
                dest.writeString(videoHeight);
                dest.writeString(userId);
                dest.writeString(code);
                dest.writeString(modelType);
                dest.writeString(shareUrl);
                dest.writeString(title);
            }

            @Override
            public int describeContents() {
                // Returns 0 because no field holds a file descriptor.
                return 0;
            }

            /**
             * Required by Parcelable; getParcelable uses it to rebuild items, such as the item
             * argument of the detail fragments.
             */
            public static final Creator<ItemsEntity> CREATOR = new Creator<ItemsEntity>() {
                @Override
                public ItemsEntity createFromParcel(Parcel in) {
                    return new ItemsEntity(in);
                }

                @Override
                public ItemsEntity[] newArray(int size) {
                    // Creates an empty array of the given size, used when a Parcel holds an array
                    // of items.
                    return new ItemsEntity[size];
                }
            };

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getActivityId() {
                return activityId;
            }

            public void setActivityId(String activityId) {
                this.activityId = activityId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getBigAvatar() {
                return bigAvatar;
            }

            public void setBigAvatar(String bigAvatar) {
                this.bigAvatar = bigAvatar;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getVideoWidth() {
                return videoWidth;
            }

            public void setVideoWidth(String videoWidth) {
                this.videoWidth = videoWidth;
            }

            public String getVideoHeight() {
                return videoHeight;
            }

            public void setVideoHeight(String videoHeight) {
                this.videoHeight = videoHeight;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getModelType() {
                return modelType;
            }

            public void setModelType(String modelType) {
                this.modelType = modelType;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
