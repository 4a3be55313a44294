/*
 * Extends the shared length counter so that, after each edit of the show comment dialog's input,
 * the fragment also receives the field's whole current text as its pending text.
 */
package unnamed;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.Dialog.CmtsShowFragment;

/**
 * Length counter of the old show comment dialog; keeps the typed text as the dialog's pending text.
 */
public class CmtsTextWatcher extends TextLengthWatcher {
    private final CmtsShowFragment fragment;

    public CmtsTextWatcher(CmtsShowFragment fragment, int maxChars, EditText editText, TextView notifyText) {
        super(maxChars, editText, notifyText);
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // This runs after the base counter has done its work, so the fragment gets the text as the
        // field holds it afterwards.
        CmtsShowFragment.setPendingText(fragment, s.toString());
    }
}
