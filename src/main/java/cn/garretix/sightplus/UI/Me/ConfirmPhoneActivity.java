/*
 * Collects a mobile number and a four-digit SMS code, asks the passport service to send the code,
 * then submits one of four requests chosen by the intent extras. sendCodePath and
 * onRightNaviBtnClick test the extras in the same order (openId, then SMS login, then forgotten
 * password, else registration), so both steps of a flow reach matching endpoints. VerifyFragment
 * reports typing and the send tap through Listener, which keeps the send and Done buttons in step
 * with the inputs. A successful answer goes to onUserReceived; every failure goes through Failure.
 */
package cn.garretix.sightplus.UI.Me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.LoginResponse;
import cn.garretix.sightplus.general.utils.PushAliasRegistrar;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.StatusBarUtil;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.model.LoginInfo;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusHolder;
import unnamed.ModelRequest;
import unnamed.ProfileUpdatedEvent;

/**
 * Phone + SMS code screen that ends every way into an account, by its extras:
 * phone/password/area (sign-up: the code was sent already, "remain" seconds may still run; then
 * the new user completes the profile), register/username/password (older sign-up), openId/token/
 * type (bind a WeChat, QQ or Weibo login), type "4" (SMS login), type "TYPE_FROM_FORGET_PASS"
 * (new password). Each ends with the user stored and result 1.
 */
public class ConfirmPhoneActivity extends BaseActivity {
    /**
     * Base of every request here; sendCodePath and the paths in onRightNaviBtnClick are appended
     * to it.
     */
    static final String PASSPORT = "https://passport.service.example/mobile/";
    public static final String TYPE_SMS_LOGIN = "4";
    public static final String TYPE_FORGET_PASS = "TYPE_FROM_FORGET_PASS";

    private VerifyFragment verifyFragment;
    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    /**
     * Sent with the code and the login or register request; "86" when the intent has no area
     * extra.
     */
    private String areaCode;

    /**
     * Builds the sign-up intent; its phone extra is what later locks the number field, resumes the
     * countdown and sends a new user to PerfectInfoActivity.
     */
    public static Intent signUpIntent(Activity activity, String phone, String password, String area, int remainSeconds) {
        return new Intent(activity, ConfirmPhoneActivity.class).putExtra("phone", phone)
                .putExtra("password", password).putExtra("area", area).putExtra("remain", remainSeconds);
    }

    public static Intent typeIntent(Activity activity, String type) {
        return new Intent(activity, ConfirmPhoneActivity.class).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_confirm_phone);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        areaCode = intent.hasExtra("area") ? intent.getStringExtra("area") : "86";
        mobileInput = (EditText) findViewById(R.id.verify_mobile_input);
        codeInput = (EditText) findViewById(R.id.verify_code_input);
        passwordInput = (EditText) findViewById(R.id.confirm_password);
        passwordInput.setVisibility(TYPE_FORGET_PASS.equals(intent.getStringExtra("type")) ? View.VISIBLE : View.GONE);
        baseHelper().setTitle(getString(TYPE_FORGET_PASS.equals(intent.getStringExtra("type"))
                ? R.string.forget_password_title : R.string.confirm_phone_title));
        baseHelper().setRightButtonText(getString(R.string.done));
        // Starts disabled; updateButtons enables it once both inputs are valid.
        baseHelper().setRightButtonEnabled(false);
        verifyFragment = (VerifyFragment) getFragmentManager().findFragmentById(R.id.confirm_verify);
        Listener listener = new Listener();
        verifyFragment.setOnMobileChangedListener(listener);
        verifyFragment.setOnCodeChangedListener(listener);
        verifyFragment.setOnSendCodeListener(listener);
        if (intent.hasExtra("phone")) {
            mobileInput.setText(intent.getStringExtra("phone"));
            // The number comes from the sign-up screen and stays fixed, since the code was already
            // sent to it.
            mobileInput.setEnabled(false);
            int remain = intent.getIntExtra("remain", -1);
            // A missing extra (-1) or a value of 0 or less starts the full 60 seconds; for
            // example, remain 25 resumes at 25.
            verifyFragment.startCountdown(remain > 0 ? remain : 60);
        }
    }

    class Listener implements VerifyFragment.OnMobileChangedListener, VerifyFragment.OnCodeChangedListener,
            VerifyFragment.OnSendCodeListener {
        @Override
        public void onMobileChanged(VerifyFragment fragment, Editable input) {
            updateButtons();
        }

        @Override
        public void onCodeChanged(VerifyFragment fragment, Editable input) {
            updateButtons();
        }

        @Override
        public void onSendCode(VerifyFragment fragment) {
            sendCode();
        }
    }

    private void updateButtons() {
        // Send needs any non-blank number, and Done also needs exactly four code characters after
        // trimming; for example, "12 34" trims to five characters and keeps Done off.
        verifyFragment.setSendCodeEnabled(mobileInput.getText().toString().trim().length() > 0);
        baseHelper().setRightButtonEnabled(mobileInput.getText().toString().trim().length() > 0
                && codeInput.getText().toString().trim().length() == 4);
    }

    /**
     * openId is tested first, so a bind intent uses the bind SMS even though it also carries a
     * type extra; that type is passed on in the bind request.
     */
    private String sendCodePath() {
        Intent intent = getIntent();
        if (intent.hasExtra("openId")) {
            return "send-bind-sms-code";
        } else if (TYPE_SMS_LOGIN.equals(intent.getStringExtra("type"))) {
            return "send-login-sms-code";
        } else if (TYPE_FORGET_PASS.equals(intent.getStringExtra("type"))) {
            return "send-find-password-sms-code";
        }
        return "send-register-sms-code";
    }

    private void sendCode() {
        baseHelper().showLoading(getString(R.string.msg_verify_sending));
        ModelRequest.send(PASSPORT + sendCodePath(), ModelRequest.params("mobile", mobile(), "areaCode", areaCode),
                LoginResponse.class, new ModelRequest.Reply() {
                    @Override
                    public void on(BaseModel model) {
                        baseHelper().dismissLoading();
                        baseHelper().showToast(getString(R.string.msg_verify_send_success));
                        // The 60-second countdown restarts only after the server accepts; a
                        // failure leaves the send button as it was.
                        verifyFragment.startCountdown(60);
                    }
                }, new Failure());
    }

    private String mobile() {
        return mobileInput.getText().toString().trim();
    }

    @Override
    protected void onRightNaviBtnClick(View view) {
        Intent intent = getIntent();
        String code = codeInput.getText().toString().trim();
        // The code must be exactly four characters; any other length shows a toast and sends
        // nothing.
        if (code.length() != 4) {
            baseHelper().showToast(getString(R.string.msg_verify_too_short));
            return;
        }
        String path;
        Map<String, String> params;
        // Same order as sendCodePath, so the code is checked by the endpoint whose SMS delivered
        // it.
        if (intent.hasExtra("openId")) {
            path = "third-party-bind";
            params = ModelRequest.params("mobile", mobile(), "code", code, "openId", intent.getStringExtra("openId"),
                    "token", intent.getStringExtra("token"), "type", intent.getStringExtra("type"));
        } else if (TYPE_SMS_LOGIN.equals(intent.getStringExtra("type"))) {
            path = "sms-login";
            params = ModelRequest.params("mobile", mobile(), "code", code, "areaCode", areaCode);
        } else if (TYPE_FORGET_PASS.equals(intent.getStringExtra("type"))) {
            String password = passwordInput.getText().toString().trim();
            // Only the forgotten-password flow shows and checks a new password; fewer than six
            // trimmed characters stops the request here.
            if (password.length() < 6) {
                baseHelper().showToast(getString(R.string.msg_login_password_too_short));
                return;
            }
            path = "reset-password";
            params = ModelRequest.params("mobile", mobile(), "code", code, "password", password);
        } else {
            // Registration also covers the sign-up intent; its password comes from the extras, not
            // from the screen.
            path = "register";
            params = ModelRequest.params("mobile", mobile(), "code", code, "areaCode", areaCode,
                    "password", intent.getStringExtra("password"), "username", intent.getStringExtra("username"));
        }
        baseHelper().showLoading(getString(R.string.msg_login_loading));
        ModelRequest.send(PASSPORT + path, params, LoginResponse.class, new ModelRequest.Reply() {
            @Override
            public void on(BaseModel model) {
                baseHelper().dismissLoading();
                onUserReceived((LoginResponse) model);
            }
        }, new Failure());
    }

    private void onUserReceived(LoginResponse response) {
        SightPlusApplication app = (SightPlusApplication) getApplication();
        try {
            // Converts the typed result back to JSON so ProfileUtil can copy it field by field
            // into the application; a JSONException returns here, before the alias, the event and
            // the result.
            ProfileUtil.updateFromJSON(app, new JSONObject(new Gson().toJson(response.result)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The user id from the response becomes this device's push alias.
        PushAliasRegistrar.getInstance().addAlias(response.result.getId());
        // true tells listeners the profile now holds a signed-in user; SettingsActivity posts
        // false on logout.
        EventBusHolder.bus.post(new ProfileUpdatedEvent(true));
        // Only the sign-up flow carries phone, so only new accounts go on to complete their
        // profile; the token and avatar travel in LoginInfo.
        if (getIntent().hasExtra("phone")) {
            Intent perfect = new Intent(this, PerfectInfoActivity.class);
            perfect.putExtra("login_info", new LoginInfo(response.result.token, response.result.avatar));
            startActivity(perfect);
        }
        // Result code 1 tells the caller that an account is now signed in, whichever flow ran.
        setResult(1);
        finish();
    }

    class Failure implements ModelRequest.Reply {
        @Override
        public void on(BaseModel model) {
            baseHelper().dismissLoading();
            // A null model means no answer reached the app, so the network message is shown;
            // otherwise the model's errorCode is turned into a readable message.
            baseHelper().showToast(model == null ? getString(R.string.msg_network_not_arailable)
                    : Toaster.getMessage(getApplicationContext(), ((LoginResponse) model).errorCode));
        }
    }

    /**
     * Leaving a sign-up while its code countdown runs tells the login screen the time left, so
     * coming back with the same number sends no second SMS.
     */
    @Override
    public void finish() {
        // The null check covers a finish before verifyFragment was looked up.
        if (getIntent().hasExtra("phone") && verifyFragment != null) {
            Intent remain = new Intent("register_come_to_next_page_without_send_sms");
            // Both the seconds left and the number are sent, so the receiver can match the number
            // before reusing the time.
            remain.putExtra("time_remain", verifyFragment.getRemainSeconds());
            remain.putExtra("number_remain", getIntent().getStringExtra("phone"));
            sendBroadcast(remain);
        }
        super.finish();
    }
}
