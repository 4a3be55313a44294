/*
 * Flattens the map's "arList" and "showList" groups into a list of rows, each an Object array of
 * view type, payload and index within its group. Headers and the see-all row render as plain
 * TextViews and items as item_praise rows. The map is read only in notifyDataChanged, so callers
 * must call it after changing the map; until then the old rows stay on screen.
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
import java.util.HashMap;
import java.util.List;

/**
 * Search results: the AR items (tap plays one), then the shows (tap opens the show, the author's
 * name his page) and "see all" for more shows. A click reports the item, its row and its index in
 * its group.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * HEADER and MORE rows use a bare TextView; AR and SHOW rows use the item layout.
     */
    private static final int HEADER = 0, AR = 1, SHOW = 2, MORE = 3;
    private final Context context;
    private final HashMap<String, SearchResultBean.SearchOutBean> results;
    /**
     * Each entry is {type, payload, index}: a header holds its title string, an item holds its
     * bean and its position within the group, and the see-all row holds null and 0.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private OnResultClickListener listener;
    private String keyword;

    public interface OnResultClickListener {
        void onLoadMore(int position);

        void onAvatarClick(SearchResultBean.SearchBean bean, int layoutPosition, int indexInGroup);

        void onShowClick(SearchResultBean.SearchBean bean, int layoutPosition, int indexInGroup);

        void onPlayClick(SearchResultBean.SearchBean bean, int layoutPosition, int indexInGroup);
    }

    public SearchResultAdapter(Context context, HashMap<String, SearchResultBean.SearchOutBean> results) {
        this.context = context;
        this.results = results;
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void notifyDataChanged() {
        rows.clear();
        // AR items come before shows; a group that is absent or empty adds no header either.
        addGroup(results.get("arList"), AR, R.string.search_group_ar);
        SearchResultBean.SearchOutBean shows = results.get("showList");
        addGroup(shows, SHOW, R.string.search_group_show);
        // See all appears only when the server's count exceeds the shows received, for example a
        // count of 25 with 10 items.
        if (shows != null && shows.items != null && shows.count > shows.items.size()) {
            rows.add(new Object[]{MORE, null, 0});
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a header and then one row per item, each carrying its index within the group, so the
     * third show has index 2 whatever its adapter position.
     */
    private void addGroup(SearchResultBean.SearchOutBean group, int type, int title) {
        if (group != null && group.items != null && !group.items.isEmpty()) {
            rows.add(new Object[]{HEADER, context.getString(title), 0});
            for (int i = 0; i < group.items.size(); i++) {
                rows.add(new Object[]{type, group.items.get(i), i});
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type slot holds a boxed Integer, which unboxes straight to the view type.
        return (Integer) rows.get(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == AR || viewType == SHOW
                ? LayoutInflater.from(context).inflate(R.layout.item_praise, parent, false) : new TextView(context);
        // The padding is in raw pixels, not dp, and is applied to every kind of row.
        view.setPadding(16, 16, 16, 16);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object[] row = rows.get(position);
        final int type = (Integer) row[0];
        if (type == HEADER) {
            ((TextView) holder.itemView).setText((String) row[1]);
            return;
        }
        if (type == MORE) {
            ((TextView) holder.itemView).setText(R.string.search_see_all);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read when the tap happens, since the row may have
                    // moved after binding.
                    listener.onLoadMore(holder.getLayoutPosition());
                }
            });
            return;
        }
        final SearchResultBean.SearchBean bean = (SearchResultBean.SearchBean) row[1];
        final int index = (Integer) row[2];
        GlideUtils.setListImage(context, bean.photo, (ImageView) holder.itemView.findViewById(R.id.praise_photo), R.drawable.empty_failed);
        TextView text = (TextView) holder.itemView.findViewById(R.id.praise_text);
        // A show reads "nickname: title", so nickName "abc" with title "xyz" shows abc: xyz.
        text.setText(type == AR ? bean.title : bean.nickName + ": " + bean.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == AR) {
                    listener.onPlayClick(bean, holder.getLayoutPosition(), index);
                } else {
                    listener.onShowClick(bean, holder.getLayoutPosition(), index);
                }
            }
        });
        // Passing null for AR rows drops any show listener left on a recycled view, so taps on AR
        // text never reach onAvatarClick.
        text.setOnClickListener(type == AR ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(bean, holder.getLayoutPosition(), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
