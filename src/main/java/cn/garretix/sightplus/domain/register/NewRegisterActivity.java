/*
 * Sign-up screen that takes a username and password, checks their length locally, then asks the
 * presenter to check the username before moving on to phone confirmation. The username and
 * password fragments report edits to one InputWatcher, which enables the next button only while
 * both trimmed fields are non-empty. After a successful check the trimmed values go to
 * ConfirmPhoneActivity; if it returns result code 1, this screen returns 1 too and closes.
 */
package cn.garretix.sightplus.domain.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.ConfirmPhoneActivity;
import cn.garretix.sightplus.general.utils.StatusBarUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import unnamed.RegisterContract;
import unnamed.RegisterPresenter;

public class NewRegisterActivity extends BaseActivity
        implements View.OnClickListener, RegisterContract.RegisterView {
    /**
     * One watcher serves both fragment listener interfaces, so each edit in either field
     * re-evaluates the button.
     */
    private InputWatcher inputWatcher = new InputWatcher();
    private Button nextButton;
    private EditText usernameInput, passwordInput;
    private RegisterPresenter registerPresenter = new RegisterPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    protected void initView() {
        super.initView();
        baseHelper().setTitle(R.string.sign_up);

        usernameInput = findViewById(R.id.username_input);
        passwordInput = findViewById(R.id.password_input);
        nextButton = findViewById(R.id.btn_register_next);
        nextButton.setOnClickListener(this);

        // Both fragments are looked up by id in activity_register_new and wired to inputWatcher
        // before focus goes to the username field.
        PasswordFragment passwordFragment = (PasswordFragment) (getFragmentManager()
                .findFragmentById(R.id.register_password));
        passwordFragment.setOnPasswordChangedListener(inputWatcher);

        UsernameFragment usernameFragment = (UsernameFragment) (getFragmentManager()
                .findFragmentById(R.id.register_username));
        usernameFragment.setOnUsernameChangedListener(inputWatcher);

        usernameInput.requestFocus();
    }

    @Override
    protected void onLeftNaviBtnClick(View v) {
        super.onLeftNaviBtnClick(v);
    }

    @Override
    protected void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register_next:
                submitRegister();
                break;
        }
    }

    private void submitRegister() {
        // Both values are trimmed and must be at least 6 characters; e.g. "  abc12 " trims to
        // "abc12", length 5, giving the username error. The username is checked first, so only one
        // message shows.
        String username = (usernameInput.getText().toString().trim());
        String password = (passwordInput.getText().toString().trim());

        String message = null;

        if (username.length() < 6) {
            message = getString(R.string.msg_login_username_error);
        } else if (password.length() < 6) {
            message = getString(R.string.msg_login_password_error);
        }

        if (message != null) {
            //show register username or password error
            baseHelper().showToast(message);
        } else {
            // On passing the checks the loading indicator is shown and the username checked.
            baseHelper().setLoadingMessage(getString(R.string.verifying));
            baseHelper().showLoading();
            registerPresenter.checkUsername(username);
        }
    }

    @Override
    public void onRegisterSuccess(BaseModel baseModel) {
        // Reads the fields again and passes them as extras with request code 1, which
        // onActivityResult handles.
        baseHelper().dismissLoading();

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        Intent next = new Intent(this, ConfirmPhoneActivity.class);
        next.putExtra("register", "register");
        next.putExtra("username", username);
        next.putExtra("password", password);
        startActivityForResult(next, 1);
    }

    @Override
    public void onRegisterError(BaseModel baseModel) {
        baseHelper().dismissLoading();
        if (baseModel != null) {
            // The error model is cast to UserExistResponse and its errorMessage shown as the
            // toast.
            UserExistResponse userExistResponse = (UserExistResponse) baseModel;
            baseHelper().showToast(userExistResponse.errorMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Any other result code leaves this screen open for another attempt.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                break;
        }
    }

    class InputWatcher implements PasswordFragment.OnPasswordChangedListener,
            UsernameFragment.OnUsernameChangedListener {
        @Override
        public void onPasswordChanged(PasswordFragment sender, Editable s) {
            updateNextButton();
        }

        @Override
        public void onUsernameChanged(UsernameFragment sender, Editable s) {
            updateNextButton();
        }

        private void updateNextButton() {
            String username = (usernameInput.getText().toString().trim());
            String password = (passwordInput.getText().toString().trim());

            // Example: a field of only spaces trims to empty and keeps the button disabled; this
            // check is looser than the 6-character minimum in submitRegister.
            if (username.length() > 0 && password.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }
}
