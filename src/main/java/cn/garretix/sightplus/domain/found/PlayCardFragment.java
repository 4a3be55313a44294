package cn.garretix.sightplus.domain.found;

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
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterWrapper;
import unnamed.ArCardAdapter;
import unnamed.ArCardPresenter;
import unnamed.ArListContract;
import unnamed.ArListRefreshEvent;
import unnamed.EmptyViewAdapter;
import unnamed.EventBusHolder;
import unnamed.LoadMoreAdapter;
import unnamed.NetRequestHelper;

/**
 * Use the {@link PlayCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlayCardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ArListContract.ArListView, ArCardAdapter.OnArItemClickListener {

    private final String tag = this.getClass().getSimpleName();

    private int categoryId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private RelativeLayout failedPage;
    private TextView reloadView;

    private ArCardAdapter arCardAdapter;
    private AdapterWrapper wrapperAdapter;
    private EmptyViewAdapter emptyAdapter;
    private LoadMoreAdapter loadingAdapter;
    private List<GetAr.ResultEntity.ItemsEntity> items;
    private String param1;
    private String param2;
    private ArCardPresenter arCardPresenter = new ArCardPresenter(this);

    private boolean canScroll = true;

    /**
     * The arguments go into a Bundle so that a fragment recreated through the empty constructor
     * gets them back. categoryId must be a decimal integer string, because onCreate parses it
     * back into the categoryId field.
     */
    public static PlayCardFragment newInstance(String categoryId, String param2) {
        PlayCardFragment fragment = new PlayCardFragment();
        Bundle args = new Bundle();
        args.putString("param1", categoryId);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId stays 0. With arguments, Integer.parseInt throws
        // NumberFormatException if param1 is null or not numeric.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            //TODO fast but dangerous.
            categoryId = Integer.parseInt(param1);
        }
    }

    /**
     * Next page to request, starting at 1. onRefresh resets it to 1. A response whose current page
     * exceeds its total sets it to 0; a failed next page steps it back.
     */
    private int pageNum = 1;
    /**
     * The page count of the last list that came in; no page past it is asked for.
     */
    private int totalPage;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_try_reload:
                // Retry always requests page 1 and posts ArListRefreshEvent. The log line below
                // runs for every click, not only this case.
                arCardPresenter.loadCards("" + categoryId, "" + 1);
                EventBusHolder.bus.post(new ArListRefreshEvent());
                break;
            default:
                break;
        }
        ArLog.d(tag, "current click " + v.getId());
    }

    @Override
    public void onArItemClick(String itemId, String albumName) {
        NavigateUtils.navigateToFoundDetail(getActivity(), itemId, albumName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_found_item, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fd_card_listView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.res_swipe_refresh);

        failedPage = (RelativeLayout) rootView.findViewById(R.id.found_failed_page);
        failedPage.setVisibility(View.GONE);
        reloadView = (TextView) rootView.findViewById(R.id.found_try_reload);

        items = new ArrayList<>();
        arCardAdapter = new ArCardAdapter(getActivity());
        arCardPresenter.loadCards("" + categoryId, "" + pageNum);
        // Wrapping order is arCardAdapter, then wrapper, then loading, then empty. The RecyclerView
        // gets the outermost wrapper, and items go into arCardAdapter.
        wrapperAdapter = new AdapterWrapper<>(arCardAdapter);
        loadingAdapter = new LoadMoreAdapter<>(wrapperAdapter);
        loadingAdapter.setLoadMoreLayout(R.layout.default_loading);
        emptyAdapter = new EmptyViewAdapter<>(loadingAdapter);
        emptyAdapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(emptyAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only when lastItemBottom equals recyclerBottom exactly and lastPosition is the
                // final index is the next page requested. For example, a list bottom of 1200 with 40
                // bottom padding needs the view bottom at 1160. Not while a page is on its way
                // (canScroll is then false), nor past the last page.
                View lastVisibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastVisibleView == null) {
                    return; // an empty list has no last child
                }
                int lastItemBottom = lastVisibleView.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastVisibleView);
                if (canScroll && pageNum < totalPage && lastItemBottom == recyclerBottom) {
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        canScroll = false;
                        pageNum++;
                        arCardPresenter.loadCards("" + categoryId, "" + pageNum);
                    }
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.FF6039);
        swipeRefreshLayout.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        reloadView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        arCardAdapter.setOnArItemClickListener(this);
        disableItemAnimations();
        setupLayoutManager();
        return rootView;
    }

    /**
     * Needs recyclerView, so it is only valid after onCreateView has assigned it.
     */
    public void disableItemAnimations() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void setupLayoutManager() {
        // Single-column vertical grid. canScrollVertically returns canScroll, which onRefresh and
        // a next-page request clear and finishLoading or loadFromCache set again.
        WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {

            // scrolling stays blocked while a refresh is running
            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }

        };
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onRefresh() {
        // Page 1 is requested and pageNum reset. The loading view is restored because reaching the
        // last page passed 0 to setLoadMoreLayout.
        arCardPresenter.loadCards("" + categoryId, "" + 1);
        pageNum = 1;
        canScroll = false;
        loadingAdapter.setLoadMoreLayout(R.layout.default_loading);
    }

    /**
     * Runs after cache or network data arrives. It stops the spinner, hides the failed page and
     * sets canScroll back to true.
     */
    public void finishLoading() {
        swipeRefreshLayout.setRefreshing(false);
        emptyAdapter.setEmptyState(0);
        failedPage.setVisibility(View.GONE);
        canScroll = true;
    }

    @Override
    public void loadFromCache() {
        // A load failed: the spinner stops, scrolling comes back and a next page is asked for
        // again. Reads the serialized GetAr cached under this category's URL. IOException and
        // ClassNotFoundException are only printed and leave getAr null, which shows the failed
        // page.
        swipeRefreshLayout.setRefreshing(false);
        canScroll = true;
        if (pageNum > 1) {
            pageNum--;
        }
        GetAr getAr = null;
        try {
            getAr = (GetAr) CacheProviders.deSerialization(NetRequestHelper.getCacheFile(getActivity(), "http://mobile-api.example/mobile/get-ar/categoryId" + categoryId));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (getAr == null) {
            failedPage.setVisibility(View.VISIBLE);
            loadingAdapter.setLoadMoreLayout(0);
        } else {
            items = getAr.getResult().getItems();
            // Cached data is applied only while pageNum is 1; on later pages it is ignored.
            if (pageNum == 1) {
                arCardAdapter.clear();
                arCardAdapter.setItems(items);
                finishLoading();
                // When current equals total, 0 goes to setLoadMoreLayout. When current exceeds total,
                // pageNum becomes 0, so the next scroll increment requests page 1 again.
                if (getAr.getResult().getTotalPage() == getAr.getResult().getCurrentPage()) {
                    loadingAdapter.setLoadMoreLayout(0);
                } else if (getAr.getResult().getTotalPage() < getAr.getResult().getCurrentPage()) {
                    pageNum = 0;
                }
            }
        }
    }

    @Override
    public void onLoadSuccess(GetAr getAr) {
        items = getAr.getResult().getItems();
        totalPage = getAr.getResult().getTotalPage();
        // Page 1 clears before setItems; later pages call setItems without clearing.
        if (pageNum == 1) {
            arCardAdapter.clear();
        }
        arCardAdapter.setItems(items);
        finishLoading();
        if (getAr.getResult().getTotalPage() == getAr.getResult().getCurrentPage()) {
            loadingAdapter.setLoadMoreLayout(0);
        } else if (getAr.getResult().getTotalPage() < getAr.getResult().getCurrentPage()) {
            pageNum = 0;
        }
    }

}
