/*
 * Watches the input fragment's code field and, after every change, sets the confirm button and the
 * clear icon from the text length alone. The two earlier callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.garretix.sightplus.InputFragment;

/**
 * Confirm is enabled only at 6 characters; the clear icon shows while there is text.
 */
public class CodeTextWatcher implements TextWatcher {
    private final InputFragment fragment;

    public CodeTextWatcher(InputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length must be exactly six. Five or seven characters both leave confirm disabled.
        InputFragment.getConfirmText(fragment).setEnabled(s.length() == 6);
        InputFragment.getClearImage(fragment).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
