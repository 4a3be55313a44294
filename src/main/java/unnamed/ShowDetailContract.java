/*
 * Callback contract for the show detail screen: a result method and a failure method for each of
 * its seven server calls, each taking the parsed reply as a BaseModel.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * What the show detail hears back from ShowDetailPresenter. A failure gets null on a network
 * error.
 */
public interface ShowDetailContract {
    /**
     * Implementers cast the BaseModel to the class the matching request parsed, such as
     * ShowDetailEntity for onDetailLoaded or AlsoPlayComment for onCommentsLoaded.
     */
    interface Callback {
        void onDetailLoaded(BaseModel result);

        void onDetailEmpty(BaseModel result);

        void onCommentsLoaded(BaseModel result);

        void onCommentsFailed(BaseModel result);

        void onCommentSent(BaseModel result);

        void onCommentSendFailed(BaseModel result);

        void onCommentDeleted(BaseModel result);

        void onCommentDeleteFailed(BaseModel result);

        void onLikeSuccess(BaseModel result);

        void onLikeFailed(BaseModel result);

        void onUnlikeSuccess(BaseModel result);

        void onUnlikeFailed(BaseModel result);

        void onLikeListLoaded(BaseModel result);

        void onLikeListFailed(BaseModel result);
    }
}
