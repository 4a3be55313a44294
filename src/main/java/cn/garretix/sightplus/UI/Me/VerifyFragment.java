/*
 * Hosts the phone-number and SMS-code inputs and reports every edit and every send-code click to
 * listeners the host registers. Checking the input and requesting the SMS are left to the host.
 * The host says when the button may be used through setSendCodeEnabled, and calls startCountdown
 * once a code has gone out. While remainSeconds is above zero the button stays disabled and shows
 * the time left; when the timer ends, the button takes whatever enabled state the host last asked
 * for. Both calls touch sendCodeButton, so the view must already exist.
 */
package cn.garretix.sightplus.UI.Me;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.R;

/**
 * Mobile number and SMS code fields with a send-code button that counts down 60 seconds once a code
 * is sent.
 */
public class VerifyFragment extends Fragment {
    private TextView sendCodeButton;
    private CountDownTimer countDown;
    /**
     * The last state the host asked for, kept so that onFinish can apply it after a countdown that
     * overrode it.
     */
    private boolean sendCodeEnabled;
    /**
     * Seconds left on the running countdown, or 0 when none runs; it gates setSendCodeEnabled and
     * is exposed through getRemainSeconds.
     */
    private int remainSeconds;

    private OnMobileChangedListener onMobileChangedListener;
    private OnCodeChangedListener onCodeChangedListener;
    private OnSendCodeListener onSendCodeListener;

    public interface OnMobileChangedListener {
        void onMobileChanged(VerifyFragment fragment, Editable input);
    }

    public interface OnCodeChangedListener {
        void onCodeChanged(VerifyFragment fragment, Editable input);
    }

    public interface OnSendCodeListener {
        void onSendCode(VerifyFragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_verify, container, false);
        EditText mobileInput = (EditText) layout.findViewById(R.id.verify_mobile_input);
        EditText codeInput = (EditText) layout.findViewById(R.id.verify_code_input);
        sendCodeButton = (TextView) layout.findViewById(R.id.verify_send_code);
        // Starts disabled; only setSendCodeEnabled or the end of a countdown turns it on.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are optional; a click or edit with no listener registered is dropped.
                if (onSendCodeListener != null) {
                    onSendCodeListener.onSendCode(VerifyFragment.this);
                }
            }
        });
        mobileInput.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (onMobileChangedListener != null) {
                    onMobileChangedListener.onMobileChanged(VerifyFragment.this, s);
                }
            }
        });
        codeInput.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (onCodeChangedListener != null) {
                    onCodeChangedListener.onCodeChanged(VerifyFragment.this, s);
                }
            }
        });
        return layout;
    }

    /**
     * Stubs out the two TextWatcher callbacks this fragment ignores, so the anonymous watchers
     * only implement afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Ignored while the countdown runs: the button stays off until it ends.
     */
    public void setSendCodeEnabled(boolean enabled) {
        sendCodeEnabled = enabled;
        // While a countdown runs, only the stored flag changes, and onFinish applies it later.
        if (remainSeconds <= 0) {
            sendCodeButton.setEnabled(enabled);
        }
    }

    public void startCountdown() {
        startCountdown(60);
    }

    public void startCountdown(int seconds) {
        // Cancels any earlier timer, so two timers never both write remainSeconds and the label,
        // for example when a resend restarts the count.
        if (countDown != null) {
            countDown.cancel();
        }
        remainSeconds = seconds;
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(getString(R.string.verify_resend_in, remainSeconds));
        // The multiplication is done in long, so a large number of seconds cannot overflow int; 60
        // gives 60000 ms with a tick every 1000 ms.
        countDown = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows as 59.
                remainSeconds = (int) (millisUntilFinished / 1000);
                sendCodeButton.setText(getString(R.string.verify_resend_in, remainSeconds));
            }

            @Override
            public void onFinish() {
                // Reset before the button is re-enabled, so later setSendCodeEnabled calls take
                // effect at once again.
                remainSeconds = 0;
                sendCodeButton.setText(R.string.verify_send_code);
                // Restores the host's latest request instead of forcing true, so a number that
                // became invalid during the countdown keeps the button off.
                sendCodeButton.setEnabled(sendCodeEnabled);
            }
        }.start();
    }

    public int getRemainSeconds() {
        return remainSeconds;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer together with the view, so no tick writes to a button that is no longer
        // shown.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroyView();
    }

    public void setOnMobileChangedListener(OnMobileChangedListener listener) {
        onMobileChangedListener = listener;
    }

    public void setOnCodeChangedListener(OnCodeChangedListener listener) {
        onCodeChangedListener = listener;
    }

    public void setOnSendCodeListener(OnSendCodeListener listener) {
        onSendCodeListener = listener;
    }
}
