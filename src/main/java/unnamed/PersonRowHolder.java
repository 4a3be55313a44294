/*
 * Inflates a fans or follows row and fills it from three strings; the follow button's text and its
 * selected state both come from status.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.GlideUtils;

/**
 * A row of the fans and follows lists: avatar, nickname and the follow button, whose text tells
 * the viewer's relation ("0" follow, "1" following, "2" mutual).
 */
class PersonRowHolder extends RecyclerView.ViewHolder {
    final ImageView avatar;
    final TextView name;
    final TextView follow;

    PersonRowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_row, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.person_row_avatar);
        name = (TextView) itemView.findViewById(R.id.person_row_name);
        follow = (TextView) itemView.findViewById(R.id.person_row_follow);
    }

    void bind(String avatarUrl, String nickName, String status) {
        GlideUtils.setCircleTargetImage(itemView.getContext(), avatarUrl, null, avatar, R.drawable.me_tx_man);
        name.setText(nickName);
        // Only "0" and "2" are matched exactly; "1", null or any other value shows the following
        // text.
        follow.setText("0".equals(status) ? R.string.follow : "2".equals(status) ? R.string.mutual_follow : R.string.following);
        // Selected for every status except "0": "1", "2" and null all give true.
        follow.setSelected(!"0".equals(status));
    }
}
