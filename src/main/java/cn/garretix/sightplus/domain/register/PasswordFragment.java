/*
 * Inflates a password input with a visibility toggle and reports each edit to an optional
 * listener. The toggle starts hidden, and the text watcher shows it whenever the field is not
 * empty. Tapping it flips the input type between hidden and visible password and swaps the icon.
 * setSignUpMode and setLoginMode only change the hint. They need onCreateView to have run first,
 * since passwordInput is set there.
 */
package cn.garretix.sightplus.domain.register;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.garretix.sightplus.R;

/**
 * Password field with a show/hide eye (hidden while empty). Sign-up mode asks for a new password,
 * login mode for the existing one. The listener hears every change.
 */
public class PasswordFragment extends Fragment {
    private EditText passwordInput;
    private ImageButton passwordToggle;
    private OnPasswordChangedListener changeListener;

    public interface OnPasswordChangedListener {
        void onPasswordChanged(PasswordFragment fragment, Editable input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_password, container, false);
        passwordInput = (EditText) layout.findViewById(R.id.password_input);
        passwordToggle = (ImageButton) layout.findViewById(R.id.password_show);
        // Starts invisible because the field starts empty. afterTextChanged keeps this rule from
        // then on.
        passwordToggle.setVisibility(View.INVISIBLE);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the exact combined flags, so only TEXT plus PASSWORD turns visible
                // (with the light icon). Any other type, the visible variation included, falls to
                // the else branch and becomes hidden.
                if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.view_light);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.view);
                }
                // Changing the input type can reset the cursor, so it is put back at the end of
                // the text.
                passwordInput.setSelection(passwordInput.length());
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift as text is typed or cleared.
                passwordToggle.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                // The listener is optional and may be set at any time; until then edits go
                // unreported. It receives the live Editable, so it should copy the text rather
                // than keep the reference.
                if (changeListener != null) {
                    changeListener.onPasswordChanged(PasswordFragment.this, s);
                }
            }
        });
        return layout;
    }

    /**
     * Uses passwordInput, which is null until onCreateView has run.
     */
    public void setSignUpMode() {
        passwordInput.setHint(R.string.hint_password_sign_up);
    }

    public void setLoginMode() {
        passwordInput.setHint(R.string.hint_password_login);
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        changeListener = listener;
    }
}
