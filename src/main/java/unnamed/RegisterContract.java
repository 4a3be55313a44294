/*
 * Success and error callbacks for the username check, each given the parsed reply.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Username sign-up step and its presenter.
 */
public interface RegisterContract {

    interface RegisterView {
        void onRegisterSuccess(BaseModel baseModel);

        void onRegisterError(BaseModel baseModel);
    }
}
