/*
 * Sends comment requests through ModelRequest under the USER base and routes each parsed reply to
 * the view's matching success or failure method.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.message.MessageCommentBean;

/**
 * Pages of comment messages, and replies: to a comment on an AR item, or on a show.
 */
public class CommentPresenter {
    static final String USER = "http://user.service.example/";
    private final CommentContract.Callback view;

    public CommentPresenter(CommentContract.Callback view) {
        this.view = view;
    }

    /**
     * Page and size are sent as decimal strings.
     */
    public void loadComments(String token, int page, int size) {
        ModelRequest.send(USER + "message/get-comment-list", ModelRequest.params("token", token,
                "page", String.valueOf(page), "size", String.valueOf(size)), MessageCommentBean.class,
                view::onCommentsLoaded, view::onCommentsLoadFailed);
    }

    /**
     * replyId names the comment being answered, and id names the AR item.
     */
    public void reply(String token, String targetId, String userId, String content, String commentId) {
        ModelRequest.send(USER + "mobile/add-ar-comment", ModelRequest.params("token", token, "id", targetId,
                "userId", userId, "content", content, "replyId", commentId), CommonResponse.class,
                view::onReplySuccess, view::onReplyFailed);
    }

    /**
     * Posts to the activity comment endpoint with showId as the id. These replies share
     * onReplySuccess and onReplyFailed with AR replies, so the view cannot tell which kind
     * answered.
     */
    public void replyToShow(String token, String targetId, String showId, String userId, String content, String commentId) {
        ModelRequest.send(USER + "mobile/add-activity-comment", ModelRequest.params("token", token, "id", showId,
                "userId", userId, "content", content, "replyId", commentId), CommonResponse.class,
                view::onReplySuccess, view::onReplyFailed);
    }
}
