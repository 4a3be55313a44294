/*
 * Binds the caller's list of fans into PersonRowHolder rows and passes taps to one listener. Each
 * row shows the fan's avatar, nickname and follow status, which the adapter picks from the
 * FansBean and hands to the holder. A tap on the row reports onItemClick, and a tap on the follow
 * button reports onFollowClick.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.domain.personal.fans.FansResponse;

import java.util.ArrayList;

/**
 * Rows of the fans list; the row opens the fan's page, the button follows or unfollows.
 */
public class FansAdapter extends RecyclerView.Adapter<PersonRowHolder> {
    /**
     * This is the caller's list, kept without copying. New rows appear only after the caller
     * notifies the adapter.
     */
    private final ArrayList<FansResponse.FansBean> items;
    /**
     * Must be set before any tap, because both handlers call it directly.
     */
    private OnFansItemClickListener listener;

    public interface OnFansItemClickListener {
        void onFollowClick(View v, FansResponse.FansBean fansBean, int position);

        void onItemClick(FansResponse.FansBean fansBean, int position);
    }

    public FansAdapter(Context context, ArrayList<FansResponse.FansBean> items) {
        this.items = items;
    }

    public void setOnFansItemClickListener(OnFansItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PersonRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final PersonRowHolder holder, int position) {
        final FansResponse.FansBean bean = items.get(position);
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
