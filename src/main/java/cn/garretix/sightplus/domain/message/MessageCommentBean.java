/*
 * Maps a page of comment messages: result holds the page number and a list of CommentBean entries.
 * Each entry carries the ids needed to open the commented target, the sender's profile fields and
 * the text. CommentAdapter reads bigAvatar, nickName, content and time from each entry.
 */
package cn.garretix.sightplus.domain.message;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * A page of comment messages: comments on the user's shows and replies to the user. target "2"
 * is an AR item, "4" a show; actStatus "1" means the show is gone.
 */
public class MessageCommentBean extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public CommentOutBean result;

    public static class CommentOutBean {
        public int currentPage;
        public ArrayList<CommentBean> items;
    }

    /**
     * Every field is a string, so target and actStatus must be compared as text.
     */
    public static class CommentBean {
        public String commentId;
        public String target;
        public String targetId;
        public String showId;
        public String actStatus;
        public String userId;
        public String nickName;
        public String bigAvatar;
        public String content;
        public String time;
    }
}
