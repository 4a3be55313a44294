/*
 * Pairs of success and failure callbacks for the upload, reload and nickname-check requests that
 * ProfilePresenter issues.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Profile completion screen and its presenter. Each failure gets the parsed reply, or null on a
 * network error.
 */
public interface ProfileContract {

    interface ProfileView {
        void onUploadSuccess(BaseModel result);

        void onUploadFailed(BaseModel errorResult);

        void onProfileLoaded(BaseModel result);

        void onProfileLoadFailed(BaseModel errorResult);

        /**
         * Receives the server's answer to whether the nickname exists; reading that answer is left
         * to the view.
         */
        void onNickNameChecked(BaseModel result);

        void onNickNameCheckFailed(BaseModel errorResult);
    }
}
