/*
 * One click handler serves the whole comment dialog. The send path checks login, input and an
 * in-flight flag kept on the fragment, then shows a progress dialog. It posts a Volley GsonRequest
 * with the token, target id, content and an optional reply id. On a zero error code it clears the
 * pending text, has the host reload comments and closes the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.Dialog.CmtsShowFragment;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.ReturnResponse;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.net.GsonRequest;
import cn.garretix.sightplus.net.RequestWrapper;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.util.Toaster;

/**
 * Clicks of the old show comment dialog: the close button and the outside layout close it; the
 * send button posts the comment (or reply) on the show, then tells the host to reload its comments.
 */
public class CmtsClickListener implements View.OnClickListener {
    private final CmtsShowFragment fragment;

    public CmtsClickListener(CmtsShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Every view other than the send button closes the dialog, whatever that view is.
        if (v.getId() != R.id.cmt_submit) {
            fragment.dismiss();
            return;
        }
        final String token = ((SightPlusApplication) fragment.getActivity().getApplication()).user().getToken();
        // No token means not logged in, so a toast is shown and nothing is sent.
        if (token == null || token.length() == 0) {
            Toaster.showToast(fragment.getActivity(), R.string.login_before_comment);
            return;
        }
        final String content = CmtsShowFragment.getCommentInput(fragment).getText().toString();
        // Empty text sends nothing, and the flag stops a second tap from posting the same comment
        // while one is in flight. The content is not trimmed, so spaces alone are sent.
        if (content.length() == 0 || CmtsShowFragment.isShowing(fragment)) {
            return;
        }
        CmtsShowFragment.setShowing(fragment, true);
        // Kept on the fragment so the response handlers can close it.
        ProgressDialog progress = CmtsShowFragment.setProgressDialog(fragment, new ProgressDialog(fragment.getActivity()));
        progress.setMessage(fragment.getString(R.string.sending));
        progress.show();
        GsonRequest<ReturnResponse<String>> request = new GsonRequest<ReturnResponse<String>>(Request.Method.POST,
                RequestWrapper.Add_Activity_Comment, new TypeToken<ReturnResponse<String>>() {}.getType(),
                new Response.Listener<ReturnResponse<String>>() {
                    @Override
                    public void onResponse(ReturnResponse<String> response) {
                        CmtsShowFragment.getProgressDialog(fragment).dismiss();
                        CmtsShowFragment.setShowing(fragment, false);
                        // Every server code goes to the fragment's handler first; only "0" counts
                        // as success.
                        CmtsShowFragment.handleErrorCode(fragment, response.getErrorCode());
                        if ("0".equals(response.getErrorCode())) {
                            CmtsShowFragment.setPendingText(fragment, null);
                            CmtsShowFragment.getCallback(fragment).resetComments();
                            fragment.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog and the typed text stay, and the cleared
                        // flag lets the user tap send again.
                        CmtsShowFragment.getProgressDialog(fragment).dismiss();
                        CmtsShowFragment.setShowing(fragment, false);
                        Toaster.showToast(fragment.getActivity(), R.string.network_error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the reply id is read at send time;
                // an empty or null reply id sends a plain comment.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("id", CmtsShowFragment.getCommentId(fragment));
                params.put("content", content);
                String replyId = CmtsShowFragment.getReplyId(fragment);
                if (replyId != null && replyId.length() > 0) {
                    params.put("replyId", replyId);
                }
                return params;
            }
        };
        // Queued on the shared VolleyManager queue, which is built from the application context.
        VolleyManager.getInstance(fragment.getActivity().getApplicationContext()).addToRequestQueue(request);
    }
}
