/*
 * RecyclerView adapter over a list of like entries owned by the caller. Each row uses a
 * MessageRowHolder with its reply control hidden and shows the avatar, nickname, the
 * liked_your_show string and the time. Row taps and avatar taps go to OnThumbClickListener.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.message.MessageThumbBean;

import java.util.ArrayList;

/**
 * Rows of the like messages: a tap opens the liked show, the avatar the liker's page.
 */
public class ThumbAdapter extends RecyclerView.Adapter<MessageRowHolder> {
    private final Activity activity;
    private final ArrayList<MessageThumbBean.ThumbBean> items;
    /**
     * Must be set before rows can be tapped, because the click handlers call it directly.
     */
    private OnThumbClickListener listener;

    public interface OnThumbClickListener {
        void onItemClick(MessageThumbBean.ThumbBean bean, int position);

        void onAvatarClick(MessageThumbBean.ThumbBean bean, int position);
    }

    public ThumbAdapter(Activity activity, ArrayList<MessageThumbBean.ThumbBean> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list passed to the constructor, which is the caller's own list, then redraws all
     * rows.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public MessageRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageRowHolder holder = new MessageRowHolder(parent);
        // The reply control is hidden once, when the holder is created. Binding never shows it, so
        // recycled rows also stay without it.
        holder.reply.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MessageRowHolder holder, int position) {
        final MessageThumbBean.ThumbBean bean = items.get(position);
        holder.bind(bean.bigAvatar, bean.nickName, activity.getString(R.string.liked_your_show), bean.time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at tap time, which can differ from
                // the bound position if items moved; bean is the entry bound to this row.
                listener.onItemClick(bean, holder.getAdapterPosition());
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(bean, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
