/*
 * Shows one tab of an activity's entries in a two-column staggered grid, fetched page by page
 * through ActivePresenter.loadActives with the activity id, list type and page number passed as
 * strings. onCreate parses the arguments set by newInstance, initView builds the views and the
 * adapter chain and sends the first request, and onActiveLoaded adds each page to the adapter and
 * mirrors it into showItems. showItems is posted on the event bus and handed to the detail pager.
 * More pages are requested when the grid's last item touches the bottom edge or when the detail
 * pager reaches the second-to-last entry; refresh and the reload text restart at page 1. For list
 * type "1", item clicks go to the hosting ShowActiveFragment's media player instead of the detail
 * pager.
 */
package cn.garretix.sightplus.domain.showactive;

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
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveContract;
import unnamed.ActivePresenter;
import unnamed.ActiveShowAdapter;
import unnamed.EventBusHolder;
import unnamed.AdapterWrapper;
import unnamed.EmptyViewAdapter;
import unnamed.LoadMoreAdapter;
import unnamed.ShowListEvent;

public class SAShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
        , ShowDetailFragment.PageScrollListener, ActiveContract.Callback,ActiveShowAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private EmptyViewAdapter emptyAdapter;
    private AdapterWrapper contentAdapter;

    private LoadMoreAdapter loadMoreAdapter;
    private ActiveShowAdapter showAdapter;
    /**
     * Used as the log tag in onClick.
     */
    private final String simpleName = this.getClass().getSimpleName();

    private String firstParam;
    private String secondParam;
    private ActivePresenter activePresenter = new ActivePresenter(this);
    /**
     * Returned from the layout manager override in initLayoutManager. It is cleared by onRefresh
     * and set again in finishRefresh or by an empty page.
     */
    private boolean scrollEnabled = true;
    private RelativeLayout failedPage;
    private TextView tryReload;
    /**
     * Only the most recent page; each response replaces it.
     */
    private List<ActiveResponse.ResultEntity.ItemsEntity> activeItems;
    /**
     * Collects converted entries across all pages in arrival order; it is cleared when a page-1
     * response arrives.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> showItems = new ArrayList<>();
    /**
     * The list type from "param2"; the value "1" switches item clicks to media playback.
     */
    private String type;
    /**
     * Stays 0 when "param1" is absent or is not a number, because Integer.parseInt throws
     * NumberFormatException on both.
     */
    private int activityId;
    /**
     * Advanced before each next-page request is sent, not when its response arrives.
     */
    private int page = 1;

    public SAShowFragment() {

    }

    /**
     * Creates the fragment for an activity id and a list type.
     *
     * @param activityId the activity id
     * @param listType the list type
     * @return a new SAShowFragment
     */
    public static SAShowFragment newInstance(String activityId, String listType) {
        SAShowFragment fragment = new SAShowFragment();
        Bundle args = new Bundle();
        // These keys are read back in onCreate.
        args.putString("param1", activityId);
        args.putString("param2", listType);
        fragment.setArguments(args);
        ArLog.e("TAG", " showactivefragment newInstance");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
            // On a parse failure the trace is printed and requests go out with activity id "0".
            try {
                activityId = Integer.parseInt(firstParam);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            type = secondParam;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_active_show_item, container, false);

        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        failedPage = (RelativeLayout) rootView.findViewById(R.id.found_failed_page);
        failedPage.setVisibility(View.GONE);
        tryReload = (TextView) rootView.findViewById(R.id.found_try_reload);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_show);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_active);
        swipeRefresh.setColorSchemeResources(R.color.FF6039);
        activePresenter.loadActives(activityId+"", type, page + "");
        tryReload.setOnClickListener(this);
        initLayoutManager();

        resetItemAnimator();

        activeItems = new ArrayList<>();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见Item
                View lastVisibleItemView = recyclerView.getLayoutManager().getChildAt(
                        recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastVisibleItemView == null) {
                    return; // an empty list has no last child
                }
                int lastItemBottom = lastVisibleItemView.getBottom();
                //获取RecyclerView到底部的距离
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPos = recyclerView.getLayoutManager().getPosition(lastVisibleItemView);
                // Both conditions must hold: the last child's bottom sits exactly at the padded
                // bottom edge, and it is the last adapter item. Each scroll event that meets them
                // advances page and sends a request.
                if (lastItemBottom == recyclerBottom
                        && lastPos == (recyclerView.getLayoutManager().getItemCount()) - 1) {
                    page++;
                    activePresenter.loadActives(activityId + "",
                            type, page + "");
                }

            }
        });
        showAdapter = new ActiveShowAdapter(getActivity());
        showAdapter.setItemClickListener(this);
        // showAdapter -> contentAdapter -> loadMoreAdapter -> emptyAdapter
        contentAdapter = new AdapterWrapper<>(showAdapter);
        loadMoreAdapter = new LoadMoreAdapter<>(contentAdapter);
        // A layout id of 0 is used here and on the last page to show no load-more layout; a
        // non-empty page switches it to default_loading.
        loadMoreAdapter.setLoadMoreLayout(0);
        emptyAdapter = new EmptyViewAdapter<>(loadMoreAdapter);
        emptyAdapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(emptyAdapter);
        swipeRefresh.setOnRefreshListener(this);
    }

    public void resetItemAnimator() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void initLayoutManager() {
        // The override reads scrollEnabled on every query, so changing the field locks or unlocks
        // scrolling without replacing the layout manager.
        WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled
                        ;
            }
        };
        //设置RecyclerView 布局管理
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_try_reload:
                // Restarts from page 1 only once initView has created the adapter.
                if (showAdapter != null) {
                    page = 1;
                    activePresenter.loadActives(activityId + "", type, "1");
                }
                break;
            default:
                break;
        }
        // Logs the root view's id, whichever view was clicked.
        ArLog.d(simpleName, "current click " + rootView.getId());
    }

    /**
     * Called after a non-empty page: stops the spinner, sets the empty adapter's state to 0, hides
     * the failure page and lets the grid scroll again.
     */
    public void finishRefresh() {
        swipeRefresh.setRefreshing(false);
        emptyAdapter.setEmptyState(0);
        failedPage.setVisibility(View.GONE);
        scrollEnabled = true;
    }

    @Override
    public void onActiveLoaded(ActiveResponse activeRes) {
        activeItems = activeRes.getResult().getItems();
        if(activeItems.size()==0){
            // nothing (more) to add: only the spinner stops and scrolling comes back
            swipeRefresh.setRefreshing(false);
            scrollEnabled = true;
            return;
        }
        // The loading layout is shown while more pages may follow; it is removed again below when
        // this page is the last.
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
        // A page-1 response replaces both the adapter data and the mirrored show list.
        if (page == 1) {
            showAdapter.clearData();
            showItems.clear();
        }
        showAdapter.setData(activeItems);
        convertToShowItems(activeItems);
        finishRefresh();
        // Equal total and current pages mean this was the last page, for example 3 of 3, so the
        // loading layout goes away.
        if (activeRes.getResult().getTotalPage() == activeRes.getResult().getCurrentPage()) {
            loadMoreAdapter.setLoadMoreLayout(0);
        }

    }

    @Override
    public void onRefresh() {
        activePresenter.loadActives(activityId+"", type, "1");
        page = 1;
        // Scrolling stays locked until a response arrives and sets scrollEnabled again.
        scrollEnabled = false;
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
    }

    /**
     * Converts each active entry into the show list entity used by the detail pager. A new entity
     * is created after each add, so no two list slots share one object. The whole accumulated list
     * is then posted on the event bus.
     */
    private void convertToShowItems(List<ActiveResponse.ResultEntity.ItemsEntity> tempActiveItems) {
        ShowListModel.ResultEntity.ItemsEntity itemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
        for (int i = 0; i < tempActiveItems.size(); i++) {
            itemsEntity.setNickName(tempActiveItems.get(i).getNickName());
            itemsEntity.setAvatar(tempActiveItems.get(i).getAvatar());
            itemsEntity.setVideo(tempActiveItems.get(i).getVideo());
            itemsEntity.setPhoto(tempActiveItems.get(i).getPhoto());
            itemsEntity.setVideoWidth(tempActiveItems.get(i).getVideoWidth());
            itemsEntity.setVideoHeight(tempActiveItems.get(i).getVideoHeight());
            itemsEntity.setActivityId(tempActiveItems.get(i).getActivityId());
            itemsEntity.setUserId(tempActiveItems.get(i).getUserId());
            itemsEntity.setCode(tempActiveItems.get(i).getCode());
            itemsEntity.setModelType(tempActiveItems.get(i).getModelType());
            itemsEntity.setShareUrl(tempActiveItems.get(i).getShareUrl());
            showItems.add(itemsEntity);
            itemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
        }
        EventBusHolder.bus.post(new ShowListEvent(showItems));
    }

    @Override
    public void onItemClick(int adapterPosition, String prevScene) {
        // For type "1" the click's prevScene string is passed to the host as the video path to
        // play.
        if (type != null && type.equals("1")) {
            ArLog.e("TAG SAShowFragment", "mType" + type);
            // The host is found by the tag "show_active" and is used only while it is visible.
            ShowActiveFragment showActiveFragment = (ShowActiveFragment)getFragmentManager().findFragmentByTag("show_active");
            if(showActiveFragment!=null&&showActiveFragment.isVisible()){
                showActiveFragment.openMediaPlay(prevScene);
            }

        } else {
            // adapterPosition indexes showItems, which holds the entries in the order the pages
            // arrived.
            NavigateUtils.navigateToShowDetail(getActivity(), "", adapterPosition, showItems, this,"");
        }
    }

    @Override
    public void onPageChanged(int position) {
        recyclerView.scrollToPosition(position);
        // With 10 entries loaded, reaching position 8 advances page and requests the next one.
        if (position == showItems.size() - 2) {
            page++;
            activePresenter.loadActives(activityId + "", type, page + "");
        }
    }
}
