/*
 * Routes clicks on the code entry page by view id. Confirm calls the fragment's static submit
 * hook, and the clear icon sets the code field to empty text. The delete button hides the
 * keyboard, then triggers the activity's Back handling.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garretix.sightplus.InputFragment;
import cn.garretix.sightplus.R;

/**
 * Confirm submits the code, the clear icon empties the field, the delete button leaves the page
 * with the keyboard hidden.
 */
public class InputClickListener implements View.OnClickListener {
    private final InputFragment fragment;

    public InputClickListener(InputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Confirm) {
            InputFragment.callSubmitCode(fragment);
        } else if (id == R.id.ClearImage) {
            InputFragment.getCodeInput(fragment).setText("");
        } else if (id == R.id.InputDelete) {
            ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Back runs after the keyboard is hidden with the clicked view's window token.
            fragment.getActivity().onBackPressed();
        }
    }
}
