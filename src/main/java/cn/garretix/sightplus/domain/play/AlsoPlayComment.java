/*
 * Maps one page of a show's comments. Each entry holds comment and author ids, names, signature,
 * avatar, text and time as public strings, with getters for three of them. Unlike most replies
 * here it has no errorMessage field.
 */
package cn.garretix.sightplus.domain.play;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.List;

/**
 * One page of a show's comments: {"errorCode", "result": {"items": [...]}}.
 */
public class AlsoPlayComment extends BaseModel {
    public String errorCode;
    public ArShowCmts result;

    public static class ArShowCmts {
        public List<ItemsEntity> items;

        public static class ItemsEntity {
            public String commentId, userId, username, nickName, sign, bigAvatar, content, time;

            public String getCommentId() { return commentId; }
            public String getUsername() { return username; }
            public String getUserId() { return userId; }
        }
    }
}
