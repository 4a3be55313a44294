/*
 * Maps one page of an AR item's comments behind getters. count is a string, and the comments
 * arrive as an array, not a list. Each CmtInfo exposes the comment id, author id, username, nick
 * name, signature, avatar, text and time.
 */
package cn.garretix.sightplus.domain.play;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * One page of an AR item's comments: {"errorCode", "result": {"count", "cmtInfos": [...]}}.
 */
public class GetArCommentResponse extends BaseModel {
    public String errorCode;
    public ArCmts result;

    public static class ArCmts {
        /**
         * Kept as a string, so code that needs the number must parse it.
         */
        private String count;
        /**
         * A plain array with no default, so it is null, not empty, until the reply fills it.
         */
        private CmtInfo[] cmtInfos;

        public String getCount() { return count; }
        public CmtInfo[] getCmtInfos() { return cmtInfos; }

        public static class CmtInfo {
            private String commentId, userId, username, nickName, sign, bigAvatar, content, time;

            public String getCommentId() { return commentId; }
            public String getUserId() { return userId; }
            public String getUsername() { return username; }
            public String getNickName() { return nickName; }
            public String getSign() { return sign; }
            public String getBigAvatar() { return bigAvatar; }
            public String getContent() { return content; }
            public String getTime() { return time; }
        }
    }
}
