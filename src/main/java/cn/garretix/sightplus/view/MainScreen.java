/*
 * Drives the main screen's controls from a ScreenState. setState decides which input widgets and
 * buttons are visible and whether the view switcher shows the result view. All widgets are found
 * and wired in onFinishInflate, which must run before any state change or callback. The text field
 * clears itself and hides the keyboard whenever its focus changes, and it accepts the Go action
 * only when it holds text. A static flag shows the tip the first time the result view appears.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import cn.garretix.sightplus.R;

import unnamed.ScreenState;

public class MainScreen extends Screen implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    public MainScreen(Context context) {
        this(context, null);
    }

    public MainScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts null, so the first setState call with any state applies its layout.
     */
    private ScreenState state;
    private ToggleButton inputToggle;
    private EditText inputField;
    private Button scanButton;
    private Button cancelButton;
    private Button startButton;
    private Button retryButton;
    private Button resetButton;
    private Button stopButton;
    private View scanPanel;
    private View resultView;
    private ViewAnimator viewSwitcher;
    private TextView tipView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.inputField = (EditText) this.findViewById(R.id.inputField);

        this.inputToggle = (ToggleButton) this.findViewById(R.id.inputToggle);

        this.scanButton = (Button) this.findViewById(R.id.scanButton);

        this.startButton = (Button) this.findViewById(R.id.startButton);

        this.retryButton = (Button) this.findViewById(R.id.retryButton);
        
        this.stopButton = (Button) this.findViewById(R.id.stopButton);
        
        this.resetButton = (Button) this.findViewById(R.id.resetButton);
        
        this.cancelButton = (Button) this.findViewById(R.id.cancelButton);

        this.inputField.setOnEditorActionListener(this);
        this.inputField.setOnFocusChangeListener(this);

        this.inputToggle.setOnClickListener(this);
        this.scanButton.setOnClickListener(this);

        this.startButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);
        
        this.stopButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        
        this.cancelButton.setOnClickListener(this);

        this.scanPanel = this.findViewById(R.id.scanPanel);
        this.resultView = this.findViewById(R.id.resultView);

        this.viewSwitcher = ((ViewAnimator) this.findViewById(R.id.viewSwitcher));

        this.tipView = ((TextView) this.findViewById(R.id.tipView));
    }

    /**
     * Returns true only when there is text and either no key event came with the action or the
     * event is a key-up. This way one press is not handled on both down and up.
     */
    private boolean handleOnEnter(TextView v, KeyEvent event) {
        return TextUtils.isEmpty(v.getText()) ? false : ((event == null) || (event.getAction() == KeyEvent.ACTION_UP));
    }

    private void hideKeyboard(TextView v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * scanButton is also set by setButtonMode. Because setState calls setInputMode first,
     * setButtonMode's choice for scanButton wins.
     */
    private void setInputMode(boolean input) {
        this.inputToggle.setVisibility(input ? View.VISIBLE : View.GONE);
        this.inputField.setVisibility(input ? View.VISIBLE : View.GONE);
        this.scanButton.setVisibility(input ? View.VISIBLE : View.GONE);
    }

    private void setButtonMode(boolean cancel) {
        this.scanButton.setVisibility(cancel ? View.GONE : View.VISIBLE);
        this.retryButton.setVisibility(cancel ? View.VISIBLE : View.GONE);
        this.cancelButton.setVisibility(cancel ? View.VISIBLE : View.GONE);
    }

    /**
     * showNext runs only when the wanted view differs from the one shown, so repeated calls do not
     * flip back. Each real switch stops and hides the tip.
     */
    private void switchView(boolean result) {
        boolean visible = this.viewSwitcher.getCurrentView() == this.resultView;
        if (result != visible) {
            this.viewSwitcher.showNext();

            this.tipView.clearAnimation();
            this.tipView.setVisibility(View.GONE);
            // firstRun is set to false before the tip is shown, so later switches to the result
            // view leave the tip hidden.
            if (result && firstRun) {
                firstRun = false;
                this.tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setState(ScreenState newState) {
        // A same-state call returns before any visibility is touched.
        if (this.state == newState) {
            return;
        }

        // NORMAL and TARGET differ only in whether the switcher shows the result view. UNTRACK
        // swaps the input row for the retry and cancel buttons.
        switch (newState) {
        case NORMAL:
            this.setInputMode(true);
            this.setButtonMode(false);
            this.switchView(false);
            break;
        case TARGET:
            this.setInputMode(true);
            this.setButtonMode(false);
            this.switchView(true);
            break;
        case UNTRACK:
            this.setInputMode(false);
            this.setButtonMode(true);
            this.switchView(true);
            break;
        default:
            break;
        }

        // The state is recorded after the layout change; a state not handled above is stored
        // without changing any widget.
        this.state = newState;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Go action; other actions, and Go with empty text, are left
        // to the default handling.
        return (actionId == EditorInfo.IME_ACTION_GO) && this.handleOnEnter(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The text is cleared both when the field gains focus and when it loses it. The hint is
        // cleared only on gaining focus and is not restored here.
        this.inputField.setText("");
        if (this.inputField.hasFocus()) {
            this.inputField.setHint("");
        }
        // The cast holds because this listener is registered only on inputField.
        this.hideKeyboard((TextView) v);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancelButton:
            break;
        default:
            break;
        }

    }

    /**
     * Static, so it is shared by every MainScreen instance and never reset; the tip shows at most
     * once per process.
     */
    private static boolean firstRun = true;
}
