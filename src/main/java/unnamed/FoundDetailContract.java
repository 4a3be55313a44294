/*
 * Declares the callbacks FoundDetailPresenter uses for the AR item detail: the item, its comments,
 * likes, sending and deleting comments, and the user's like list. Each request has a success and a
 * failure method, both taking the parsed BaseModel.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * What the AR item detail hears back from FoundDetailPresenter. A failure gets null on a network
 * error.
 */
public interface FoundDetailContract {
    interface DetailView {
        void onArInfoSuccess(BaseModel model);

        void onArInfoFailed(BaseModel model);

        void onCommentsSuccess(BaseModel model);

        void onCommentsFailed(BaseModel model);

        void onAddLikeSuccess(BaseModel model);

        void onAddLikeFailed(BaseModel model);

        void onCancelLikeSuccess(BaseModel model);

        void onCancelLikeFailed(BaseModel model);

        void onSendCommentSuccess(BaseModel model);

        void onSendCommentFailed(BaseModel model);

        void onDeleteCommentSuccess(BaseModel model);

        void onDeleteCommentFailed(BaseModel model);

        void onLikeListSuccess(BaseModel model);

        void onLikeListFailed(BaseModel model);
    }
}
