/*
 * Static builders for the detail screens' dialogs. Each one shows its dialog at once, returns it
 * so the caller can dismiss it, and reports choices through its own small listener. Buttons and
 * rows close the dialog themselves, so a listener never has to.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.R;

/**
 * The detail screens' dialogs: the comment input box (mode 1 comment, mode 2 reply to a nick),
 * the comment menu (reply, and delete for one's own comment) and the picture menu.
 */
public class DialogUtils {

    public interface OnCommentInputListener {
        void onSend(View v, String text);
    }

    public interface OnCommentMenuListener {
        void onReply();

        void onDelete();
    }

    public interface OnPictureMenuListener {
        void onSaveImage();

        void onShareWechat();
    }

    public interface OnDialogClickListener {
        void onConfirm(View view);

        void onCancel(View view);
    }

    /** A message with an OK and a cancel button (the record bar's "go to settings"). */
    public static Dialog showConfirmDialog(Activity activity, final OnDialogClickListener listener, String msg,
                                           String okText, String cancelText) {
        // The buttons are added with null handlers and replaced after show, because getButton
        // returns null until the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(okText, null).setNegativeButton(cancelText, null).show();
        // Dismissing comes first, so the listener may open another dialog right away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm(v);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel(v);
            }
        });
        return dialog;
    }

    public static Dialog showCommentInputDialog(Activity activity, int mode, String nickName,
                                                final OnCommentInputListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogs);
        View view = View.inflate(activity, R.layout.cmts_dg_fg, null);
        dialog.setContentView(view);
        // Adjust-resize keeps the input above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText input = (EditText) view.findViewById(R.id.detail_cmts);
        TextView send = (TextView) view.findViewById(R.id.detail_cmts_send);
        // A 200-character counter writes its notice to the dialog's notify text view.
        input.addTextChangedListener(new TextLengthWatcher(200, input, (TextView) view.findViewById(R.id.detail_notify_text)));
        // Only mode 2 changes the dialog. Any other mode, 1 included, keeps the layout's own send
        // label and hint.
        if (mode == 2) {
            send.setText(R.string.reply);
            if (!TextUtils.isEmpty(nickName)) {
                // For nickName "Ann", the hint reads the reply label, then Ann, then a colon.
                input.setHint(activity.getString(R.string.reply) + nickName + ":");
            }
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, untrimmed and possibly empty. The dialog
                // closes only after the listener returns.
                listener.onSend(v, input.getText().toString());
                dialog.dismiss();
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.detail_cmts_cancel).setOnClickListener(close);
        // Both the cancel button and the back panel close the dialog without calling the listener.
        view.findViewById(R.id.ll_cmts_back).setOnClickListener(close);
        dialog.show();
        return dialog;
    }

    public static Dialog showCommentMenuDialog(Activity activity, final boolean own,
                                               final OnCommentMenuListener listener) {
        // The array order fixes the indexes: reply is always 0, and delete is 1 and appears only
        // for one's own comment.
        String[] items = own
                ? new String[]{activity.getString(R.string.reply), activity.getString(R.string.detail_delete_comment)}
                : new String[]{activity.getString(R.string.reply)};
        return new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than 0 means delete, which only the own-comment list can
                // produce.
                if (which == 0) {
                    listener.onReply();
                } else {
                    listener.onDelete();
                }
            }
        }).show();
    }

    public static Dialog showPictureMenuDialog(Activity activity, final OnPictureMenuListener listener) {
        String[] items = {activity.getString(R.string.save_image), activity.getString(R.string.detail_share_wechat)};
        return new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 saves the image, and any other index calls onShareWechat.
                if (which == 0) {
                    listener.onSaveImage();
                } else {
                    listener.onShareWechat();
                }
            }
        }).show();
    }
}
