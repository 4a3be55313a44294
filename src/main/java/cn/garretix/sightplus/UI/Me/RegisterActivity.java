/*
 * First step of sign-up. It reads a username and password from two fragments' inputs and repaints
 * the button as either input changes. On a click it requires at least 6 trimmed characters for
 * each. It then sends only the username to the username-exists endpoint, and any success response
 * opens ConfirmPhoneActivity with both credentials, started for result with request code 1. When
 * that screen returns result 1, this activity passes 1 on to its own caller and closes.
 */
package cn.garretix.sightplus.UI.Me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.register.PasswordFragment;
import cn.garretix.sightplus.domain.register.UsernameFragment;
import cn.garretix.sightplus.general.net.FJRequestHandler;
import cn.garretix.sightplus.general.net.RequestUtil;
import cn.garretix.sightplus.general.net.ToastWrapper;
import cn.garretix.sightplus.general.utils.StatusBarUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private NavFragment navFragment;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button registerButton;

    /**
     * One listener instance takes the change events from both fragments and the button click, so
     * all three paths read the same two EditText fields.
     */
    private RegisterFormListener formListener = new RegisterFormListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_register);
        usernameInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        registerButton = (Button) findViewById(R.id.btn_register_next);
        // These fragments are looked up by id in activity_register, so they must be declared there
        // before setTitle and the listener calls below run.
        navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.register_nav);
        navFragment.setTitle(getString(R.string.sign_up));
        PasswordFragment passwordFragment =
                (PasswordFragment) getFragmentManager().findFragmentById(
                        R.id.register_password);
        passwordFragment.setOnPasswordChangedListener(formListener);
        UsernameFragment usernameFragment =
                (UsernameFragment) getFragmentManager().findFragmentById(
                        R.id.register_username);
        usernameFragment.setOnUsernameChangedListener(formListener);
        registerButton.setOnClickListener(formListener);
    }

    /**
     * This reads the EditTexts found by id, not the Editable passed to the listener. It only
     * changes the button's background: the click handler runs whatever the colour, so the real
     * length checks are in onClick.
     */
    private void updateRegisterButton() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (username.length() > 0 && password.length() > 0) {
            registerButton.setBackgroundResource(R.color.theme_color);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in UsernameCheckCallback. Any
        // other result, such as a back press giving 0, leaves this screen open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    class RegisterFormListener
            implements
                View.OnClickListener,
                PasswordFragment.OnPasswordChangedListener,
                UsernameFragment.OnUsernameChangedListener {

        /**
         * The only instance is the field initializer in the outer class.
         */
        private RegisterFormListener() {}

        @Override
        public void onPasswordChanged(PasswordFragment fragment, Editable input) {
            updateRegisterButton();
        }

        @Override
        public void onUsernameChanged(UsernameFragment fragment, Editable input) {
            updateRegisterButton();
        }

        @Override
        public void onClick(View view) {
            // The two fields are checked in order, so "abc" with "abc" reports only the username
            // error. Trimming comes first, so "  alice1 " counts as 6 characters and passes.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String errorMsg = null;
            if (username.length() < 6) {
                errorMsg = getString(R.string.msg_login_username_error);
            } else if (password.length() < 6) {
                errorMsg = getString(R.string.msg_login_password_error);
            }
            if (errorMsg != null) {
                ToastWrapper.getInstance(getApplicationContext()).show(errorMsg);
                return;
            }
            // Only the username is sent here; the password stays on the device inside the callback
            // until the next screen.
            Map params = new HashMap();
            params.put("username", username);
            // check username
            UsernameCheckCallback callback = new UsernameCheckCallback(username, password);
            // The same object is registered for both success and error, and the verifying message
            // shows while the request is pending.
            new FJRequestHandler.Builder(getApplication(), RegisterActivity.this,
                    "https://passport.app.example/mobile-v3/username-exists").data(params)
                    .successCallback(callback).errorCallback(callback)
                    .progressMessage(getString(R.string.verifying)).request();
        }
    }

    /**
     * Holds the credentials captured at click time, so edits made while the request runs do not
     * change what is passed forward.
     */
    class UsernameCheckCallback
            implements
                RequestUtil.FJRequestErrorCallback,
                RequestUtil.FJRequestSuccessCallback {
        private String username;
        private String password;

        public UsernameCheckCallback(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            // On an error the server's message is shown and the user stays on this screen to
            // correct the username.
            ToastWrapper.getInstance(getApplicationContext()).show(errorMessage);
        }

        @Override
        public void onSuccess(JSONObject data) throws JSONException {
            // The response body is ignored, so any successful reply moves forward. The extras
            // carry a register marker plus the trimmed username and password.
            Intent registerVerifyIntent = new Intent(RegisterActivity.this,
                    ConfirmPhoneActivity.class);
            registerVerifyIntent.putExtra("register", "register");
            registerVerifyIntent.putExtra("username", username);
            registerVerifyIntent.putExtra("password", password);
            // Request code 1 is the value onActivityResult waits for to close this screen.
            startActivityForResult(registerVerifyIntent, 1);
        }
    }
}
