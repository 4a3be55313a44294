/*
 * Feeds a RecyclerView with an optional header view followed by one cell per ItemsBean. While a
 * header is set, offset() shifts every adapter position by one, and getItemViewType,
 * onBindViewHolder and getItemCount all rely on it. Taps on a cell and on its delete text go to
 * the listener with the item's list index, not its adapter position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.PersonMainActivity;
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse;
import cn.garretix.sightplus.general.utils.GlideUtils;

import java.util.List;

/**
 * The own home page's grid: the header (avatar, name, signature) over the user's shows; a cell
 * opens the show's picture or video, its text deletes it.
 */
public class PersonDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private final Context context;
    /**
     * The caller's list itself, not a copy, so updateData and removeItem change it too.
     */
    private final List<PersonDynamicResponse.ResultBean.ItemsBean> items;
    private View header;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, PersonDynamicResponse.ResultBean.ItemsBean item);

        void onDeleteClick(View actionView, int position, PersonDynamicResponse.ResultBean.ItemsBean item);
    }

    public PersonDynamicAdapter(Context context, List<PersonDynamicResponse.ResultBean.ItemsBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(View header) {
        this.header = header;
        // A full refresh, since adding the header shifts every item's position.
        notifyDataSetChanged();
    }

    /**
     * A loaded page: appended when loading more, else it replaces the list.
     */
    public void updateData(List<PersonDynamicResponse.ResultBean.ItemsBean> page, PersonMainActivity.LOADING_STATE state) {
        // Any state other than LOADING_MORE, refresh included, drops the old rows first.
        if (state != PersonMainActivity.LOADING_STATE.LOADING_MORE) {
            items.clear();
        }
        items.addAll(page);
        notifyDataSetChanged();
    }

    /**
     * position is the item's index in the list (the header not counted).
     */
    public void removeItem(int position) {
        // An index outside the list is ignored.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    private int offset() {
        // Example: with a header and 3 items, getItemCount is 4, position 0 is the header, and
        // position 2 binds items.get(1).
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_HEADER ? header : LayoutInflater.from(context).inflate(R.layout.item_praise, parent, false);
        if (viewType == TYPE_HEADER) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span makes the header stretch across every column of the staggered grid.
            lp.setFullSpan(true);
            view.setLayoutParams(lp);
        }
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < offset()) {
            // The header view arrives already filled, so there is nothing to bind.
            return;
        }
        final int index = position - offset();
        final PersonDynamicResponse.ResultBean.ItemsBean item = items.get(index);
        GlideUtils.setListImage(context, item.photo, (ImageView) holder.itemView.findViewById(R.id.praise_photo), R.drawable.empty_failed);
        TextView delete = (TextView) holder.itemView.findViewById(R.id.praise_text);
        delete.setText(R.string.delete);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is fixed at bind time; removeItem's full refresh rebinds every row, so it
                // stays in step after a delete.
                listener.onItemClick(v, index, item);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(v, index, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }
}
