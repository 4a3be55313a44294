/*
 * The callbacks for CommentPresenter. Comment pages and replies each get a success and a failure
 * call carrying the parsed BaseModel, while the show lookup gets a PushModel or a bare failure.
 */
package unnamed;

import cn.garretix.sightplus.push.PushModel;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Comment messages and their presenters; failures get the parsed reply, or null on a network
 * error.
 */
public interface CommentContract {

    interface Callback {
        void onCommentsLoaded(BaseModel baseModel);

        void onCommentsLoadFailed(BaseModel baseModel);

        void onReplySuccess(BaseModel baseModel);

        void onReplyFailed(BaseModel baseModel);

        void onShowLoaded(PushModel pushModel);

        void onShowLoadFailed();
    }
}
