/*
 * After each edit, trims the text to maxChars and writes the number of characters still free into
 * notifyText.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Caps an input at maxChars (longer text is cut back) and shows how many characters are left.
 */
public class TextLengthWatcher implements TextWatcher {
    private final int maxChars;
    private final EditText editText;
    private final TextView notifyText;

    public TextLengthWatcher(int maxChars, EditText editText, TextView notifyText) {
        this.maxChars = maxChars;
        this.editText = editText;
        this.notifyText = notifyText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxChars) {
            // Deleting inside afterTextChanged calls this watcher again. That second pass finds
            // the length within the limit and only updates the count.
            s.delete(maxChars, s.length());
            // Puts the cursor at the end of the kept text.
            editText.setSelection(maxChars);
        }
        // E.g. with maxChars 140 and 150 characters entered, the text is cut to 140 and 0 is
        // shown.
        notifyText.setText(String.valueOf(maxChars - s.length()));
    }
}
