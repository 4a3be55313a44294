/*
 * Holds one activity and gives its screens shared UI actions. bindView must run on the screen's
 * root before the title-bar setters do anything. Every title-bar method checks its view for null,
 * so a layout without those ids just ignores them. The loading dialog is one ProgressDialog,
 * created on first use and then reused.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calletix.kendal.commonframe.R;

/**
 * Per-screen UI helper of the commonframe base classes: title bar, toast, loading dialog,
 * keyboard and back.
 */
public class BaseHelper {

    private final Activity activity;
    private int layoutRes;
    private View titleBar;
    private TextView titleText;
    private View leftBtn;
    private View rightBtn;
    /**
     * Created lazily on the first showLoading and kept for the helper's life.
     */
    private ProgressDialog loadingDialog;

    public BaseHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** Finds the title bar (title text, leftBtn, rightBtn) in root; a root without one keeps none. */
    public void bindView(View root) {
        // A null root keeps any views bound earlier.
        if (root == null) {
            return;
        }
        titleBar = root.findViewById(R.id.titleBar);
        titleText = root.findViewById(R.id.titleText);
        leftBtn = root.findViewById(R.id.leftBtn);
        rightBtn = root.findViewById(R.id.rightBtn);
    }

    public void goBack() {
        // Goes through onBackPressed, so the activity's own back handling and its fragment back
        // stack apply.
        activity.onBackPressed();
    }

    public void showErrorState() {
        // Only closes the loading dialog; no error view is shown here.
        dismissLoading();
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every call, so showLoading() after showLoading("Saving") clears
        // the old message.
        loadingDialog.setMessage(msg);
        // A finishing activity's window may already be gone, and showing a dialog there would
        // fail.
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    public void setLoadingMessage(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        // Works on the focused view only; with nothing focused, the keyboard is left as it is.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm().showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager imm() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightButtonText(String text) {
        // Button is a TextView, so text buttons qualify; other view types get no text and keep
        // their visibility.
        if (rightBtn instanceof TextView) {
            ((TextView) rightBtn).setText(text);
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (rightBtn != null) {
            rightBtn.setEnabled(enabled);
        }
    }

    public void setRightNaviImage(int drawableRes) {
        // An ImageView gets the drawable as its image and any other view gets it as its
        // background; either way the button is made visible.
        if (rightBtn instanceof ImageView) {
            ((ImageView) rightBtn).setImageResource(drawableRes);
        } else if (rightBtn != null) {
            rightBtn.setBackgroundResource(drawableRes);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }
}
