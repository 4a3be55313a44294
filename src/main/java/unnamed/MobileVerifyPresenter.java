/*
 * Issues the two requests of mobile binding through ModelRequest and routes both to the same view
 * callbacks. As a result, onVerifySuccess and onVerifyFailed don't tell which request answered.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.CommonResponse;

/**
 * Sends the code to the new mobile, then binds it to the account of token.
 */
public class MobileVerifyPresenter {
    private final MobileVerifyContract.MobileVerifyView view;

    public MobileVerifyPresenter(MobileVerifyContract.MobileVerifyView view) {
        this.view = view;
    }

    public void sendVerifyCode(String token, String mobile, String areaCode) {
        // A null argument is sent as an empty value, since ModelRequest.params replaces null with
        // "".
        ModelRequest.send(LoginPresenter.PASSPORT + "send-update-mobile-sms-code",
                ModelRequest.params("token", token, "mobile", mobile, "areaCode", areaCode),
                CommonResponse.class, view::onVerifySuccess, view::onVerifyFailed);
    }

    public void bindMobile(String token, String mobile, String code, String areaCode) {
        ModelRequest.send(LoginPresenter.PASSPORT + "bind-mobile",
                ModelRequest.params("token", token, "mobile", mobile, "code", code, "areaCode", areaCode),
                CommonResponse.class, view::onVerifySuccess, view::onVerifyFailed);
    }
}
