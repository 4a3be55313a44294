/*
 * Maps a page of praised shows behind read-only getters, in the same result, items, totalPage and
 * currentPage shape as MPPlayResponse. Each item carries the show's activity id and title, and its
 * author's user id, nick name and avatar. It also holds the video and photo links with their size,
 * the AR code, the model type and a share link.
 */
package cn.garretix.sightplus.domain.mypraise;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.List;

/**
 * A page of the shows the user praised.
 */
public class MPShowResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    /**
     * There is no setter, so this is filled only by reflective deserialization and stays null if
     * the reply has no result.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private List<ItemsEntity> items;
        /**
         * Both page counters are ints, so they read 0 when the reply leaves them unset.
         */
        private int totalPage;
        private int currentPage;

        public List<ItemsEntity> getItems() {
            return items;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        /**
         * Twelve string fields are declared in one comma list, videoWidth and videoHeight
         * included. Each stays null unless the reply fills it.
         */
        public static class ItemsEntity {
            private String activityId, userId, nickName, bigAvatar, video, photo, videoWidth, videoHeight, code,
                    modelType, shareUrl, title;

            public String getActivityId() {
                return activityId;
            }

            public String getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getBigAvatar() {
                return bigAvatar;
            }

            public String getVideo() {
                return video;
            }

            public String getPhoto() {
                return photo;
            }

            public String getVideoWidth() {
                return videoWidth;
            }

            public String getVideoHeight() {
                return videoHeight;
            }

            public String getCode() {
                return code;
            }

            public String getModelType() {
                return modelType;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
