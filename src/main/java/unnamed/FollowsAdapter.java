/*
 * Binds the caller's list of followed users into PersonRowHolder rows and passes taps to one
 * listener. Each row shows the user's avatar, nickname and follow status, which the adapter picks
 * from the FollowsBean and hands to the shared holder. A tap on the row reports onItemClick, and a
 * tap on the follow button reports onFollowClick, which the owner turns into an unfollow or a
 * follow again.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.domain.personal.follows.FollowsResponse;

import java.util.ArrayList;

/**
 * Rows of the follows list; the row opens the followed user's page, the button unfollows or
 * follows again.
 */
public class FollowsAdapter extends RecyclerView.Adapter<PersonRowHolder> {
    /**
     * This is the caller's list, kept without copying. The caller must notify the adapter after
     * changing it.
     */
    private final ArrayList<FollowsResponse.FollowsBean> items;
    /**
     * Must be set before any tap, because both handlers call it directly.
     */
    private FollowActionListener listener;

    public interface FollowActionListener {
        void onItemClick(FollowsResponse.FollowsBean item, int pos);

        void onFollowClick(View view, FollowsResponse.FollowsBean item, int pos);
    }

    public FollowsAdapter(Context context, ArrayList<FollowsResponse.FollowsBean> items, int centerType) {
        this.items = items;
    }

    public void setFollowActionListener(FollowActionListener listener) {
        this.listener = listener;
    }

    @Override
    public PersonRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final PersonRowHolder holder, int position) {
        final FollowsResponse.FollowsBean bean = items.get(position);
        holder.bind(bean.bigAvatar, bean.nickName, bean.myFollowFanStatus);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it stays correct after rows
                // above are added or removed. It can be NO_POSITION (-1) while a layout pass is
                // pending.
                listener.onItemClick(bean, holder.getAdapterPosition());
            }
        });
        // The button has its own handler, so its tap is not also reported as a row click.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick(v, bean, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
