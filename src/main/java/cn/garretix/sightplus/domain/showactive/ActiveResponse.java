/*
 * Maps a page of an activity's shows behind getters. result carries the item list with totalPage
 * and currentPage. Each item carries the show id, the author's nick name, avatar and user id, and
 * the video and photo links with their size. It also holds the activity id, AR code, model type,
 * share link and prevScene. ResultEntity and ItemsEntity are both Serializable, so a whole page or
 * a single show can be written with Java serialization. The outer response itself is not declared
 * Serializable here.
 */
package cn.garretix.sightplus.domain.showactive;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the shows of an activity.
 */
public class ActiveResponse extends BaseModel {

    /**
     * There are no error fields and no setter, so getResult stays null until deserialization fills
     * it.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity implements Serializable {
        /**
         * For the page to serialize, every element must stay Serializable. A null list is written
         * as null.
         */
        private List<ItemsEntity> items;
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

        public static class ItemsEntity implements Serializable {
            private String id;
            private String nickName;
            private String avatar;
            private String video;
            private String photo;
            /**
             * Width and height arrive as strings and must be parsed before being used as sizes.
             */
            private String videoWidth;
            private String videoHeight;
            private String activityId;
            private String userId;
            private String code;
            private String modelType;
            private String shareUrl;
            /**
             * Returned as it stands by getPrevScene, with no parsing or checks.
             */
            private String prevScene;

            public String getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getAvatar() {
                return avatar;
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

            public String getActivityId() {
                return activityId;
            }

            public String getUserId() {
                return userId;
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

            public String getPrevScene() {
                return prevScene;
            }
        }
    }
}
