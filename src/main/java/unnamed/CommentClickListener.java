/*
 * Handles clicks in the comment dialog: the send button posts the typed text through
 * VolleyManager, and any other view it is attached to closes the dialog. Sending reads the token
 * from the application's user and checks the fragment's edited flag and progress dialog. It then
 * stores the text and a new progress dialog on the fragment before posting. Replies are handled on
 * Volley's response path, and failures go through CommentHandler.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.Dialog.CmtsFragment;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.net.RequestWrapper;
import cn.garretix.sightplus.net.VolleyManager;

/**
 * The comment dialog's buttons: send posts the text as a comment on the item, cancel and the
 * panel around the input close the dialog. Without a login, send opens the login screen (201).
 */
public class CommentClickListener implements View.OnClickListener {
    private final CmtsFragment fragment;

    public CommentClickListener(CmtsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the send button is matched by id. Every other click dismisses the dialog, whichever
        // view it came from.
        if (v.getId() == R.id.send_button) {
            send();
        } else {
            fragment.dismiss();
        }
    }

    private void send() {
        Activity activity = fragment.getActivity();
        String token = ((SightPlusApplication) activity.getApplication()).user().getToken();
        // An empty token counts as signed out. The dialog closes before the login screen opens
        // with request code 201.
        if (token.length() == 0) {
            fragment.dismiss();
            NavigateUtils.navigateToLogin(activity, 201);
            return;
        }
        ProgressDialog progress = CmtsFragment.getProgressDialog(fragment);
        // Nothing happens when the text is blank or a send is already showing its progress dialog,
        // so a double tap posts only once.
        if (!CmtsFragment.isTextEdited(fragment) || progress != null && progress.isShowing()) {
            return;
        }
        // The text is stored on the fragment, and the stored value is what gets posted.
        String text = CmtsFragment.setCommentText(fragment,
                CmtsFragment.getCommentInput(fragment).getText().toString());
        progress = CmtsFragment.setProgressDialog(fragment, new ProgressDialog(activity));
        progress.setMessage(activity.getString(R.string.sending));
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", CmtsFragment.getItemId(fragment));
        params.put("content", text);
        VolleyManager.getInstance(activity.getApplicationContext()).FJRequestWrapper(Request.Method.POST,
                RequestWrapper.Add_Ar_Comment, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog created in send is still the fragment's, so that is the one
                        // dismissed.
                        CmtsFragment.getProgressDialog(fragment).dismiss();
                        String code = response.optString("errorCode");
                        // The error code is passed to the fragment's toast whatever its value.
                        CmtsFragment.showErrorToast(fragment, code);
                        // the draft is dropped only once the comment is stored
                        CmtsFragment.setClearOnDismiss(fragment, "0".equals(code));
                        // The host reloads its comments even when the code is not "0".
                        CmtsFragment.getHostActivity(fragment).reloadComments();
                        fragment.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures go through a main-looper Handler, which closes the
                        // progress dialog and shows a toast.
                        new CommentHandler(fragment).sendEmptyMessage(0);
                    }
                });
    }
}
