/*
 * Shows a comment box as a dialog and sends the typed text as a form POST through the shared
 * Volley queue. It does not restore or save a draft, and onDismiss only resets the submitting
 * flag. A send tap checks the token and text, shows a progress dialog and queues a request. Its
 * getParams runs on the network thread and hands UI work to a main-looper handler, clearing the
 * app-wide draft when the network is up. On a successful reply, onResponse tells the host activity
 * and closes the dialog, and showErrorToast reports three known error codes.
 */
package cn.garretix.sightplus.general.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.ReturnResponse;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.GsonRequest;
import cn.garretix.sightplus.general.net.VolleyManager;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.util.Toaster;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import unnamed.TextLengthWatcher;

public class CmtsShowFragment extends DialogFragment {
    
    /**
     * Implemented by the host activity: onAttach casts the activity to this type, so a host
     * without it fails with a ClassCastException when the dialog is attached.
     */
    public interface CommentSentListener {
        void onSendSuccess();
    }

    /**
     * Set when a send starts and cleared by the response, the error listener or onDismiss; while
     * it is true, further send taps do nothing.
     */
    private boolean submitting;
    private EditText commentEditText;
    private TextView notifyText;
    private TextView sendButton;
    private LinearLayout backLayout;
    private ImageView cancelButton;
    /**
     * Reassigned on each send tap that passes the token check, and read by getParams when the
     * request body is built.
     */
    private String commentContent;
    private String targetId;
    private String replyId;
    private static boolean hasReply = false;
    /**
     * onCreate overwrites this default, and Bundle.getString gives null for a missing key, so the
     * hint code checks for null as well as empty.
     */
    private String userName = "";

    private ProgressDialog progressDialog;
    private CommentSentListener listener;
    /** Runs on the main thread what the request's network thread hands over. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (CommentSentListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogs);
        // getArguments() must not be null, so the fragment has to be created with a Bundle; "id"
        // is posted as the target and "replyId" is added to the request when it is not empty.
        targetId = getArguments().getString("id");
        replyId = getArguments().getString("replyId");
        userName = getArguments().getString("userName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog; in that case the
        // soft-input mode is left unchanged.
        if (getDialog() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View v = inflater.inflate(R.layout.cmts_dg_fg, container);
        commentEditText = (EditText) v.findViewById(R.id.detail_cmts);
        sendButton = (TextView) v.findViewById(R.id.detail_cmts_send);
        cancelButton = (ImageView) v.findViewById(R.id.detail_cmts_cancel);
        notifyText = (TextView) v.findViewById(R.id.detail_notify_text);
        backLayout = (LinearLayout) v.findViewById(R.id.ll_cmts_back);

        backLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        if (hasReply) {
            sendButton.setText(getString(R.string.reply));
        }
        // No text is set here, so the box opens empty and the watcher first runs on the first
        // edit, leaving the send button with the layout's background until then.
        commentEditText.addTextChangedListener(new CommentTextWatcher(200, commentEditText, notifyText));
        // For a userName of "x" the hint is the reply string followed by "x:"; a null or empty
        // name keeps the layout's hint.
        if (userName != null && userName.length() > 0) {
            commentEditText.setHint(getActivity().getString(R.string.reply) + userName + ":");
        }
        return v;
    }

    /**
     * Only the flag is reset, so a later send can start; nothing here stores the typed text.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        submitting = false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_cmts_send:
                    final String token = ((SightPlusApplication) getActivity().getApplication()).user().getToken();
                    // A null token stops here with a toast; no progress dialog is shown and no
                    // request is made.
                    if (token == null) {
                        Toaster.showToast(getActivity().getApplicationContext(), "请登录后再评论");
                        break;
                    }
                    commentContent = commentEditText.getText().toString();
                    // Empty text, or a send already in flight, is ignored without any message.
                    if (commentContent.length() == 0 || submitting) {
                        break;
                    }
                    // Set before the request is queued, so a fast second tap is turned away at the
                    // check above.
                    submitting = true;
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.sending));
                    // Touches outside do not close the progress dialog; it is closed by onResponse
                    // or by the post at the end of getParams.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    
                    // Only logs and clears submitting, so the user can tap send again; the comment
                    // dialog and its text stay as they are.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ArLog.d("Volley", "Volley wrong " + error);
                            submitting = false;
                        }
                    };

                    // The anonymous TypeToken subclass keeps the generic type
                    // ReturnResponse<String>, so GsonRequest can parse the body into it.
                    TypeToken<ReturnResponse<String>> responseType = new TypeToken<ReturnResponse<String>>(){};
                    GsonRequest request = new GsonRequest(Request.Method.POST,
                            "https://mobile-app.example/user-comment/add-activity-comment",
                            responseType.getType(), new Response.Listener<ReturnResponse<String>>() {
                        @Override
                        public void onResponse(ReturnResponse<String> response) {
                            ArLog.d("Volley", "add activity commends Return " + response.toString());
                            progressDialog.dismiss();
                            // Comparing from the literal copes with a null code, which counts as a
                            // failure; for a code of "101112", sent is false and showErrorToast
                            // shows that code's message.
                            boolean sent = "0".equals(response.getErrorCode());
                            if (sent) listener.onSendSuccess();
                            submitting = false;
                            // Only a reply without an error code tells the listener and closes the
                            // dialog; a rejected comment stays open with its text.
                            if (sent) dismiss();
                            showErrorToast(response.getErrorCode());

                        }
                    }, errorListener) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // A new comment posts three fields (token, id, content); a reply with
                            // a non-empty replyId adds a fourth.
                            Map<String, String> params = new HashMap<>();
                            params.put("token", token);
                            params.put("id", targetId);
                            params.put("content", commentContent);
                            if (replyId != null && replyId.length() > 0) {
                                params.put("replyId", replyId);
                            }
                            ArLog.d("CmtsFragment", "current id: " + targetId);
                            // This runs on the network thread, maybe after the dialog was closed: the
                            // network is checked on the application, and the draft, the dismissal and
                            // the progress dialog are handed to the main thread. When connected, the
                            // app-wide draft is cleared. Otherwise the dialog closes and the code
                            // pauses for 1000 ms before the progress dialog is closed.
                            if (NetWorkUtils.isNetWorkConn(SightPlusApplication.getContext())) {
                                handler.post(() -> SightPlusApplication.setCommentDraft(""));
                            } else {
                                handler.post(CmtsShowFragment.this::dismiss);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Queued on both paths, and on the offline path only after the pause,
                            // so the progress dialog closes even when no response arrives.
                            handler.post(progressDialog::dismiss);
                            return params;
                        }
                    };
                    // Add the request to the RequestQueue.
                    VolleyManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
                    break;
                // Cancel and back both just close the dialog, and onDismiss then clears
                // submitting.
                case R.id.detail_cmts_cancel:
                    dismiss();
                    break;
                case R.id.ll_cmts_back:
                    dismiss();
                    break;
            }
        }
    };
    
    
    /**
     * An inner class, so it can reach the fragment's sendButton and commentEditText.
     */
    class CommentTextWatcher extends TextLengthWatcher {
        public CommentTextWatcher(int maxChars, EditText editText, TextView notifyText) {
            super(maxChars, editText, notifyText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            
            // Only the background changes; the button stays clickable, and empty text is rejected
            // by the click handler.
            if (commentEditText.getText().length() > 0) {
                sendButton.setBackgroundResource(R.drawable.selector_send_button);
            } else {
                sendButton.setBackgroundResource(R.drawable.shape_send_button_disable);
            }
        }
    }

    /**
     * Three codes map to their string resources. A null code or any other code, "0" included,
     * shows nothing.
     */
    private void showErrorToast(String errorCode) {
        if (errorCode != null) {
            if (errorCode.equals("101112")) {
                Toaster.showToast(SightPlusApplication.getContext(), R.string.msg_error_101112);
            } else if (errorCode.equals("101113")) {
                Toaster.showToast(SightPlusApplication.getContext(), R.string.msg_error_101113);
            } else if (errorCode.equals("101114")) {
                Toaster.showToast(SightPlusApplication.getContext(), R.string.msg_error_101114);
            }
        }
    }
}
