/*
 * Callbacks the mobile binding screen receives; each gets a BaseModel reply, and a failure may
 * carry null.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Mobile binding screen and its presenter; a failure gets the parsed reply, or null on a network
 * error.
 */
public interface MobileVerifyContract {

    interface MobileVerifyView {
        void onVerifySuccess(BaseModel result);

        void onVerifyFailed(BaseModel errorResult);
    }
}
