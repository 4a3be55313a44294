/*
 * Adds an edited flag and the send button's enabled state to the shared length counter of the
 * comment dialog.
 */
package unnamed;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.Dialog.CmtsFragment;

/**
 * The comment dialog's counter: caps the text and shows what is left; the send button is
 * enabled only while there is text to send.
 */
public class CommentLengthWatcher extends TextLengthWatcher {
    private final CmtsFragment fragment;

    public CommentLengthWatcher(CmtsFragment fragment, int maxChars, EditText editText, TextView notifyText) {
        super(maxChars, editText, notifyText);
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // The text is trimmed, so spaces or newlines alone count as unedited and "  " leaves send
        // disabled. CommentClickListener checks this same flag before posting.
        boolean edited = s.toString().trim().length() > 0;
        CmtsFragment.setTextEdited(fragment, edited);
        CmtsFragment.getSendButton(fragment).setEnabled(edited);
    }
}
