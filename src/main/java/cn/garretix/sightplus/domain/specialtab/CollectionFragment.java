/*
 * Shows a signed-in user's collected items in a six-column grid, loaded page by page through a
 * presenter, and reports selection, removal and emptiness to a host callback. initView builds the
 * adapter and, when a user id exists, asks the presenter for page 1 and for the collected ids. The
 * presenter answers through onSpecialListLoaded, onCollectionIdsLoaded or onRequestFailed. The
 * page field is shared: the scroll listener increments it before each request, and the callbacks
 * step it back when a request fails or runs past the last page. Login and logout arrive as bus
 * events; the fragment registers in onCreate and unregisters in onDestroy.
 */
package cn.garretix.sightplus.domain.specialtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.WrapContentGrideLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionAdapter;
import unnamed.CollectionContract;
import unnamed.CollectionPresenter;
import unnamed.CollectionStore;
import unnamed.EventBusHolder;
import unnamed.ProfileUpdatedEvent;

public class CollectionFragment extends BaseFragment implements View.OnClickListener, CollectionAdapter.ItemListener, CollectionContract.ItemActionListener {
    private final String logTag = getClass().getSimpleName();
    /**
     * The presenter gets this fragment as its listener, so every result comes back through the
     * ItemActionListener methods below.
     */
    private CollectionPresenter presenter = new CollectionPresenter(this);
    private RecyclerView recyclerView;
    private String specialId;
    private int tabType;
    private CollectionAdapter adapter;
    /**
     * Holds the loaded rows that onPlayItem and removeItem index by adapter position; it is filled
     * and cleared together with the adapter in onSpecialListLoaded.
     */
    private List<SpecialListModel.ResultEntity.ItemsEntity> items = new ArrayList<>();
    private TextView emptyView;
    /**
     * One-based number of the last page requested.
     */
    private int page = 1;
    private TextView loginButton;
    private TextView registerButton;
    private RelativeLayout loginPanel;
    private CollectionCallback callback;
    private SightPlusApplication.User user;
    /**
     * Matched by id against each newly loaded page so the highlight survives reloads and paging.
     */
    private SpecialListModel.ResultEntity.ItemsEntity selectedItem;


    public CollectionFragment() {
        // Required empty public constructor
    }

    /**
     * Used by newInstance. The callback is kept in a field, not in the arguments bundle, so a
     * fragment the system recreates through the empty constructor has none and tells no one.
     */
    @SuppressLint("ValidFragment")
    public CollectionFragment(CollectionCallback callback) {
        this.callback = callback;
    }


    /**
     * specialId, which initView hands to the adapter, goes under "param1"; the tab type under
     * "param2". onCreate reads both back under the same keys.
     */
    public static CollectionFragment newInstance(String specialId, int tabType, CollectionCallback callback) {
        CollectionFragment fragment = new CollectionFragment(callback);
        Bundle args = new Bundle();
        args.putString("param1", specialId);
        args.putInt("param2", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            specialId = getArguments().getString("param1");
            tabType = getArguments().getInt("param2");
        }
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect_tab, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.special_tab_recyclerview);
        emptyView = (TextView) view.findViewById(R.id.no_collect_view);
        loginPanel = (RelativeLayout) view.findViewById(R.id.ll_login_registe);
        loginButton = (TextView) view.findViewById(R.id.tv_login_login);
        registerButton = (TextView) view.findViewById(R.id.tv_login_registe);

        adapter = new CollectionAdapter(getActivity());
        adapter.setItemListener(this);
        adapter.setSpecialId(specialId);
        WrapContentGrideLayoutManager layoutManager = new WrapContentGrideLayoutManager(getActivity(), 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Reset before the first request so onSpecialListLoaded treats the answer as a fresh list
        // and clears old rows.
        page = 1;
        user = ((SightPlusApplication) getActivity().getApplication()).user();
        // With no user or an empty id nothing is requested; the login panel takes the place of the
        // empty view.
        if (user == null || user.getUserId().length() <= 0) {
            emptyView.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);
        } else {
            presenter.requestCollectionList(user != null ? user.getUserId() : "", page + "", "", "", "effectModel");
            presenter.requestCollectionIds(user != null ? user.getUserId() : "");
        }

        // load the next page once the last item is fully shown
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last child the layout manager has attached, which is the lowest visible row.
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (view != null) {
                    // The bottom of that row plus the size_14 dimension must land exactly on the
                    // list's inner bottom; for example, a row ending at 986 with a 14px offset
                    // matches a 1000px list with no bottom padding.
                    int itemBottom = view.getBottom() + getActivity().getResources().getDimensionPixelOffset(R.dimen.size_14);
                    int listBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int lastPos = recyclerView.getLayoutManager().getPosition(view);

                    // The position check keeps a fully shown last visible row from loading more
                    // unless it is also the adapter's last item; this is tested on every scroll
                    // callback.
                    if (itemBottom == listBottom && lastPos == recyclerView.getLayoutManager().getItemCount() - 1) {
                        page++;
                        presenter.requestCollectionList(user != null ? user.getUserId() : "", page + "", "", "", "effectModel");
                    }
                }
            }
        });

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

    }


    @Override
    public void onSpecialListLoaded(SpecialListModel list) {
        Log.d(logTag, list.toString());
        // Page 1 replaces the list; later pages append.
        if (page == 1) {
            items.clear();
            adapter.clearItems();
        }

        // If page 3 is requested and the server reports totalPage 2, page drops back to 2, so the
        // next scroll asks for 3 again.
        if (list.getResult().getCurrentPage() > list.getResult().getTotalPage()) {
            page--;
        }

        List<SpecialListModel.ResultEntity.ItemsEntity> pageItems = list.getResult().getItems();
        // Every row's flag is set explicitly, so a row loaded again loses any stale highlight.
        for (int i = 0; i < pageItems.size(); i++) {
            if (selectedItem != null && selectedItem.getId().equals(pageItems.get(i).getId())) {
                pageItems.get(i).isSelected = true;
            } else {
                pageItems.get(i).isSelected = false;
            }
        }
        if (pageItems.size() != 0) {
            items.addAll(pageItems);
            adapter.addItems(pageItems);
            adapter.refreshFrom(0);
        }
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A loaded page implies a signed-in user, so the login panel is hidden.
        loginPanel.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed() {
        // Undoes the scroll listener's increment so the failed page is requested again; page 1 is
        // never lowered.
        if (page > 1) {
            page--;
        }

        // The toast appears only when there is no connection; other failures are silent.
        if (getActivity() != null && !NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.found_net_wrong);

        }
    }


    @Override
    public void onCollectionIdsLoaded(CollectionIdModel list) {
        // Only the targetId of each entry goes to the shared CollectionStore, which the host is
        // then told has changed.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.result.size(); i++) {
            ids.add(list.result.get(i).targetId);
        }
        // An empty result shows the empty view, but a non-empty one does not hide it here.
        if (ids.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (ids != null) {
            CollectionStore.getInstance(getActivity()).setCollectedIds(ids);
        }
        if (callback != null) callback.onCollectionChanged();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPlayItem(int position, String isAutoPlay) {
        // Positions past the loaded rows are ignored.
        if (items.size() > position && callback != null)
            callback.onItemSelected(items.get(position), isAutoPlay);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both buttons open LoginActivity with request code 199; the extra is 0 for register
            // and 1 for login.
            case R.id.tv_login_registe:
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("register_or_login", 0);
                startActivityForResult(intent, 199);
                break;
            case R.id.tv_login_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("register_or_login", 1);
                startActivityForResult(intent, 199);
                break;
        }
    }


    public void refreshList() {
        // A user with an empty id only gets the grid cleared; otherwise, including a null user,
        // page 1 is requested again.
        if (user != null && user.getUserId().length() == 0) {
            adapter.clearItems();
            adapter.resetState();
        } else {
            page = 1;
            adapter.clearItems();
            adapter.resetState();
            presenter.requestCollectionList(user != null ? user.getUserId() : "", page + "", "", "", "effectModel");
        }
    }

    public void setSelectedItem(SpecialListModel.ResultEntity.ItemsEntity item) {
        selectedItem = item;
        adapter.refreshSelection();
    }

    public void removeItem(SpecialListModel.ResultEntity.ItemsEntity item) {
        // If no row has the given id, pos stays 0 and the first row is removed.
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            if (item.getId().equals(items.get(i).getId())) {
                pos = i;
                break;
            }
        }

        if (items.size() > 0) {
            items.remove(pos);
        }
        adapter.removeItemAt(pos);
        adapter.onItemRemoved(pos);
        adapter.resetState();
        adapter.refreshSelection();

        // After all flags are cleared, the next selection is chosen from where the removed row
        // was.
        clearSelection();
        // The row that slid into the removed slot becomes selected and is reported without
        // auto-play.
        if (items.size() > pos) {
            items.get(pos).isSelected = true;
            if (callback != null) callback.onItemSelected(items.get(pos), "0");
        } else if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (callback != null) callback.onCollectionEmpty();
        } else if (items.size() == pos) {
            items.get(pos - 1).isSelected = true;
            if (callback != null) callback.onItemSelected(items.get(pos - 1), "0");
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the flags on the local rows only; the adapter is refreshed separately in removeItem.
     */
    private void clearSelection() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isSelected = false;
            }
        }
    }


    /**
     * On login it reads the user again and reloads the ids and page 1; on logout it clears the
     * store and the adapter and shows the login panel.
     */
    public void onEventMainThread(ProfileUpdatedEvent event) {
        // The user is read again because the one cached in initView may be null or out of date
        // after login.
        if (event.loggedIn) {
            user = ((SightPlusApplication) getActivity().getApplication()).user();
            presenter.requestCollectionIds(user != null ? user.getUserId() : "");
            page = 1;
            presenter.requestCollectionList(user != null ? user.getUserId() : "", page + "", "", "", "effectModel");
            loginPanel.setVisibility(View.GONE);
        } else {
            if (getActivity() != null) {
                CollectionStore.getInstance(getActivity()).clear();
            }
            adapter.clearItems();
            adapter.resetState();
            loginPanel.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Lets the host react to the cleared collected ids.
            if (callback != null) callback.onCollectionChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus registered in onCreate so no further ProfileUpdatedEvent
        // reaches this fragment after it is destroyed.
        EventBusHolder.bus.unregister(this);
    }

    /**
     * Implemented by the host; isAutoPlay is passed as a string, and removeItem always sends "0".
     */
    public interface CollectionCallback {
        void onItemSelected(SpecialListModel.ResultEntity.ItemsEntity item, String isAutoPlay);

        void onCollectionEmpty();

        void onCollectionChanged();
    }

}
