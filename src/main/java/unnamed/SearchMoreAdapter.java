/*
 * Renders a caller-owned list of search beans into item_praise rows, showing the author's nickname
 * for shows and the title otherwise. Taps on a row, and for shows taps on its text, go to one
 * listener. The handlers call that listener without a check, so it must be set before the first
 * tap.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.search.SearchResultBean;
import cn.garretix.sightplus.general.utils.GlideUtils;

import java.util.ArrayList;

/**
 * All results of one group (type 1 AR items, 2 shows) in a grid; a cell opens the item, a show's
 * author name the author's page.
 */
public class SearchMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Shared with the caller: clearData empties the caller's own list, and items the caller adds
     * appear once notifyDataSetChanged is called.
     */
    private final ArrayList<SearchResultBean.SearchBean> items;
    /**
     * A value of 2 means shows; any other value is treated as AR items.
     */
    private final int type;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SearchResultBean.SearchBean bean, int position);

        void onUserClick(SearchResultBean.SearchBean bean, int position);
    }

    public SearchMoreAdapter(Context context, ArrayList<SearchResultBean.SearchBean> items, String keyword, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_praise, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SearchResultBean.SearchBean bean = items.get(position);
        GlideUtils.setListImage(context, bean.photo, (ImageView) holder.itemView.findViewById(R.id.praise_photo), R.drawable.empty_failed);
        TextView text = (TextView) holder.itemView.findViewById(R.id.praise_text);
        // For example, a show bean with nickName "abc" reads abc, while type 1 shows the bean's
        // title.
        text.setText(type == 2 ? bean.nickName : bean.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(bean, holder.getAdapterPosition());
            }
        });
        // The text view's own listener takes taps on the text, so for shows those taps go to
        // onUserClick and not to onItemClick.
        if (type == 2) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(bean, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
