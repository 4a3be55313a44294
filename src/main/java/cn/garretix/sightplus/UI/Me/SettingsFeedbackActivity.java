/*
 * Collects free-text feedback and posts it with the signed-in user's token. A click on the send
 * button checks the text, builds the form parameters and hands them to send. The callbacks in send
 * either close the page once the server confirms, or leave it open with a toast so the user can
 * try again.
 */
package cn.garretix.sightplus.UI.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calletix.kendal.commonframe.base.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.net.RequestWrapper;
import cn.garretix.sightplus.util.Toaster;

/**
 * Feedback form (the scan page's camera-failure panel opens it): the text goes to the feedback
 * address with the user's token, and the page closes once the server has it.
 */
public class SettingsFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The feedback text box, bound once in onCreate and read on every send click.
     */
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_feedback);
        baseHelper().setTitle(getString(R.string.feedback_title));
        content = (EditText) findViewById(R.id.feedback_content);
        // The activity itself handles this click, and onClick never checks the view id, so this
        // must stay the only view wired to this listener.
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so text made only of spaces or line breaks counts as empty and is
        // rejected before any request goes out.
        String text = content.getText().toString().trim();
        if (text.isEmpty()) {
            Toaster.showToast(this, R.string.user_feedback_content_error);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("content", text);
        // The token is taken as the user object returns it; nothing here checks whether anyone is
        // signed in.
        params.put("token", SightPlusApplication.getApplication().user().getToken());
        send(params);
    }

    private void send(HashMap<String, String> params) {
        cn.garretix.sightplus.net.VolleyManager.getInstance(this).FJRequestWrapper(Request.Method.POST,
                RequestWrapper.User_Feed_back, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString gives an empty string when errorCode is missing, so such a
                        // reply goes to the else branch and counts as a failure.
                        String code = response.optString("errorCode");
                        if ("0".equals(code)) {
                            Toaster.showToast(SettingsFeedbackActivity.this, R.string.feedback_sent);
                            // The page finishes only after the server confirms, so a failed send
                            // keeps the typed text for another try.
                            finish();
                        } else {
                            Toaster.showToast(SettingsFeedbackActivity.this, code);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show one generic message, and the page stays
                        // open with its text.
                        Toaster.showToast(SettingsFeedbackActivity.this, R.string.msg_load_failed);
                    }
                });
    }
}
