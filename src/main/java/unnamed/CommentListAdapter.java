/*
 * Adapts an AR item's comments to ListView rows in a layout the caller chooses, and holds the
 * static row helpers that CommentAdapter shares. getView gets or reuses a row, fills it through
 * bindRow and displayName, then attaches both click handlers on every call. A recycled row
 * therefore always reports its current item.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.play.GetArCommentResponse.ArCmts.CmtInfo;
import com.squareup.picasso.Picasso;

/**
 * The rows of an AR item's comments: avatar, name, text and time. A tap on the row or on the
 * avatar goes to the callback.
 */
public class CommentListAdapter extends ArrayAdapter<CmtInfo> {

    public interface Callback {
        void onCommentItemClick(int pos);

        void onAvatarClick(CmtInfo cmtInfo);
    }

    private final Activity activity;
    /**
     * The caller's layout must contain the four ids that bindRow looks up, and the avatar id is
     * also where avatar clicks are attached.
     */
    private final int rowLayout;
    private final Callback callback;

    public CommentListAdapter(Activity activity, int rowLayout, ArrayList<CmtInfo> comments, String artId,
                              Callback callback) {
        super(activity, rowLayout, comments);
        this.activity = activity;
        this.rowLayout = rowLayout;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = View.inflate(activity, rowLayout, null);
        }
        final CmtInfo info = getItem(position);
        bindRow(activity, row, info.getBigAvatar(), displayName(activity, info.getNickName(), info.getUsername()),
                info.getContent(), info.getTime());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCommentItemClick(position);
            }
        });
        row.findViewById(R.id.iv_cmt_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAvatarClick(info);
            }
        });
        return row;
    }

    /**
     * A nickname is used whenever it is non-empty.
     */
    static String displayName(Activity activity, String nickName, String username) {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        // Without a nickname, an empty username gives the guest label and any other username gives
        // the generic user label. For nickname "" and username "bob", the result is the user
        // label.
        return activity.getString(TextUtils.isEmpty(username) ? R.string.guest : R.string.sight_plus_user);
    }

    static void bindRow(Activity activity, View row, String avatar, String name, String content, String time) {
        ImageView avatarView = (ImageView) row.findViewById(R.id.iv_cmt_avatar);
        // With no URL, the default avatar is set at once. This also replaces any image left over
        // in a recycled row.
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setImageResource(R.drawable.me_tx_man);
        } else {
            // The default avatar shows as a placeholder while Picasso loads the URL.
            Picasso.with(activity).load(avatar).placeholder(R.drawable.me_tx_man).into(avatarView);
        }
        ((TextView) row.findViewById(R.id.tv_cmt_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_cmt_content)).setText(content);
        ((TextView) row.findViewById(R.id.tv_cmt_time)).setText(time);
    }
}
