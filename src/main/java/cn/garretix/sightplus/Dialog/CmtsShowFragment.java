/*
 * Shows a comment-entry dialog for an item whose id comes from the fragment arguments, optionally
 * as a reply that also carries a replyId and userName. The newInstance methods build those
 * arguments, onAttach takes the host activity as the callback, onCreate reads the arguments, and
 * onCreateView inflates the layout and attaches one shared click listener and a text watcher.
 * Helper classes reach the private views and state through the static accessors, which take the
 * fragment as a parameter. The showing flag is set from outside and cleared again when the dialog
 * is dismissed.
 */
package cn.garretix.sightplus.Dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.util.Toaster;

import unnamed.CmtsClickListener;
import unnamed.CmtsTextWatcher;
import unnamed.CmtsCallback;

public class CmtsShowFragment extends DialogFragment {
    private EditText commentInput;
    private ImageView closeButton;
    private ImageView sendButton;
    private TextView wordCountView;
    private LinearLayout submitLayout;
    private ProgressDialog progressDialog;
    private String commentId;
    private CmtsCallback callback;
    private String pendingText;
    /**
     * Created with this fragment when the fragment is constructed, and shared by the submit
     * layout, the close button and the send button, so one handler receives all three clicks.
     */
    private View.OnClickListener clickListener = new CmtsClickListener(this);
    private boolean showing;
    private String replyId;
    /**
     * Starts empty, but onCreate overwrites it from the arguments, which gives null when the
     * one-argument newInstance was used.
     */
    private String userName = "";

    /**
     * Stores only the item id, so onCreate later reads replyId and userName as null.
     */
    public static CmtsShowFragment newInstance(String ieId) {
        CmtsShowFragment cmtsShowFragment = new CmtsShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", ieId);

        cmtsShowFragment.setArguments(bundle);
        return cmtsShowFragment;
    }

    public static CmtsShowFragment newInstance(String ieId, String replyId, String userName){
        CmtsShowFragment cmtsShowFragment = new CmtsShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", ieId);
        bundle.putString("replyId", replyId);
        bundle.putString("userName", userName);
        cmtsShowFragment.setArguments(bundle);
        return cmtsShowFragment;
    }

    // Static accessors for the fragment's state.
    public static ProgressDialog getProgressDialog(CmtsShowFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Each setter returns the value it stored, so a caller can assign it and use it in one
     * expression.
     */
    public static ProgressDialog setProgressDialog(CmtsShowFragment fragment, ProgressDialog progressDialog) {
        fragment.progressDialog = progressDialog;
        return progressDialog;
    }

    public static EditText getCommentInput(CmtsShowFragment fragment) {
        return fragment.commentInput;
    }

    public static ImageView getCloseButton(CmtsShowFragment fragment) {
        return fragment.closeButton;
    }

    public static String getPendingText(CmtsShowFragment fragment) {
        return fragment.pendingText;
    }

    public static String setPendingText(CmtsShowFragment fragment, String pendingText) {
        fragment.pendingText = pendingText;
        return pendingText;
    }

    public static CmtsCallback getCallback(CmtsShowFragment fragment) {
        return fragment.callback;
    }

    /**
     * Gives outside code a route to the private showErrorToast.
     */
    public static void handleErrorCode(CmtsShowFragment fragment, String code) {
        fragment.showErrorToast(code);
    }

    // Shows a message for known server error codes.
    private void showErrorToast(String code) {
        // A null code, or any code other than the three listed, is ignored without a toast.
        if (code != null) {
            if (code.equals("101112")) {
                Toaster.showToast(getActivity(), R.string.msg_error_101112);
            } else if (code.equals("101113")) {
                Toaster.showToast(getActivity(), R.string.msg_error_101113);
            } else if (code.equals("101114")) {
                Toaster.showToast(getActivity(), R.string.msg_error_101114);
            }
        }
    }

    public static boolean isShowing(CmtsShowFragment fragment) {
        return fragment.showing;
    }

    public static boolean setShowing(CmtsShowFragment fragment, boolean showing) {
        fragment.showing = showing;
        return showing;
    }

    public static String getCommentId(CmtsShowFragment fragment) {
        return fragment.commentId;
    }

    public static String getReplyId(CmtsShowFragment fragment) {
        return fragment.replyId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CmtsCallback; otherwise this cast throws
        // ClassCastException during attach.
        callback = ((CmtsCallback) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent_Dialog);
        // getArguments() is null unless a newInstance factory built the fragment, and in that case
        // these reads throw NullPointerException.
        commentId = getArguments().getString("id");
        replyId = getArguments().getString("replyId");
        userName = getArguments().getString("userName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() can be null when the fragment is not shown as a dialog. The resize mode lets
        // the dialog window shrink when the soft keyboard opens.
        if (getDialog()!=null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View v = inflater.inflate(R.layout.fragment_comment_show, container);
         commentInput = (EditText) v.findViewById(R.id.cmt_input);
         closeButton = (ImageView) v.findViewById(R.id.image_cmt_close);
         sendButton  = (ImageView) v.findViewById(R.id.cmt_submit);
         wordCountView = (TextView) v.findViewById(R.id.cmt_word_count);
         submitLayout = (LinearLayout) v.findViewById(R.id.cmt_submit_layout);
        submitLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        // The watcher is given this fragment together with the input and the word-count view.
        commentInput.addTextChangedListener(new CmtsTextWatcher(this, 200,
                commentInput, wordCountView));

        // Only a non-empty name changes the hint; for userName "u1" the hint becomes the reply
        // string followed by "u1:".
        if (userName != null && userName.length() > 0){
            commentInput.setHint(getActivity().getString(R.string.reply) + userName + ":");
        }
        return v;
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing showing here makes isShowing report false once the dialog closes, whichever way
        // it was dismissed.
        super.onDismiss(dialog);
      showing = false;
    }
}
