/*
 * Maps one activity's detail behind getters: title, header photo, text, model type, AR code and
 * ieId. ResultEntity is Serializable, so it can be written whole with Java serialization.
 */
package cn.garretix.sightplus.domain.showactive;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * An activity (campaign): its title, header picture, description and the AR it plays.
 */
public class ActiveInfoResponse extends BaseModel {

    /**
     * Unlike the other replies this has no errorCode or errorMessage. With no setter, result is
     * filled only by reflective deserialization.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity implements java.io.Serializable {
        private String activityTitle;
        private String advertisePhoto;
        private String content;
        private String modelType;
        private String code;
        private String ieId;

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getAdvertisePhoto() {
            return advertisePhoto;
        }

        public String getContent() {
            return content;
        }

        public String getModelType() {
            return modelType;
        }

        public String getCode() {
            return code;
        }

        public String getIeId() {
            return ieId;
        }
    }
}
