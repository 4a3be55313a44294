/*
 * Sends one username to the passport service's existence check through ModelRequest and hands the
 * parsed UserExistResponse, or the failure, to the view.
 */
package unnamed;

import cn.garretix.sightplus.domain.register.UserExistResponse;

/**
 * Checks that a username is still free (errorCode "0"); a taken one is refused.
 */
public class RegisterPresenter {
    static final String USERNAME_EXISTS = "https://passport.app.example/mobile-v3/username-exists";
    private final RegisterContract.RegisterView view;

    public RegisterPresenter(RegisterContract.RegisterView view) {
        this.view = view;
    }

    public void checkUsername(String username) {
        // No checks run here first, so an empty username is sent as it is.
        ModelRequest.send(USERNAME_EXISTS, ModelRequest.params("username", username), UserExistResponse.class,
                view::onRegisterSuccess, view::onRegisterError);
    }
}
