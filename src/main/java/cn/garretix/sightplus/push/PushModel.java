/*
 * Response holder for one show: errorCode and errorMessage are public fields, while the show
 * itself sits in a private result that only getResult exposes.
 */
package cn.garretix.sightplus.push;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * One show with its author, as get-show-info answers it.
 */
public class PushModel extends BaseModel {
    public String errorCode;
    public String errorMessage;
    private Show result;

    public Show getResult() {
        return result;
    }

    public static class Show {
        /**
         * Every field is a String, including videoWidth and videoHeight, so callers must parse
         * sizes themselves. There are no setters, so nothing in this code changes a value once it
         * is filled.
         */
        private String activityId, userId, nickName, avatar, video, photo, videoWidth, videoHeight, code,
                modelType, shareUrl;

        public String getActivityId() {
            return activityId;
        }

        public String getUserId() {
            return userId;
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

        public String getCode() {
            return code;
        }

        public String getModelType() {
            return modelType;
        }

        public String getShareUrl() {
            return shareUrl;
        }
    }
}
