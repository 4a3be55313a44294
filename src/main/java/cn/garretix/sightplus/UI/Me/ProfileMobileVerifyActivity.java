/*
 * Binds a mobile number to the signed-in account using a verification code. The embedded
 * VerifyFragment reports edits and send-code taps to a VerifyCallbacks instance, which
 * re-evaluates the buttons or asks the presenter to send a code. The navigation bar's right button
 * submits the number and code for binding. Both presenter requests report to the same success and
 * failure callbacks, and the mobileNumber field tells the two requests apart and is reset on
 * failure.
 */
package cn.garretix.sightplus.UI.Me;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.utils.StatusBarUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MobileVerifyContract;
import unnamed.MobileVerifyPresenter;

public class ProfileMobileVerifyActivity extends BaseActivity implements MobileVerifyContract.MobileVerifyView {

    private final static String tag = ProfileMobileVerifyActivity.class.getSimpleName();

    private VerifyFragment verifyFragment;
    private EditText mobileInput;
    private EditText codeInput;

    private MobileVerifyPresenter presenter = new MobileVerifyPresenter(this);
    private VerifyCallbacks callbacks = new VerifyCallbacks();

    private String mobileNumber;

    /**
     * An inner, non-static class, so its handlers can call the activity's private methods
     * directly.
     */
    class VerifyCallbacks implements
            VerifyFragment.OnMobileChangedListener,
            VerifyFragment.OnCodeChangedListener,
            VerifyFragment.OnSendCodeListener {

        @Override
        public void onMobileChanged(VerifyFragment fragment, Editable input) {
            updateButtonState();
        }

        @Override
        public void onSendCode(VerifyFragment fragment) {
            sendVerifyCode();
        }

        @Override
        public void onCodeChanged(VerifyFragment fragment, Editable input) {
            updateButtonState();
        }
    }

    /**
     * 根据手机号和验证码来设置右上角按钮是否可用。
     */
    private void updateButtonState() {
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // Lengths are measured after trimming. An 11-character number enables sending a code, and
        // Done also needs a 4-character code, so an 11-character number with a 3-character code
        // leaves Done disabled.
        verifyFragment.setSendCodeEnabled(mobile.length() == 11); // 确定发送验证码按钮状态
        if (mobile.length() == 11 && code.length() == 4) {
            baseHelper().setRightButtonEnabled(true);
        } else {
            baseHelper().setRightButtonEnabled(false);
        }
    }

    /**
     * 发送验证码。
     */
    private void sendVerifyCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (mobile.length() != 11) {
            baseHelper().showToast(getString(R.string.msg_mobile_error));
        } else {
            // The code request carries the session user's token and an empty third argument, and
            // its reply arrives in onVerifySuccess or onVerifyFailed.
            SightPlusApplication.User user = ((SightPlusApplication)
                    getApplication()).user();
            baseHelper().showLoading(getString(R.string.msg_verify_sending));
            presenter.sendVerifyCode(user.getToken(), mobile, "");
        }
    }

    /**
     * 提交用户输入的手机号。
     */
    private void submitMobile() {
        // The text is not trimmed here, unlike in updateButtonState, so surrounding spaces count
        // toward the 11 and 4 lengths. Once mobileNumber is set, the next success is treated as
        // the bind result.
        mobileNumber = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        String message = null;

        // The number is checked before the code, so only the message for the first failing rule is
        // shown.
        if (mobileNumber.length() != 11) {
            message = getString(R.string.msg_mobile_error);
        } else if (code.length() != 4) {
            message = getString(R.string.msg_verify_too_short);
        }
        if (message != null) {
            baseHelper().showToast(message);
        } else {
            SightPlusApplication.User user = ((SightPlusApplication)
                    getApplication()).user();
            baseHelper().showLoading(getString(R.string.msg_profile_mobile_loading));
            presenter.bindMobile(user.getToken(), mobileNumber, code, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_profile_mobile_verify);
    }

    @Override
    protected void initView() {
        super.initView();

        baseHelper().setTitle(getString(R.string.button_profile_mobile));
        baseHelper().setRightButtonText(getString(R.string.done));
        // Done starts disabled until updateButtonState sees valid lengths.
        baseHelper().setRightButtonEnabled(false);

        mobileInput = findViewById(R.id.verify_mobile_input);
        codeInput = findViewById(R.id.verify_code_input);

        // The fragment must be declared in the layout under this id, and the same callbacks object
        // serves all three listeners.
        verifyFragment = (VerifyFragment) getFragmentManager().findFragmentById(R.id
                .profile_mobile_verify);
        verifyFragment.setOnCodeChangedListener(callbacks);
        verifyFragment.setOnSendCodeListener(callbacks);
        verifyFragment.setOnMobileChangedListener(callbacks);
    }

    @Override
    protected void onRightNaviBtnClick(View view) {
        super.onRightNaviBtnClick(view);
        submitMobile();
    }

    /**
     * Both requests answer here: before Done (mobileNumber unset) the code was sent and the
     * countdown starts; after Done the mobile is bound, kept in the session, and the screen closes.
     */
    @Override
    public void onVerifySuccess(BaseModel result) {
        baseHelper().dismissLoading();
        if (mobileNumber == null) {
            verifyFragment.startCountdown();
            return;
        }
        SightPlusApplication app = (SightPlusApplication) getApplication();
        try {
            // Only the mobile field is written into the session through ProfileUtil. A
            // JSONException is logged, and the screen still closes with RESULT_OK.
            ProfileUtil.updateFromJSON(app, new JSONObject().put("mobile", mobileNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVerifyFailed(BaseModel errorResult) {
        baseHelper().dismissLoading();
        // Reset so a later reply is treated as a code-sending result again.
        mobileNumber = null;
        // A null error payload is shown as the network-unavailable message; any other payload must
        // be a CommonResponse.
        baseHelper().showToast(errorResult == null ? getString(R.string.msg_network_not_arailable)
                : Toaster.getMessage(getApplicationContext(), ((CommonResponse) errorResult).errorCode));
    }
}
