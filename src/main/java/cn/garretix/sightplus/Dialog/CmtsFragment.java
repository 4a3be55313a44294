/*
 * Shows a dialog for writing a comment on one item, whose id comes from the fragment arguments.
 * The text typed in the dialog is kept in an application-wide draft: it is loaded into the input
 * when the view is built and written back on dismiss, unless a flag asks for the draft to be
 * cleared. The click listener, the handler and the length watcher are built with a reference to
 * this fragment. They read and change its private fields through the static accessors, so the
 * progress dialog, comment text and edited/clear flags are state shared among those objects. The
 * host activity is cast to CommentsHost when attached, so any activity showing this dialog must
 * implement it.
 */
package cn.garretix.sightplus.Dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.util.Toaster;

import unnamed.CommentClickListener;
import unnamed.CommentHandler;
import unnamed.CommentLengthWatcher;
import unnamed.CommentsHost;

public class CmtsFragment extends DialogFragment {
    private String itemId;
    private EditText commentInput;
    private ImageView sendButton;
    private LinearLayout inputPanel;
    private TextView counterText;
    private ImageView cancelButton;
    /**
     * When true at dismissal, the saved draft is replaced with an empty string instead of the
     * current input; it is reset to false after every dismissal.
     */
    private boolean clearOnDismiss;
    private ProgressDialog progressDialog;
    private String commentText;
    /**
     * Reset to false on every dismissal, so each showing of the dialog starts unedited.
     */
    private boolean textEdited;
    private CommentsHost hostActivity;
    /**
     * Built during construction with a reference to this fragment, before any view exists, and
     * later attached to the panel, send and cancel views.
     */
    private View.OnClickListener clickListener = new CommentClickListener(this);
    private Handler handler = new CommentHandler(this);

    public CmtsFragment() {
    }

    // Accessors used by the listener and handler classes
    public static ProgressDialog getProgressDialog(CmtsFragment fragment) {
        return fragment.progressDialog;
    }

    public static ProgressDialog setProgressDialog(CmtsFragment fragment, ProgressDialog progressDialog) {
        fragment.progressDialog = progressDialog;
        return progressDialog;
    }

    public static EditText getCommentInput(CmtsFragment fragment) {
        return fragment.commentInput;
    }

    public static ImageView getSendButton(CmtsFragment fragment) {
        return fragment.sendButton;
    }

    public static CommentsHost getHostActivity(CmtsFragment fragment) {
        return fragment.hostActivity;
    }

    public static String getCommentText(CmtsFragment fragment) {
        return fragment.commentText;
    }

    public static String setCommentText(CmtsFragment fragment, String commentText) {
        fragment.commentText = commentText;
        return commentText;
    }

    public static void showErrorToast(CmtsFragment fragment, String errorCode) {
        fragment.toastForErrorCode(errorCode);
    }

    public static boolean isTextEdited(CmtsFragment fragment) {
        return fragment.textEdited;
    }

    public static boolean setTextEdited(CmtsFragment fragment, boolean textEdited) {
        fragment.textEdited = textEdited;
        return textEdited;
    }

    public static String getItemId(CmtsFragment fragment) {
        return fragment.itemId;
    }

    public static boolean setClearOnDismiss(CmtsFragment fragment, boolean clearOnDismiss) {
        fragment.clearOnDismiss = clearOnDismiss;
        return clearOnDismiss;
    }

    /**
     * Only the two codes below produce a toast; null or any other code is ignored silently.
     */
    private void toastForErrorCode(String errorCode) {
        if (errorCode != null) {
            if (errorCode.equals("101112")) {
                Toaster.showToast(this.getActivity(), R.string.cmts_comment_empty);
            } else if (errorCode.equals("101113")) {
                Toaster.showToast(this.getActivity(), R.string.cmts_comment_too_long);
            }
        }
    }

    /**
     * onCreate reads the id from the arguments under "id", so the fragment must be created here
     * (or given the same arguments) before it is shown.
     */
    public static CmtsFragment newInstance(String id) {
        CmtsFragment self = new CmtsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        self.setArguments(args);

        return self;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement CommentsHost.
        this.hostActivity = (CommentsHost) this.getActivity();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.CommentDialogStyle);
        this.itemId = this.getArguments().getString("id");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded as a plain view; ADJUST_RESIZE shrinks
        // the dialog window so the input stays above the soft keyboard.
        if (this.getDialog() != null) {
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View view = inflater.inflate(R.layout.dialog_cmts, container);
        this.commentInput = (EditText) view.findViewById(R.id.comment_input);
        this.sendButton = (ImageView) view.findViewById(R.id.send_button);
        this.cancelButton = (ImageView) view.findViewById(R.id.cancel_button);
        this.counterText = (TextView) view.findViewById(R.id.counter);
        this.inputPanel = (LinearLayout) view.findViewById(R.id.comment_input_panel);
        this.inputPanel.setOnClickListener(this.clickListener);
        this.sendButton.setOnClickListener(this.clickListener);
        this.cancelButton.setOnClickListener(this.clickListener);
        // The watcher is added before the draft is set below, so restoring the draft also runs it
        // and the counter reflects the restored text (maximum 200).
        this.commentInput.addTextChangedListener(new CommentLengthWatcher(this, 200, this.commentInput, this.counterText));
        // A null draft is treated as empty.
        this.commentInput.setText(SightPlusApplication.getCommentDraft() != null ? SightPlusApplication.getCommentDraft() : "");
        return view;
    }

    /**
     * The draft is saved after the base dismissal, so closing without sending keeps the typed text
     * for the next opening of the dialog.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.clearOnDismiss) {
            SightPlusApplication.setCommentDraft("");
        } else {
            SightPlusApplication.setCommentDraft(this.commentInput.getText().toString());
        }

        this.clearOnDismiss = false;
        this.textEdited = false;
    }
}
