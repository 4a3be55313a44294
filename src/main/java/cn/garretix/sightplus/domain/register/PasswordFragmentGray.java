/*
 * Password entry fragment with a show/hide toggle. Tapping the toggle switches the input type
 * between hidden and visible password, swaps its icon, and refocuses the field with the cursor at
 * the end. A text watcher hides the toggle while the field is empty and passes each change to
 * changeListener when one is set.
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
import android.widget.TextView;

import cn.garretix.sightplus.R;

public class PasswordFragmentGray extends Fragment {
    private PasswordChangeListener changeListener;
    private EditText passwordInput;
    private ImageButton passwordToggle;
    private TextView passwordLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root gets no layout params from a container.
        View layout = inflater.inflate(R.layout.fragment_password_gray, null);
        passwordInput = (EditText) layout.findViewById(R.id.password_input);
        passwordLabel = (TextView) layout.findViewById(R.id.password_label);
        passwordToggle = (ImageButton) layout.findViewById(R.id.password_show);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping alternates between hidden and visible password. Any other starting input
                // type is hidden first.
                if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.view_light);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.view);
                }
                passwordInput.requestFocus();
                // Puts the cursor after the last character so typing continues at the end after
                // the input type changes.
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
                // INVISIBLE rather than GONE keeps the toggle's space in the layout while the
                // field is empty.
                passwordToggle.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                if (changeListener != null) {
                    changeListener.onPasswordTextChanged(PasswordFragmentGray.this, s);
                }
            }
        });
        return layout;
    }

    /**
     * Receives the sending fragment and the field's current text after every edit.
     */
    public interface PasswordChangeListener {
        void onPasswordTextChanged(PasswordFragmentGray sender, Editable s);
    }
}
