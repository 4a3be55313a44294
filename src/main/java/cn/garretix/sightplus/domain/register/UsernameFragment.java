/*
 * Inflates a username input and passes every finished edit, with the fragment itself, to an
 * optional listener. The input is kept only as a local variable. The fragment offers no other way
 * to read or change the text than the listener's Editable.
 */
package cn.garretix.sightplus.domain.register;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.garretix.sightplus.R;

/**
 * Username field; the listener hears every change.
 */
public class UsernameFragment extends Fragment {
    /**
     * Can be set before or after onCreateView. The watcher reads this field on each edit, so a
     * later call takes effect at once.
     */
    private OnUsernameChangedListener changeListener;

    public interface OnUsernameChangedListener {
        void onUsernameChanged(UsernameFragment fragment, Editable input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_username, container, false);
        EditText usernameInput = (EditText) layout.findViewById(R.id.username_input);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null until set, so edits made before that are not reported.
                if (changeListener != null) {
                    changeListener.onUsernameChanged(UsernameFragment.this, s);
                }
            }
        });
        return layout;
    }

    public void setOnUsernameChangedListener(OnUsernameChangedListener listener) {
        changeListener = listener;
    }
}
