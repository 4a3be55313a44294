/*
 * Callback contract that pairs a success and a failure method for each of the three requests:
 * video token, photo token and activity publish.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * What the share dialog hears back from SharePresenter. A failure gets null on a network error.
 */
public interface ShareContract {
    /**
     * A failure also fires when a reply arrives without its payload, and then that reply itself is
     * passed.
     */
    interface ShareView {
        void onFileTokenSuccess(BaseModel model);

        void onFileTokenFailure(BaseModel model);

        void onPhotoTokenSuccess(BaseModel model);

        void onPhotoTokenFailure(BaseModel model);

        void onAddActivitySuccess(BaseModel model);

        void onAddActivityFailure(BaseModel model);
    }
}
