/*
 * Second step of sign-up. It takes the username and password from the launching intent and
 * requires an 11-character mobile number, a 4-character SMS code and a ticked terms box.
 * VerifyFormListener routes fragment edits, send-code taps, the nav "done" action and view clicks
 * to updateButtons, requestSmsCode or submitRegistration. On a successful registration the
 * response is stored as the profile, result 1 is set and the full profile is fetched;
 * profileCallback stores that and closes the screen. Error codes are shown through string
 * resources named net_response_ followed by the code.
 */
package cn.garretix.sightplus.UI.Me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.webview.WebViewActivity;
import cn.garretix.sightplus.general.net.FJRequestHandler;
import cn.garretix.sightplus.general.net.RequestUtil;
import cn.garretix.sightplus.general.net.ToastWrapper;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.StatusBarUtil;
import cn.garretix.sightplus.general.utils.Toaster;

import com.calletix.kendal.commonframe.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVerifyActivity extends BaseActivity {
    private EditText mobileInput;
    private EditText codeInput;
    private NavFragment navFragment;
    private VerifyFragment verifyFragment;
    private CheckBox termsCheckBox;
    private TextView termsText;

    /**
     * Both values come from intent extras and are null if the caller left them out; they are sent
     * unchanged with the register request.
     */
    private String username;
    private String password;

    private VerifyFormListener formListener = new VerifyFormListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_register_verify);
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        codeInput = (EditText) findViewById(R.id.verify_code_input);
        mobileInput = (EditText) findViewById(R.id.verify_mobile_input);
        termsText = (TextView) findViewById(R.id.register_user_terms);
        termsCheckBox = (CheckBox) findViewById(R.id.register_user_terms_checkbox);

        // The trailing space keeps the prefix apart from the coloured agreement words, and it
        // counts toward the span start.
        String agreeToText = getString(R.string.agree_to) + " ";
        String agreementText = getString(R.string.user_agreement);
        // Only the agreement part is coloured. If agreeToText has 9 characters and agreementText
        // has 14, the span covers [9, 23), with the end exclusive.
        Spannable spannable = new SpannableString(agreeToText + agreementText);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),
                agreeToText.length(), agreeToText.length() + agreementText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannable);
        // The terms text and the checkbox share one onClick, which tells them apart by view id.
        termsText.setOnClickListener(formListener);
        termsCheckBox.setOnClickListener(formListener);

        navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.register_verify_nav);
        navFragment.setTitle(getString(R.string.sign_up));
        navFragment.setActionText(getString(R.string.done));
        // Tapping the "done" action calls onActionClick on the same listener.
        navFragment.setOnActionClickListener(formListener);

        verifyFragment = (VerifyFragment) getFragmentManager().findFragmentById(R.id.register_verify);
        verifyFragment.setOnMobileChangedListener(formListener);
        verifyFragment.setOnCodeChangedListener(formListener);
        verifyFragment.setOnSendCodeListener(formListener);

    }

    /**
     * Example: mobile "12345678901" (11 chars) with code "123" enables send-code but keeps done
     * disabled. Done needs exactly 11 mobile characters, a ticked box and exactly 4 code
     * characters, all counted after trimming.
     */
    private void updateButtons() {
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        verifyFragment.setSendCodeEnabled(mobile.length() == 11);
        navFragment.setActionEnabled(mobile.length() == 11 && termsCheckBox.isChecked() && code.length() == 4);
    }

    /**
     * Mobile and code are read untrimmed here, unlike in updateButtons, so surrounding spaces
     * count toward the 11-character check. The code length is not checked at this point.
     */
    private void submitRegistration() {
        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        String errorMessage = null;

        // With the box unticked this method sends nothing and shows no message. onActionClick
        // shows the agreement toast before calling in.
        if (termsCheckBox.isChecked()) {
            if (mobile.length() != 11) {
                errorMessage = getString(R.string.msg_mobile_error);
            }

            if (errorMessage != null) {
                ToastWrapper.getInstance(getApplicationContext()).show(errorMessage);
            } else {
                Map params = new HashMap();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("username", username);
                params.put("password", password);
                // The mobile captured here is added to the response JSON on success.
                RegisterCallback callback = new RegisterCallback(mobile);
                new FJRequestHandler.Builder(getApplication(), RegisterVerifyActivity.this,
                        "https://passport.app.example/mobile-v3/register").data(params)
                        .progressMessage(getString(R.string.msg_register_loading))
                        .successCallback(callback).errorCallback(callback).request();
            }
        }
    }

    /**
     * This is the second stage after registering: it stores the freshly fetched profile and then
     * finishes, returning the result set earlier. Only a success callback is passed to getProfile.
     */
    private RequestUtil.FJRequestSuccessCallback profileCallback =
            new RequestUtil.FJRequestSuccessCallback() {
                @Override
                public void onSuccess(JSONObject data) throws JSONException {
                    ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), data);
                    finish();
                }
            };

    /**
     * One instance is reused for every send-code request.
     */
    private SendCodeCallback sendCodeCallback = new SendCodeCallback();

    class SendCodeCallback
            implements
                RequestUtil.FJRequestErrorCallback,
                RequestUtil.FJRequestSuccessCallback {
        private SendCodeCallback() {}

        @Override
        public void onError(String errorCode, String errorMessage) {
            // The error code is turned into a resource name, so "101002" looks up
            // net_response_101002. getIdentifier returns 0 when no string has that name.
            Toaster.showToast(
                    RegisterVerifyActivity.this,
                    getResources().getIdentifier("net_response_" + errorCode, "string",
                            getPackageName()));
        }

        @Override
        public void onSuccess(JSONObject data) throws JSONException {
            ToastWrapper.getInstance(getApplicationContext()).show(
                    getString(R.string.msg_verify_send_success));
            // The countdown starts only after the server confirms the SMS was sent.
            verifyFragment.startCountdown();
        }
    }

    class RegisterCallback
            implements
                RequestUtil.FJRequestErrorCallback,
                RequestUtil.FJRequestSuccessCallback {
        private String mobile;

        public RegisterCallback(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            Toaster.showToast(
                    RegisterVerifyActivity.this,
                    getResources().getIdentifier("net_response_" + errorCode, "string",
                            getPackageName()));
            // These four codes close the screen without setting result 1, so RegisterActivity
            // stays open. 101002 only clears the code field so it can be typed again, and any
            // other code leaves the form as it is.
            if (errorCode.equals("101007") || errorCode.equals("101006")
                    || errorCode.equals("101003") || errorCode.equals("101004")) {
                finish();
            } else if (errorCode.equals("101002")) {
                codeInput.setText("");
            }
        }

        @Override
        public void onSuccess(JSONObject data) throws JSONException {
            // The response object is changed in place before it is stored. The username here is
            // the outer activity's field, since RegisterCallback holds only mobile.
            data.put("mobile", mobile);
            data.put("avatar", "");
            data.put("username",username);
            ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), data);
            // The result is set before the profile fetch so that finish in profileCallback returns
            // 1. RegisterActivity then forwards that result and closes as well.
            setResult(1);
            ProfileUtil.getProfile((SightPlusApplication) getApplication(),
                    RegisterVerifyActivity.this, profileCallback);
        }
    }

    /**
     * The mobile is sent untrimmed. The send-code control is enabled only once updateButtons sees
     * 11 trimmed characters.
     */
    private void requestSmsCode() {
        String mobile = mobileInput.getText().toString();

        Map params = new HashMap();
        params.put("mobile", mobile);
        new FJRequestHandler.Builder(getApplication(), RegisterVerifyActivity.this,
                "https://passport.app.example/mobile-v3/send-register-sms-code").data(params)
                .progressMessage(getString(R.string.msg_verify_sending))
                .successCallback(sendCodeCallback).errorCallback(sendCodeCallback).request();
    }

    class VerifyFormListener
            implements
                View.OnClickListener,
                NavFragment.OnActionClickListener,
                VerifyFragment.OnMobileChangedListener,
                VerifyFragment.OnCodeChangedListener,
                VerifyFragment.OnSendCodeListener {
        private VerifyFormListener() {}

        @Override
        public void onActionClick(NavFragment fragment) {
            // The terms box is checked here and again in submitRegistration; only this path shows
            // the agreement toast.
            if (termsCheckBox.isChecked()) {
                submitRegistration();
            } else {
                Toaster.showToast(RegisterVerifyActivity.this, R.string.agree_to_user_agreement);
            }
        }

        @Override
        public void onMobileChanged(VerifyFragment fragment, Editable input) {
            updateButtons();
        }

        @Override
        public void onSendCode(VerifyFragment fragment) {
            requestSmsCode();
        }

        @Override
        public void onCodeChanged(VerifyFragment fragment, Editable input) {
            updateButtons();
        }

        @Override
        public void onClick(View v) {
            // Views with any other id fall through the switch and are ignored.
            switch (v.getId()) {
                case R.id.register_user_terms:
                    Intent intent = new Intent(RegisterVerifyActivity.this, WebViewActivity.class);
                    // The language string fills the path, so "en" gives .../en/agreement.html.
                    String currentLang = ((SightPlusApplication) getApplication()).getLanguage();
                    intent.putExtra("load_url", String.format(
                            "http://appv2.mobile.app.example/%s/agreement.html", currentLang));
                    startActivity(intent);
                    break;
                case R.id.register_user_terms_checkbox:
                    // Toggling the box re-runs updateButtons, since the done button's state
                    // depends on whether it is ticked.
                    updateButtons();
                    break;

            }
        }
    }
}
