/*
 * Declares the view side of the login flow. There is one callback per outcome of sending the SMS
 * code, checking the user, logging in, loading the profile and checking the account binding.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Login screen and its presenter. Each failure gets the parsed reply, or null on a network error.
 */
public interface LoginContract {

    interface LoginView {
        void onSmsSent(BaseModel model);

        void onSmsFailed(BaseModel model);

        void onUserExistResponse(BaseModel model);

        void requestUserCheck();

        void onLoginSuccess(BaseModel model);

        void onLoginFailed(BaseModel model);

        void onProfileLoaded(BaseModel model);

        void onProfileFailed(BaseModel model);

        void onBindChecked(BaseModel model);
    }
}
