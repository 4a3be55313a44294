/*
 * Binds a list of comment messages to rows and sends three tap targets per row to a single
 * listener. The constructor keeps the caller's list itself, not a copy. So clearItems empties the
 * caller's list too, then redraws every row. Each bind attaches fresh click handlers. They capture
 * the bound comment and ask the holder for its current adapter position only at tap time.
 */
package cn.garretix.sightplus.domain.message;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.MessageRowHolder;

/**
 * Rows of the comment messages: the text opens the show, the avatar the sender's page, the
 * button replies.
 */
class CommentAdapter extends RecyclerView.Adapter<MessageRowHolder> {
    private final ArrayList<MessageCommentBean.CommentBean> items;
    private OnCommentClickListener listener;

    /**
     * Callbacks get the comment and the holder's adapter position at the moment of the tap. After
     * inserts or removals this can differ from the bound position, and it can be
     * RecyclerView.NO_POSITION while the row is being removed.
     */
    interface OnCommentClickListener {
        void onContentClick(MessageCommentBean.CommentBean comment, int position);

        void onAvatarClick(MessageCommentBean.CommentBean comment, int position);

        void onReplyClick(MessageCommentBean.CommentBean comment, int position);
    }

    /**
     * The activity argument is not stored or used.
     */
    CommentAdapter(Activity activity, ArrayList<MessageCommentBean.CommentBean> items) {
        this.items = items;
    }

    /**
     * Must be called before any row can be tapped, because the click handlers call the listener
     * without checking for null.
     */
    void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public MessageRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final MessageRowHolder holder, int position) {
        // Listeners are set again on every bind because holders are recycled. Without this a
        // reused row would report the comment it showed before.
        final MessageCommentBean.CommentBean comment = items.get(position);
        holder.bind(comment.bigAvatar, comment.nickName, comment.content, comment.time);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContentClick(comment, holder.getAdapterPosition());
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(comment, holder.getAdapterPosition());
            }
        });
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(comment, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
