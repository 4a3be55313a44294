/*
 * Feeds a RecyclerView with an optional header view followed by one photo cell per entry of a list
 * the caller owns. offset() is 1 while a header is set and 0 otherwise, and every count, type and
 * bind call shifts by it, so adapter position p is data index p minus offset(). setData, clearData
 * and removeItem change the list in place and then call notifyDataSetChanged, so every cell is
 * bound again with fresh indexes. Taps and long presses go to one ItemListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse.ResultBean.ItemsBean;
import cn.garretix.sightplus.domain.play.OtherPersonMainActivity;
import com.squareup.picasso.Picasso;

/**
 * A person page's grid: a header row across all columns, then one cell per dynamic (its photo).
 * A tap opens the dynamic, a long press asks to delete it; positions given out are data indexes.
 */
public class DynamicItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cells use view type 0, so the header type must differ from it.
     */
    private static final int TYPE_HEADER = 1;

    public interface ItemListener {
        void onItemClick(View view, int position, ItemsBean item);

        void onItemDelete(View view, int position, ItemsBean item);
    }

    private final Context context;
    /**
     * This is the caller's list, kept without copying. The mutators here change it in place, so
     * the caller sees those changes too.
     */
    private final List<ItemsBean> data;
    /**
     * Null means no header. Its presence alone decides offset().
     */
    private View header;
    /**
     * Must be set before a cell can be tapped, because the click handlers call it directly.
     */
    private ItemListener listener;

    public DynamicItemAdapter(Context context, List<ItemsBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setHeaderView(View header) {
        this.header = header;
        // Sets the header to span all columns, then redraws the list so the new first row appears.
        fullSpan(header);
        notifyDataSetChanged();
    }

    static void fullSpan(View view) {
        // Only views that already carry staggered-grid layout params are changed. Null or other
        // params fail the instanceof test and are left as they are.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        }
    }

    /** A first page (or a refresh) replaces the rows, a further page adds to them. */
    public void setData(List<ItemsBean> items, OtherPersonMainActivity.LOADING_STATE state) {
        // Any state other than LOADING_MORE empties the list first. Example: 20 rows plus a
        // LOADING_MORE page of 10 gives 30 rows, while the same page on a refresh gives 10.
        if (state != OtherPersonMainActivity.LOADING_STATE.LOADING_MORE) {
            data.clear();
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Takes a data index, the same index passed to onItemDelete. Out-of-range values such as
        // -1 are ignored.
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    private int offset() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with a header set give 6 positions.
        return data.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the stored header view itself. Only cells are inflated, without
        // being attached to the parent.
        View view = viewType == TYPE_HEADER ? header
                : LayoutInflater.from(context).inflate(R.layout.item_person_dynamic, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. Child
        // views are looked up by id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding; it shows whatever the caller put into the view.
        if (position < offset()) {
            return;
        }
        // Example: with a header, adapter position 3 is data index 2. The final copy is the value
        // the click handlers capture.
        final int index = position - offset();
        final ItemsBean item = data.get(index);
        ImageView photo = (ImageView) holder.itemView.findViewById(R.id.iv_dynamic_photo);
        // An item with a null or empty photo leaves the image view as it is. Otherwise Picasso
        // shows the placeholder while the image loads.
        if (!TextUtils.isEmpty(item.photo)) {
            Picasso.with(context).load(item.photo).placeholder(R.drawable.header).into(photo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, index, item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemDelete(v, index, item);
                // Returning true consumes the long press, so a plain click does not also fire.
                return true;
            }
        });
    }
}
