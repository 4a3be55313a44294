/*
 * Shows one category's show items as a paged two-column grid, fed by swipe refresh, a retry button
 * and scrolling to the bottom. initView asks ShowPresenter for page 1 and at once fills the grid
 * from a page cached on disk; the presenter answers through onShowListLoaded or onLoadFailed. Each
 * result goes into the item adapter, into allItems, and into displayItems, which drops type "2"
 * entries and is posted on the event bus so an open ShowDetailFragment can add pages. loadEnabled
 * is cleared when a next page is requested and set back on success or failure, so the scroll
 * trigger and the detail pager's onPageChanged don't ask twice for the same page.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.google.gson.JsonArray;
import com.calletix.kendal.commonframe.base.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.EventBusHolder;
import unnamed.AdapterWrapper;
import unnamed.EmptyViewAdapter;
import unnamed.ItemAdapter;
import unnamed.LoadMoreAdapter;
import unnamed.NetRequestHelper;
import unnamed.ReloadEvent;
import unnamed.ShowListContract;
import unnamed.ShowListEvent;
import unnamed.ShowPresenter;

/**
 * 发现show 视图
 */
public class ShowCardFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ShowDetailFragment.PageScrollListener,
        ShowListContract.ShowListView, ItemAdapter.ItemActionListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter itemAdapter;
    private EmptyViewAdapter showAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout failedPage;
    private TextView tryReloadButton;
    private final String logTag = getClass().getSimpleName();
    /**
     * Built at field init with this fragment as its view, so it exists before initView sends the
     * first request.
     */
    private ShowPresenter showPresenter = new ShowPresenter(this);
    /**
     * Holds only the items of the latest page received or read from cache, not the accumulated
     * list.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> showItems;
    /**
     * Last model received or read from cache; its total page count gates every next-page request.
     */
    private ShowListModel showListModel;
    private AdapterWrapper wrapperAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Also decides whether the grid may scroll vertically, through the layout manager override in
     * setupLayoutManager.
     */
    private boolean loadEnabled = true;
    /**
     * 1-based number of the page last requested; raised before a next-page request and lowered
     * again in onLoadFailed.
     */
    private int pageIndex = 1;


    private static final String ARG_PARAM1 = "param1";
    private static final String AGR_PARAM2 = "param2";
    private String categoryId;
    private String userToken;
    private String sourceTag;
    /**
     * Every loaded item except type "2", in load order; this list is handed to the detail view and
     * posted on the bus, so detail positions index into it.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> displayItems;

    public ShowCardFragment() {
        // Required empty public constructor
    }

    /**
     * Stores categoryId and sourceTag under param1 and param2 in the arguments so they survive
     * fragment recreation; onCreate reads them back.
     */
    public static ShowCardFragment newInstance(String categoryId, String sourceTag) {
        ShowCardFragment fragment = new ShowCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryId);
        args.putString(AGR_PARAM2, sourceTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_PARAM1);
            sourceTag = getArguments().getString(AGR_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_found_show_item, container, false);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        failedPage = (RelativeLayout) rootView.findViewById(R.id.found_failed_page);
        failedPage.setVisibility(View.GONE);
        tryReloadButton = (TextView) rootView.findViewById(R.id.found_try_reload);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_show);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        itemAdapter = new ItemAdapter(getActivity());
        // The user's token goes with every list request made by this fragment.
        userToken = ((SightPlusApplication)getActivity().getApplication()).user().getToken();
        // onShowListLoaded uses the lists and adapters built below, so its answer must arrive
        // after initView returns.
        showPresenter.loadShowList(categoryId, pageIndex+"","",userToken);

        showItems = new ArrayList<>();//转换后的列表
        displayItems = new ArrayList<>();//用于VP显示的列表,如果对data有操作,则需要同步操作
        // Keeps every item including type "2", so grid positions can be mapped to displayItems
        // positions in onItemAction.
        allItems = new ArrayList<>();
        // Adapter chain from inside out: itemAdapter, wrapper, load-more footer, empty view.
        // Only the outermost one is attached to the RecyclerView.
        wrapperAdapter = new AdapterWrapper<>(itemAdapter);
        loadMoreAdapter = new LoadMoreAdapter<>(wrapperAdapter);
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
        showAdapter =  new EmptyViewAdapter<>(loadMoreAdapter);
        showAdapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(showAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the laid-out child with the highest child index as the candidate last
                // visible view.
                View viewNeedToCheck = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount()-1);
                if (viewNeedToCheck == null) {
                    return; // an empty list has no last child
                }
                // Equal bottoms mean the child sits exactly on the inner bottom edge, i.e. the
                // list is scrolled to its end.
                int lastViewBottom = viewNeedToCheck.getBottom();
                int recyclerViewKeepBottom = recyclerView.getBottom()-recyclerView.getPaddingBottom();

                // The child must also be the adapter's final item, so a view that merely touches
                // the bottom mid-list doesn't start a load.
                int lastVisiblePos = recyclerView.getLayoutManager().getPosition(viewNeedToCheck);
                // Not while a page is on its way, nor once the last page is in.
                if (loadEnabled && showListModel != null && pageIndex < showListModel.getResult().getTotalPage()
                        && lastViewBottom == recyclerViewKeepBottom && lastVisiblePos == recyclerView.getLayoutManager().getItemCount()-1) {
                    loadEnabled = false;
                    pageIndex++;
                    // Sends the ids already shown, or an empty string once pageIndex has passed
                    // randomPage.
                    showPresenter.loadShowList(categoryId, pageIndex+"",collectShowIds(),userToken);
                }
            }
        });

        tryReloadButton.setOnClickListener(this);
        setupLayoutManager();

        refreshLayout.setColorSchemeResources(R.color.FF6039);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
        disableItemAnimations();

        itemAdapter.setActionListener(this);

        loadCachedList();

    }

    /**
     * Zero durations make added, removed, moved and changed items appear at once, with no
     * animation when pages are appended or cleared.
     */
    public void disableItemAnimations() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void setupLayoutManager() {
        // Two-column vertical grid. The override answers with loadEnabled, which is cleared while a
        // next page loads and which finishRefresh and onLoadFailed set back to true.
        RecyclerView.LayoutManager manager = new WrapContentStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL){
            @Override
            public boolean canScrollVertically() {
                return loadEnabled;
            }
        };
        recyclerView.setLayoutManager(manager);
    }

    public void finishRefresh() {
        // Ends the spinner, hides the failed page and re-enables paging; called after every
        // successful or cached page-1 result.
        refreshLayout.setRefreshing(false);
        showAdapter.setEmptyState(0);
        failedPage.setVisibility(View.GONE);
        loadEnabled = true;
    }

    @Override
    public void onShowListLoaded(ShowListModel model) {
        showListModel = model;
        // showItems now holds just this page; the lists below gain it by appending.
        showItems = model.getResult().getItems();
        // Only a first-page result clears the item adapter and the lists. Later
        // pages are added onto what is there.
        if (pageIndex == 1) {
            itemAdapter.clearItems();
            displayItems.clear();
            allItems.clear();
            showAdapter.notifyDataSetChanged();
        }
        itemAdapter.setItems(showItems);
        displayItems.addAll(showItems);
        allItems.addAll(showItems);

        // Drops type "2" items from displayItems; i-- rechecks the slot an item shifted into, e.g.
        // for types [1,2,2,1] removing index 1 moves the second "2" to index 1, which would
        // otherwise be skipped.
        for(int i = 0; i < displayItems.size(); i++) {
            if(displayItems.get(i).getType().equals("2")) {
                displayItems.remove(i);
                i--;
            }
        }

        // Posts the whole displayItems list; ShowDetailFragment builds pages only for indexes past
        // its current pager count.
        EventBusHolder.bus.post(new ShowListEvent(displayItems));
        finishRefresh();
        // Server value that collectShowIds compares with pageIndex to decide whether to send shown
        // ids.
        randomPage = model.getResult().getRandPage();
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);

        // When the current page equals the total, e.g. page 3 of 3, the loading footer is removed
        // because no page follows.
        if (model.getResult().getTotalPage() == model.getResult().getCurrentPage()){
            loadMoreAdapter.setLoadMoreLayout(0);
        } else if(model.getResult().getTotalPage() < model.getResult().getCurrentPage()) {
            // A current page past the total, e.g. page 3 of 2, sets pageIndex to 0.
            pageIndex = 0;
        }
    }

    @Override
    public void onLoadFailed() {
        // Undoes the increment of the failed next-page request so the same page is asked for
        // again; page 1 stays at 1.
        if (pageIndex > 1)
            pageIndex--;
        loadEnabled = true;
        refreshLayout.setRefreshing(false);

        // The toast shows only when there is no network; other failures just stop the spinner and
        // re-enable paging.
        if (getActivity() != null && !NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.found_net_wrong);
        }
    }

    private void loadCachedList() {
        ShowListModel cache = null;
        try {
            // Reads the serialized ShowListModel cached for the current page; read or class errors
            // are printed and leave cache null.
            cache = (ShowListModel) CacheProviders.deSerialization(
                    NetRequestHelper.getCacheFile(getActivity(), "http://mobile-appv3.calletix.com/show/get-show-list/page" + pageIndex));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cache == null) {
            // With no cache the failed page and its retry button show, and the loading footer is
            // removed.
            failedPage.setVisibility(View.VISIBLE);
            loadMoreAdapter.setLoadMoreLayout(0);
        } else {
            showListModel = cache;
            showItems = showListModel.getResult().getItems();
            // The cache is applied only on page 1, with the same steps as onShowListLoaded but
            // without the bus post or a randomPage update.
            if (pageIndex == 1) {
                itemAdapter.clearItems();
                displayItems.clear();
                allItems.clear();
                itemAdapter.setItems(showItems);
                displayItems.addAll(showItems);
                allItems.addAll(showItems);

                for(int i = 0; i < displayItems.size(); i++) {
                    if(displayItems.get(i).getType().equals("2")) {
                        displayItems.remove(i);
                        i--;
                    }
                }
                finishRefresh();
                if (cache.getResult().getTotalPage() == cache.getResult().getCurrentPage()){
                    loadMoreAdapter.setLoadMoreLayout(0);
                } else if(cache.getResult().getTotalPage() < cache.getResult().getCurrentPage()) {
                    pageIndex = 0;
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Page 1 is requested with no exclusion ids; pageIndex is reset to 1 so the answer clears
        // the lists instead of appending.
        showPresenter.loadShowList(categoryId, "1","",userToken);
        pageIndex = 1;
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_try_reload:
                // Retry asks for page 1 and posts ReloadEvent, which ShowFragment uses to ask
                // again for categories while it has only its "all" tab.
                showPresenter.loadShowList(categoryId, "1","",userToken);
                EventBusHolder.bus.post(new ReloadEvent());
                break;
            default:
        }

        ArLog.d(logTag, "current click " + rootView.getId());
    }

    @Override
    public void onItemAction(int pos, String id, String name, int action) {
        switch (action) {
            case 0:

                // Grid positions count type "2" items but displayItems doesn't, so the type "2"
                // items before pos are counted and subtracted; e.g. types [1,2,1,2,1] and pos 4
                // give skipCount 2 and detail index 2.
                int skipCount = 0;
                for(int i = 0; i < pos; i++) {
                    if (i < allItems.size() && allItems.get(i).getType().equals("2")) {

                        skipCount = skipCount + 1;
                    }
                }

                // Passes this fragment as the detail view's PageScrollListener so the pager can
                // scroll the grid and trigger next pages.
                NavigateUtils.navigateToShowDetail(getActivity(), id,pos-skipCount, displayItems,this,"");
                break;

            case 1:
                // Action 1 opens the show-active screen; any other action does nothing.
                NavigateUtils.navigateToShowActive(getActivity(), id,"");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // pageIndex returns to 1 on both detach and attach, so a reattached fragment starts from
        // the first page.
        pageIndex = 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageIndex = 1;
        ArLog.e("ShowCardFragment", "page"+pageIndex);
    }

    @Override
    public void onPageChanged(int pos) {
        // Keeps the grid scrolled in step with the page the detail pager reports.
        recyclerView.scrollToPosition(pos);
        // Loads the next page when the pager reaches the second-to-last item, e.g. with 20 items
        // at pos 18, unless a load is pending or the last page is in.
        if (loadEnabled && pageIndex < showListModel.getResult().getTotalPage() && pos == displayItems.size() - 2 ) {
            loadEnabled = false;
            pageIndex+=1;
            showPresenter.loadShowList(categoryId, pageIndex+"",collectShowIds(),userToken);
        }
    }

    /**
     * Builds a JSON array string of displayItems ids, e.g. ["a","b"]; returns an empty string when
     * there are no items or pageIndex is past randomPage.
     */
    private String collectShowIds() {
        String showIds = "";
        if (displayItems == null || displayItems.size() <= 0)
            return showIds;
        if(pageIndex > randomPage)
            return showIds;
        JsonArray array = new JsonArray();
        for (int i = 0; i < displayItems.size(); i++) {
            array.add(displayItems.get(i).getId());
        }
        showIds = array != null ? array.toString() : "";
        return showIds;
    }

    /**
     * Default of 10 until a server result supplies a value in onShowListLoaded.
     */
    private int randomPage = 10;

    private List<ShowListModel.ResultEntity.ItemsEntity> allItems;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArLog.e(logTag,"onDestory");
    }
}
