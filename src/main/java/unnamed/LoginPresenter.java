/*
 * Turns the login screen's actions into passport requests. Each method builds a parameter map,
 * names the reply class to parse, and passes a pair of view callbacks to ModelRequest.send.
 * Nothing but the view is kept between calls.
 */
package unnamed;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.GetSmsResponse;
import cn.garretix.sightplus.domain.login.LoginResponse;
import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.domain.register.UserExistResponse;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.model.IsFirstBind;

/**
 * Requests of the login screen on the passport service.
 */
public class LoginPresenter {
    /**
     * Every request path below is appended to this base.
     */
    static final String PASSPORT = "https://passport.service.example/mobile/";

    private final LoginContract.LoginView view;

    public LoginPresenter(LoginContract.LoginView view) {
        this.view = view;
    }

    public void sendRegisterSms(String phone, String areaCode) {
        ModelRequest.send(PASSPORT + "send-register-sms-code", ModelRequest.params("mobile", phone, "areaCode", areaCode),
                GetSmsResponse.class, view::onSmsSent, view::onSmsFailed);
    }

    public void checkUserExists(String phone, String areaCode) {
        // Both outcomes go to onUserExistResponse, so the view has to tell them apart from the
        // model it receives.
        ModelRequest.send(PASSPORT + "mobile-exists", ModelRequest.params("mobile", phone, "areaCode", areaCode),
                UserExistResponse.class, view::onUserExistResponse, view::onUserExistResponse);
    }

    public void login(String phone, String password, String areaCode) {
        ModelRequest.send(PASSPORT + "login", ModelRequest.params("mobile", phone, "password", password, "areaCode", areaCode),
                LoginResponse.class, view::onLoginSuccess, view::onLoginFailed);
    }

    public void loadProfile(SightPlusApplication app) {
        // The profile comes from the shared profile address, not the passport base, keyed by the
        // current user's token.
        ModelRequest.send(ProfileUtil.GET_PROFILE, ModelRequest.params("token", app.user().getToken()),
                ProFileResponse.class, view::onProfileLoaded, view::onProfileFailed);
    }

    /**
     * type "1" WeChat, "2" QQ, "3" Weibo. The reply's result is null while the account is not
     * bound to a phone.
     */
    public void loginWithThirdParty(String openId, String token, String type, String sign) {
        // On failure the view gets onBindChecked with null in place of a model, so both outcomes
        // reach the same callback.
        ModelRequest.send(PASSPORT + "third-party-login",
                ModelRequest.params("openId", openId, "token", token, "type", type, "sign", sign),
                IsFirstBind.class, view::onBindChecked, model -> view.onBindChecked(null));
    }
}
