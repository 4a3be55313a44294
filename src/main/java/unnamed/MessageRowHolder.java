/*
 * Inflates one message row and fills it: the avatar as a circle image through GlideUtils, then the
 * sender's name, the text and the time.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.GlideUtils;

/**
 * A row of the message lists: sender's avatar and name, the message, and its time.
 */
public class MessageRowHolder extends RecyclerView.ViewHolder {
    public final ImageView avatar;
    public final TextView content;
    /**
     * Exposed to the list code; bind never sets it.
     */
    public final TextView reply;

    public MessageRowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.message_avatar);
        content = (TextView) itemView.findViewById(R.id.message_content);
        reply = (TextView) itemView.findViewById(R.id.message_reply);
    }

    public void bind(String avatarUrl, String nickName, String text, String time) {
        // me_tx_man is the fallback drawable handed to GlideUtils along with the URL.
        GlideUtils.setCircleTargetImage(itemView.getContext(), avatarUrl, null, avatar, R.drawable.me_tx_man);
        ((TextView) itemView.findViewById(R.id.message_name)).setText(nickName);
        content.setText(text);
        ((TextView) itemView.findViewById(R.id.message_time)).setText(time);
    }
}
