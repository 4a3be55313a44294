/*
 * Maps a page of like messages. Each ThumbBean names the liker and carries the liked show's media:
 * video and photo links, size strings, activity id, AR code, model type, share link and time.
 */
package cn.garretix.sightplus.domain.message;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * A page of like messages: who liked which of the user's shows. status "0" means the show is
 * still there.
 */
public class MessageThumbBean extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public ThumbOutBean result;

    public static class ThumbOutBean {
        public int currentPage;
        public ArrayList<ThumbBean> items;
    }

    /**
     * videoWidth and videoHeight are strings, so any code that sizes a player from them must parse
     * them first.
     */
    public static class ThumbBean {
        public String status;
        public String userId;
        public String nickName;
        public String bigAvatar;
        public String video;
        public String photo;
        public String videoWidth;
        public String videoHeight;
        public String activityId;
        public String code;
        public String modelType;
        public String shareUrl;
        public String time;
    }
}
