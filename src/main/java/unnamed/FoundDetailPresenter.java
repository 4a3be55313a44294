/*
 * Maps each action on the AR item detail to one DetailRequests call and sends the reply to the
 * matching DetailView method. Reads (item, comment pages, like list) go out as GET requests and
 * changes as POST requests. Each call names the reply class to parse into; like changes and
 * comment deletion parse only a plain BaseModel. Parameters are built as string pairs by
 * DetailRequests.params.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.Map;

import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.play.GetArCommentResponse;
import cn.garretix.sightplus.domain.play.GetArInfoResponse;
import cn.garretix.sightplus.domain.play.LikeListResponse;

/**
 * Server calls of the AR item detail: the item, its comment pages, the user's likes, like and
 * unlike, comment or reply, and deleting a comment.
 */
public class FoundDetailPresenter {
    private final FoundDetailContract.DetailView view;

    public FoundDetailPresenter(FoundDetailContract.DetailView view) {
        this.view = view;
    }

    public void loadArInfo(String lang, String id) {
        // The language is sent with the id, so the item's text comes back in that language.
        DetailRequests.get("/mobile/get-ar-info", DetailRequests.params("id", id, "lang", lang), GetArInfoResponse.class,
                view::onArInfoSuccess, view::onArInfoFailed);
    }

    public void loadComments(String id, int page, int size) {
        // Page and size are sent as decimal strings; for example, page 1 and size 10 become "1"
        // and "10".
        DetailRequests.get("/mobile/get-ar-comment", DetailRequests.params("id", id, "page", String.valueOf(page), "size",
                String.valueOf(size)), GetArCommentResponse.class, view::onCommentsSuccess, view::onCommentsFailed);
    }

    public void loadLikeList(String token) {
        // Only the token is sent, so the list covers the signed-in user's likes rather than one
        // item.
        DetailRequests.get("/mobile/get-like-list", DetailRequests.params("token", token), LikeListResponse.class,
                view::onLikeListSuccess, view::onLikeListFailed);
    }

    public void addLike(String id, String token) {
        // Like and unlike take the same id and token, and differ only in the path and callbacks.
        DetailRequests.post("/mobile/add-ar-like", DetailRequests.params("id", id, "token", token), BaseModel.class,
                view::onAddLikeSuccess, view::onAddLikeFailed);
    }

    public void cancelLike(String id, String token) {
        DetailRequests.post("/mobile/delete-ar-like", DetailRequests.params("id", id, "token", token), BaseModel.class,
                view::onCancelLikeSuccess, view::onCancelLikeFailed);
    }

    /** A reply names the comment it answers (replyId) and that comment's author (userId). */
    public void sendComment(String token, String id, String userId, String content, String replyId) {
        // The params map is built first so the reply fields can be added to it before it is sent.
        Map<String, String> params = DetailRequests.params("token", token, "id", id, "content", content);
        // A null or empty replyId sends a plain comment without replyId or userId. A reply sends
        // userId as "" when it is null.
        if (replyId != null && replyId.length() > 0) {
            params.put("replyId", replyId);
            params.put("userId", userId == null ? "" : userId);
        }
        // The failure path goes through DetailRequests.sentOrFailed, which is given both the
        // success and failure callbacks, so which one a failed send reaches is decided there.
        DetailRequests.post("/user-comment/add-ar-comment", params, CommonResponse.class,
                view::onSendCommentSuccess, DetailRequests.sentOrFailed(view::onSendCommentSuccess, view::onSendCommentFailed));
    }

    public void deleteComment(String token, String commentId) {
        // The comment id goes in the "id" field, the same name the item calls use for the item id.
        DetailRequests.post("/mobile/delete-ar-comment", DetailRequests.params("token", token, "id", commentId),
                BaseModel.class, view::onDeleteCommentSuccess, view::onDeleteCommentFailed);
    }
}
