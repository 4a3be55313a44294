/*
 * Adapts a list of show comments to ListView rows in the AR comment row layout. It reuses
 * CommentListAdapter's static helpers, so both lists fill avatar, name, text and time the same
 * way. Click handlers are set on every getView call, so a recycled row always reports its current
 * position and item.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.play.AlsoPlayComment.ArShowCmts.ItemsEntity;

/**
 * The rows of a show's comments, laid out as the AR item's comments are. A tap on the row or on
 * the avatar goes to the listener.
 */
public class CommentAdapter extends ArrayAdapter<ItemsEntity> {

    public interface OnCommentActionListener {
        void onCommentClick(int position, ItemsEntity entity);

        void onAvatarClick(int position, ItemsEntity entity);
    }

    private final Activity activity;
    private OnCommentActionListener listener;

    public CommentAdapter(Activity activity, ArrayList<ItemsEntity> comments) {
        // The layout id given to ArrayAdapter is the same one getView inflates, so rows are built
        // the same way either path.
        super(activity, R.layout.found_detail_pl_list, comments);
        this.activity = activity;
    }

    public void setOnCommentActionListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // A recycled row is refilled below, so only a fresh row needs inflating.
        if (row == null) {
            row = View.inflate(activity, R.layout.found_detail_pl_list, null);
        }
        final ItemsEntity item = getItem(position);
        // When nickName is empty, the name falls back to a guest label or a generic user label.
        CommentListAdapter.bindRow(activity, row, item.bigAvatar,
                CommentListAdapter.displayName(activity, item.nickName, item.username), item.content, item.time);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnCommentActionListener must be called before rows are tapped. The field is
                // read at click time, not at bind time.
                listener.onCommentClick(position, item);
            }
        });
        row.findViewById(R.id.iv_cmt_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(position, item);
            }
        });
        return row;
    }
}
