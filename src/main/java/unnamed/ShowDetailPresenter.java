/*
 * Maps each show-detail action to one DetailRequests call: a path, a parameter map built from
 * key-value pairs, a reply class, and the view's success and failure methods as method references.
 * Reads go by GET and changes by POST, the caller supplies the session token, and page numbers are
 * sent as text.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.Map;

import cn.garretix.sightplus.ResponseModel.ShowDetailEntity;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.play.AlsoPlayComment;
import cn.garretix.sightplus.domain.play.LikeListResponse;

/**
 * Server calls of the show detail: the show, its comment pages (20 a page), the user's likes,
 * like and unlike, comment or reply, and deleting a comment.
 */
public class ShowDetailPresenter {
    private final ShowDetailContract.Callback view;

    public ShowDetailPresenter(ShowDetailContract.Callback view) {
        this.view = view;
    }

    public void loadDetail(String lang, String id) {
        // For this request, onDetailEmpty serves as the failure path.
        DetailRequests.get("/mobile/get-show-info", DetailRequests.params("lang", lang, "id", id), ShowDetailEntity.class,
                view::onDetailLoaded, view::onDetailEmpty);
    }

    public void loadComments(String id, int page) {
        // The page is turned into text here, while counting pages stays with the caller.
        DetailRequests.get("/mobile/get-activity-comment", DetailRequests.params("id", id, "page", String.valueOf(page)),
                AlsoPlayComment.class, view::onCommentsLoaded, view::onCommentsFailed);
    }

    public void loadLikeList(String token) {
        DetailRequests.get("/mobile/get-like-list", DetailRequests.params("token", token), LikeListResponse.class,
                view::onLikeListLoaded, view::onLikeListFailed);
    }

    public void like(String id, String token) {
        // Like and unlike parse only a BaseModel, so only its common fields are available to the
        // view.
        DetailRequests.post("/mobile/add-activity-like", DetailRequests.params("id", id, "token", token), BaseModel.class,
                view::onLikeSuccess, view::onLikeFailed);
    }

    public void unlike(String id, String token) {
        DetailRequests.post("/mobile/delete-activity-like", DetailRequests.params("id", id, "token", token), BaseModel.class,
                view::onUnlikeSuccess, view::onUnlikeFailed);
    }

    public void sendComment(String token, String id, String content, String replyId) {
        Map<String, String> params = DetailRequests.params("token", token, "id", id, "content", content);
        // replyId is added only when it is non-empty; otherwise the request carries just token, id
        // and content.
        if (replyId != null && replyId.length() > 0) {
            params.put("replyId", replyId);
        }
        // The failure side is wrapped by DetailRequests.sentOrFailed, which receives both the sent
        // and the failed callbacks.
        DetailRequests.post("/user-comment/add-activity-comment", params, CommonResponse.class,
                view::onCommentSent, DetailRequests.sentOrFailed(view::onCommentSent, view::onCommentSendFailed));
    }

    public void deleteComment(String token, String commentId) {
        // The comment's id travels under the key id, the same key the other calls use for the
        // show.
        DetailRequests.post("/mobile/delete-ar-comment", DetailRequests.params("token", token, "id", commentId),
                BaseModel.class, view::onCommentDeleted, view::onCommentDeleteFailed);
    }
}
