/*
 * Builds a plain Dialog whose content is a vertical column of padded text rows, one per string.
 * Builder collects the strings and one listener, and create() passes them to the package-private
 * constructor. A tap hands the row's index to the listener and then closes the sheet.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom list of actions; a tap runs the item's action and closes the sheet.
 */
public class ActionSheetDialog extends Dialog {

    ActionSheetDialog(Context context, String[] items, final DialogInterface.OnClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            // The index is copied to a final local so that each anonymous listener captures its
            // own row number.
            final int which = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setPadding(48, 36, 48, 36);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss(), so it still sees the dialog showing; it
                    // must be non-null whenever there are rows.
                    listener.onClick(ActionSheetDialog.this, which);
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public static class Builder {
        private final Context context;
        /**
         * Empty by default, so create() without setItems gives a sheet with no rows, and the null
         * listener is never reached.
         */
        private String[] items = new String[0];
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public ActionSheetDialog create() {
            return new ActionSheetDialog(context, items, listener);
        }
    }
}
