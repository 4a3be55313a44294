/*
 * Shows the hot-activity list as a two-column staggered grid with swipe refresh, paging and
 * banners. The list adapter is wrapped by a data wrapper, a load-more footer and an empty-view
 * adapter, and only the outermost one goes to the RecyclerView. initView asks the presenter for
 * page 1 and then fills the grid from a cached copy of the list, if one was saved. Scrolling to
 * the end asks for the next page. onPlayListLoaded and onPlayListFailed return through the
 * contract callback and update pageNumber, totalPage and canScroll, which together keep one page
 * request in flight at a time. Banner taps open detail, activity or web screens depending on the
 * banner type.
 */
package cn.garretix.sightplus.domain.found;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterWrapper;
import unnamed.NetRequestHelper;
import unnamed.EmptyViewAdapter;
import unnamed.LoadMoreAdapter;
import unnamed.PlayListAdapter;
import unnamed.PlayListContract;
import unnamed.PlayListPresenter;
import unnamed.SpaceItemDecoration;

/**
 * 热门活动展示fragment
 */
public class PlayFragment extends BaseFragment 
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShowDetailFragment.PageScrollListener,
        PlayListContract.Callback, PlayListAdapter.OnPlayItemClickListener {

    public String logTag = this.getClass().getSimpleName();
    
    private String firstParam;
    private String secondParam;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout failedPage;

    private PlayListAdapter playAdapter;
    /**
     * Created with the fragment, so requests can start in initView; results come back through this
     * class's PlayListContract.Callback methods.
     */
    private PlayListPresenter playLoader = new PlayListPresenter(this);

    /**
     * These point into the load-more footer view. onPlayListLoaded switches them to the no-more
     * state on the last page, and onRefresh restores them.
     */
    private TextView loadingText;
    private ProgressBar loadingProgressBar;
    private TextView reloadText;

    private EmptyViewAdapter wrapperAdapter;
    private AdapterWrapper dataAdapter;
    private LoadMoreAdapter loadingAdapter;
    

    /**
     * The layout manager's canScrollVertically override returns this value. It is cleared while a
     * next page loads; finishRefresh and onPlayListFailed set it back to true.
     */
    private boolean canScroll = true;
    /**
     * One-based number of the page last asked for; onPlayListLoaded uses it to decide whether to
     * clear the data first.
     */
    private int pageNumber = 1;
    /**
     * The page count of the last list that came in; no page past it is asked for.
     */
    private int totalPage;
    SpaceItemDecoration spaceDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_play, container, false);
        
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_play);
        failedPage = (RelativeLayout) view.findViewById(R.id.found_failed_page);
        reloadText = (TextView) view.findViewById(R.id.found_try_reload);
        failedPage.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_play);

        playAdapter = new PlayListAdapter(getActivity());
        // 设置RecyclerView
        initRecyclerView();

        // Order matters here: the footer adapter wraps the data adapter, the empty-view adapter
        // wraps both, and only the outermost is set on the RecyclerView.
        dataAdapter = new AdapterWrapper<>(playAdapter);
        loadingAdapter = new LoadMoreAdapter<>(dataAdapter);
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.default_loading, (ViewGroup) rootView, false);
        loadingAdapter.setLoadMoreView(loadingView);
        loadingProgressBar = (ProgressBar)loadingView.findViewById(R.id.loading_progressbar);
        loadingText = (TextView)loadingView.findViewById(R.id.loading_text);

        wrapperAdapter = new EmptyViewAdapter<>(loadingAdapter);
        wrapperAdapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(wrapperAdapter);

        // The network request for page 1 starts before the cache is read at the end of initView,
        // so the cached list can show while that request is pending.
        playLoader.loadPlayList(""+pageNumber);

        swipeRefreshLayout.setColorSchemeResources(R.color.FF6039);
        // The user must pull 200 pixels before a refresh triggers.
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(this);

        // 点击广告
        playAdapter.setOnPlayItemClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is requested when the last child's bottom sits exactly on the
                // list's bottom inside the padding and its position is the last one. pageNumber is
                // raised first so onPlayListLoaded treats the result as that page.
                // onPlayListFailed steps it back. Not while a page is on its way, nor past the last page.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return; // an empty list has no last child
                }
                int lastChildBottom = lastChild.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                if (canScroll && pageNumber < totalPage
                        && lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    canScroll = false;
                    pageNumber ++;
                    playLoader.loadPlayList(pageNumber+"");
                }
            }
        });

        reloadText.setOnClickListener(this);
        // Reads the cache synchronously; when there is no cache, the failure page is shown.
        loadCachedPlayList();

    }

    private void initRecyclerView() {
        // Items get a margin_10 gap. The decoration's header count is set once page 1 arrives,
        // from either the cache or the network.
        int spaceSize = getResources().getDimensionPixelSize(R.dimen.margin_10);
        spaceDecoration = new SpaceItemDecoration(spaceSize);//specify the space(margin) of page element
        recyclerView.addItemDecoration(spaceDecoration);
        // Two vertical columns; canScrollVertically is overridden to return canScroll, so the grid
        // is locked while a page loads.
        WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Called after every successful load, whether from the network or the cache. It stops the
     * spinner, refreshes the first adapter item, hides the failure page and lets the grid scroll
     * again so the next page can be requested.
     */
    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        wrapperAdapter.notifyItemChanged(0);
        failedPage.setVisibility(View.GONE);
        canScroll = true;
    }
    
    @Override
    public void onPlayListLoaded(final PlayModel playModel) {
        ArLog.e(logTag,"response"+ playModel.toString());

        // Only page 1 resets the data and the header count; later pages are appended by setData
        // with their page number. The header count is one plus the sizes of type1 and type3, where
        // a missing list counts as zero. For example, three type1 items and no type3 list give 4.
        if (pageNumber == 1) {
            playAdapter.clearData();
            // 设置分割线
            spaceDecoration.setHeaderCount(
                    1
                            + (playModel.getResult().getType1() != null ? playModel.getResult().getType1().size() : 0)
                            + (playModel.getResult().getType3() != null ? playModel.getResult().getType3().size() : 0));
        }
        playAdapter.setData(playModel.getResult(), pageNumber);
        // totalPage is taken from every response, so the scroll listener always compares against
        // the latest count.
        totalPage = playModel.getResult().getTotalPage();
        finishRefresh();
        // Puts the loading footer back; the block below then turns it into the no-more state when
        // the current page equals the total, for example page 3 of 3.
        loadingAdapter.setLoadMoreLayout(R.layout.default_loading);

        if(playModel.getResult().getTotalPage() == playModel.getResult().getCurrentPage()){
            loadingProgressBar.setVisibility(View.GONE);
            loadingText.setText(getString(R.string.no_more_up));
        }
    }

    /**
     * Reads the list cached for the list URL; read and class errors are printed and treated as no
     * cache.
     */
    private void loadCachedPlayList() {
        PlayModel cachePlayModel = null;
        try {
            cachePlayModel = (PlayModel) CacheProviders.deSerialization(NetRequestHelper.getCacheFile(getActivity(),
                    "http://mobile-api.example/ar/get-ar-list"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cachePlayModel == null) {
            failedPage.setVisibility(View.VISIBLE);
            loadingAdapter.setLoadMoreLayout(0);
        } else if (pageNumber == 1) {
            playAdapter.clearData();
            playAdapter.setData(cachePlayModel.getResult(), pageNumber);
            finishRefresh();
            spaceDecoration.setHeaderCount(
                    1
                            + (cachePlayModel.getResult().getType1() != null ? cachePlayModel.getResult().getType1().size() : 0)
                            + (cachePlayModel.getResult().getType3() != null ? cachePlayModel.getResult().getType3().size() : 0));
            // If the cached page is the last one, the footer layout is set to 0. A current page
            // beyond the total resets pageNumber to 0, so the next scroll request raises it to 1.
            if(cachePlayModel.getResult().getTotalPage() == cachePlayModel.getResult().getCurrentPage()){
                loadingAdapter.setLoadMoreLayout(0);
            } else if (cachePlayModel.getResult().getTotalPage() < cachePlayModel.getResult().getCurrentPage()) {
                this.pageNumber = 0;
            }
        }
    }

    @Override
    public void onPlayListFailed() {
        // Steps back the page raised by the scroll listener, but pageNumber never drops below 1.
        // canScroll is restored so the user can scroll and retry.
        if (pageNumber > 1) {
            pageNumber--;
        }
        canScroll = true;
        swipeRefreshLayout.setRefreshing(false);
        // The toast appears only when the fragment is attached and the device has no network
        // connection; other failures are silent.
        if (getActivity() != null && !NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.found_net_wrong);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null until initView has run, so start and stop are forwarded only once it
        // exists.
        if (playAdapter != null) {
            playAdapter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playAdapter != null) {
            playAdapter.stop();
        }
    }
    @Override
    public void onRefresh() {
        // Requests page 1 and resets pageNumber. The footer goes from the no-more state back to
        // the loading spinner and text.
        playLoader.loadPlayList("1");
        pageNumber = 1;
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.is_loading));
        loadingAdapter.setLoadMoreLayout(R.layout.default_loading);

    }

    // Click Item item
    @Override
    public void onItemClick(int itemType, int position, String moduleType) {
        // Item types 0 and 1 do nothing here; any other type is only logged with its position.
        switch (itemType) {
            case 0:
            case 1:
                break;
            default:
                ArLog.d(logTag,"click error"+position);
                break;
        }

    }

    @Override
    public void onBannerClick(PlayModel.ResultEntity.Type0Entity entity) {
        // Every branch reads the extra, so a banner without one is ignored.
        if (entity == null || entity.getExtra() == null) {
            return;
        }
        PlayModel.ResultEntity.Type0Entity.ExtraEntity extra = entity.getExtra();
        // Banner type "1" opens the show detail with a one-item list copied from the extra, and
        // "2" does nothing. "3" opens an activity by the extra's id and "4" opens a web view at
        // the extra's URL; other values are logged.
        switch (entity.getBannerType()) {
            case "1":
                // 跳转到详情界面
                List<ShowListModel.ResultEntity.ItemsEntity> itemsEntities = new ArrayList<>();
                // Only these fields are copied, and the detail screen receives a one-item list
                // opened at position 0.
                ShowListModel.ResultEntity.ItemsEntity itemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
                itemsEntity.setNickName(extra.getNickName());
                itemsEntity.setAvatar(extra.getAvatar());
                itemsEntity.setVideo(extra.getVideo());
                itemsEntity.setPhoto(extra.getPhoto());
                itemsEntity.setVideoWidth(extra.getVideoWidth());
                itemsEntity.setVideoHeight(extra.getVideoHeight());
                itemsEntity.setActivityId(extra.getActivityId());
                itemsEntity.setUserId(extra.getUserId());
                itemsEntity.setCode(extra.getCode());
                itemsEntity.setModelType(extra.getModelType());
                itemsEntity.setShareUrl(extra.getShareUrl());

                itemsEntities.add(itemsEntity);
                NavigateUtils.navigateToShowDetail(getActivity(), "", 0, itemsEntities, this, "");
                break;
            case "2":
               
                break;
            case "3":
                NavigateUtils.navigateToShowActive(getActivity(), extra.getId(), "");
                break;
            case "4":
                NavigateUtils.navigateToWebViewActivity(getActivity(), extra.getUrl());
                break;
            default:
                ArLog.d(logTag,"onBannerClick error");
                break;
        }
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the reload text on the failure page is registered; tapping it asks for page 1
            // again.
            case R.id.found_try_reload:
                playLoader.loadPlayList("1");
                break;
        }
    }

}
