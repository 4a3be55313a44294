/*
 * Builds three AlertDialogs and reports the user's choice through small listener interfaces. Each
 * dialog is shown before it is returned. The confirm and input dialogs install their own button
 * click listeners after show(), because the buttons exist only then, so these handlers decide when
 * the dialog closes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garretix.sightplus.R;

/**
 * The app's small dialogs: the avatar source choice (gallery or camera), a confirm dialog, and the
 * comment / reply input (mode 1 comment, 2 reply to nick).
 */
public class AvatarPickerUtil {

    public interface AvatarPickListener {
        void onGalleryClicked(View view);

        void onCameraClicked(View view);
    }

    public interface ConfirmListener {
        void onConfirm(View view);

        void onCancel(View view);
    }

    public interface OnInputListener {
        void onInput(View positiveBtn, String result);
    }

    /**
     * Item 0 is the gallery and any other item is the camera; both callbacks get the dialog's
     * ListView as the view, and the item dialog closes itself after the tap.
     */
    public static AlertDialog show(Activity activity, final AvatarPickListener listener) {
        return new AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(R.string.avatar_from_gallery), activity.getString(R.string.avatar_from_camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                View view = ((AlertDialog) dialog).getListView();
                                if (which == 0) {
                                    listener.onGalleryClicked(view);
                                } else {
                                    listener.onCameraClicked(view);
                                }
                            }
                        }).show();
    }

    public static AlertDialog showDialog(Activity activity, String message, String ok, String cancel, final ConfirmListener listener) {
        // The null button listeners here only create the buttons; the real handlers are set below.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ok, null).setNegativeButton(cancel, null).show();
        final Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then call back, so the listener always runs with
                // the dialog already closing.
                dialog.dismiss();
                listener.onConfirm(v);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel(v);
            }
        });
        return dialog;
    }

    /**
     * An empty text sends nothing.
     */
    public static AlertDialog showInputDialog(Activity activity, int mode, String nickName, final OnInputListener listener) {
        final EditText input = new EditText(activity);
        // Mode 2 hints a reply to nickName; any other mode hints a new comment.
        input.setHint(mode == 2 ? activity.getString(R.string.reply_to, nickName) : activity.getString(R.string.write_comment));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(input)
                .setPositiveButton(R.string.send, null).show();
        final Button send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the default handler keeps the dialog open on an empty send, which the default
        // handler would dismiss.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so blank input counts as empty and the listener gets the
                // trimmed text; for example "  hi " arrives as "hi".
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    dialog.dismiss();
                    listener.onInput(send, text);
                }
            }
        });
        return dialog;
    }
}
