/*
 * Callbacks for the like-list request: success and failure each receive the reply's BaseModel.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Like messages and their presenter.
 */
public interface ThumbContract {

    interface ViewCallback {
        void onLoadSuccess(BaseModel model);

        void onLoadFailure(BaseModel model);
    }
}
