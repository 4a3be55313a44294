/*
 * Recycler adapter that fetches its own rows: each load posts ieId and a page to the AR show list,
 * then appends the items, or replaces them for page one. After a non-empty load it moves its page
 * counter one past the loaded page and reports that number. Offline, an empty list, or a failure
 * while the list is empty reports onDataEmpty instead. ShowCardHolder draws the cards, and one row
 * can be marked selected.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.garretix.sightplus.domain.found.ShowCardList;

/**
 * The shows made with one AR (ieId), loaded page by page by the adapter itself; the screen hears
 * of each page and of an empty list, and asks again through onRetry.
 */
public class ShowListAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    /**
     * ShowCardListPresenter posts to this same address.
     */
    public static final String AR_SHOW_LIST = "http://mobile-appv3.app-host.example/show/get-ar-show-list";

    public interface ShowListCallback {
        void onRetry();

        void onDataLoaded(List<ShowCardList.ResultEntity.ItemsEntity> objects, int page);

        void onDataEmpty();
    }

    public interface OnShowItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private final String ieId;
    private final ShowListCallback callback;
    private final List<ShowCardList.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private OnShowItemClickListener listener;
    /**
     * A value of -1 marks no row, because adapter positions are never negative.
     */
    private int selected = -1;
    /**
     * Starts at 1 and changes only after a successful non-empty load, to one past the page that
     * came back.
     */
    private int page = 1;

    public ShowListAdapter(Activity activity, String ieId, ShowListCallback callback) {
        this.ieId = ieId;
        this.callback = callback;
    }

    public void setOnShowItemClickListener(OnShowItemClickListener listener) {
        this.listener = listener;
    }

    public void markSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** The next page to ask for. */
    public int currentPage() {
        return page;
    }

    /** Page 0 asks again for the given page. */
    public void load(int page, int currentPage) {
        // Example: load(0, 3) asks for page 3 again, and load(2, 3) asks for page 2; both count as
        // online.
        load(page == 0 ? currentPage : page, true);
    }

    /** Loads a page (page 1 replaces the list); offline, the list stays as it is and is reported empty. */
    public void load(final int requested, boolean online) {
        // Offline leaves the items and the page counter untouched and sends no request.
        if (!online) {
            callback.onDataEmpty();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ieId", ieId);
        params.put("page", String.valueOf(requested));
        NetRequestHelper.post(AR_SHOW_LIST, params, ShowCardList.class, new NetRequestHelper.Callback<ShowCardList>() {
            @Override
            public void onSuccess(ShowCardList model) {
                // A reply without a result or items is handled the same as a network failure.
                if (model.getResult() == null || model.getResult().getItems() == null) {
                    onFailure();
                    return;
                }
                List<ShowCardList.ResultEntity.ItemsEntity> loaded = model.getResult().getItems();
                // Page one replaces the list so a refresh does not duplicate rows; later pages
                // append.
                if (requested == 1) {
                    items.clear();
                }
                items.addAll(loaded);
                notifyDataSetChanged();
                // This is checked after merging, so an empty later page on a non-empty list still
                // counts as loaded and advances the page.
                if (items.isEmpty()) {
                    callback.onDataEmpty();
                    return;
                }
                // Example: a successful load of page 2 sets page to 3 and passes 3 to the
                // callback.
                page = requested + 1;
                callback.onDataLoaded(loaded, page);
            }

            @Override
            public void onFailure() {
                // A failure is reported only when nothing is shown; with rows already on screen it
                // stays silent and the page is unchanged, so a retry asks for the same page.
                if (items.isEmpty()) {
                    callback.onDataEmpty();
                }
            }
        });
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        ShowCardList.ResultEntity.ItemsEntity item = items.get(position);
        holder.bind(item.getNickName(), item.getPhoto(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        // This is set on every bind so a recycled card does not keep another row's selection.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
