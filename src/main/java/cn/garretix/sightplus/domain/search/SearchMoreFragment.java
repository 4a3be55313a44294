/*
 * Shows a paged list of search results in a two-column staggered grid, for one search value and
 * search type read from the fragment arguments. Each request goes through loadData, which sets
 * loadingMore and calls the presenter; onSearchSuccess or onSearchFailed clears the flag again. A
 * successful response appends its page to searchResults and, for type 2, mirrors it into
 * showItems, which is posted on the event bus and handed to the detail pager. The next page is
 * requested when the grid settles on its last item after a full page, or when the detail pager
 * reaches the second-to-last show. Pull-to-refresh and the failure layout's reload view both
 * restart at page 1.
 */
package cn.garretix.sightplus.domain.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.widget.StatusSwitchLayout;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.EventBusHolder;
import unnamed.FooterWrapperAdapter;
import unnamed.SearchContract;
import unnamed.SearchMoreAdapter;
import unnamed.SearchMorePresenter;
import unnamed.ShowListEvent;
import unnamed.SpaceItemDecoration;

public class SearchMoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
        , ShowDetailFragment.PageScrollListener, SearchContract.Callback, SearchMoreAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SearchMoreAdapter searchAdapter;
    private FooterWrapperAdapter<Object> wrapAdapter;
    /**
     * Holds every loaded page in arrival order; it is cleared only when a page-1 response arrives,
     * so old results stay visible while a refresh is running.
     */
    private ArrayList<SearchResultBean.SearchBean> searchResults = new ArrayList<>();
    /**
     * Filled only for searchType 2, with one converted entity per search result in the same order,
     * so an adapter position from onItemClick picks the matching show in the detail pager.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> showItems = new ArrayList<>();
    private SearchMorePresenter searchPresenter = new SearchMorePresenter(this);

    /**
     * Largest adapter position visible in any span, updated on every scroll event and compared
     * with the last adapter position when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Allocated on the first scroll, with one slot per span (two here), and reused after that.
     */
    private int[] lastPositions;
    /**
     * The page number the server last reported as currentPage, not the one last asked for; the
     * next page is always requested as page + 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set while a request is on its way; no next page is asked for until it is back.
     */
    public boolean loadingMore = false;
    private String searchValue;
    /**
     * 搜索的类型，ar or show?
     */
    private int searchType;
    private StatusSwitchLayout statusLayout;
    private Activity activity;
    /**
     * Items of the most recent response; only when its size equals pageSize may the scroll
     * listener ask for another page.
     */
    private ArrayList<SearchResultBean.SearchBean> pageItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_search, container, false);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseHelper().setTitle(getString(R.string.see_total_search));
        Bundle args = getArguments();
        // Without arguments no view is bound and no request is sent.
        if (args != null) {
            searchValue = args.getString("search_value");
            searchType = args.getInt("search_type");

            recyclerView = (RecyclerView) view.findViewById(R.id.fragment_more_search);
            recyclerView.setHasFixedSize(true);
            // turn off the item animations
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setMoveDuration(0);

            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));

            // 设置Adapter
            searchAdapter = new SearchMoreAdapter(activity, searchResults, searchValue,searchType);
            searchAdapter.setItemClickListener(this);
            // The wrapper owns the footer, so the footer calls and all change notifications go to
            // wrapAdapter rather than searchAdapter.
            wrapAdapter = new FooterWrapperAdapter<>(activity, searchAdapter);

            recyclerView.addItemDecoration(new SpaceItemDecoration(3));
            recyclerView.setAdapter(wrapAdapter);

            wrapAdapter.resetFooter();
            recyclerView.addOnScrollListener(scrollListener);

            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_fresh);
            swipeRefresh.setColorSchemeResources(R.color.FF6039);
            swipeRefresh.setDistanceToTriggerSync(200);
            swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
            swipeRefresh.setOnRefreshListener(this);
            statusLayout = (StatusSwitchLayout) view.findViewById(R.id.status_layout);
            statusLayout.setContentView(recyclerView);
            statusLayout.getvFailureReload().setOnClickListener(this);
            // The request below is still sent, and showRequestLayout then takes over the view; a
            // failure callback brings the failure layout back.
            if (!NetWorkUtils.isNetWorkConn(activity)) {
                statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
            }
            loadData(page);
            statusLayout.showRequestLayout();
        }
    }

    /**
     * Page 1 resets the footer at once; searchResults and showItems are cleared together only when
     * its response arrives.
     */
    private void loadData(int page) {
        // Resetting at once clears a "no more" footer left from the previous list before the new
        // results arrive.
        if (page == 1) {
            wrapAdapter.resetFooter();
        }
        // Set before the request so that scroll or pager events during the request cannot send a
        // second one.
        loadingMore = true;
        // The application's current language goes with each request.
        String lang = (((SightPlusApplication) activity.getApplication()).getLanguage());
        searchPresenter.search(searchValue, lang, page, pageSize,searchType);
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
            if (lastPositions == null) {
                lastPositions = new int[layoutManager.getSpanCount()];
            }

            layoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItem = findMaxPosition(lastPositions);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleChildCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int lastPos = totalItemCount - 1;
            // a full page came back and the list rests on its last item: load the next page
            if (!loadingMore && pageItems != null &&pageItems.size() == pageSize && visibleChildCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem == lastPos) {
                // page holds the server's current page, so after page 2 has arrived this asks for
                // page 3.
                loadData(page + 1);
            }
        }
    };

    /**
     * Returns the largest of the per-span last positions, since the two columns of a staggered
     * grid end at different items; for example {8, 9} gives 9. The array must hold at least one
     * entry.
     */
    private int findMaxPosition(int[] lastPositions) {
        int position = lastPositions[0];
        for (int pos : lastPositions) {
            if (pos > position) {
                position = pos;
            }
        }
        return position;
    }


    @Override
    public void onRefresh() {
        // Old items stay in place until the page-1 response clears them.
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        // The only view registered with this listener is the failure layout's reload view.
        loadData(1);
    }

    @Override
    public void onItemClick(SearchResultBean.SearchBean bean, int position) {
        // Only show results (type 2) open the detail pager; item clicks for other types do
        // nothing. showItems follows searchResults in order, so position selects the same item.
        if(2==searchType) {
            // Passing this fragment as the page listener makes the detail pager call onPageChanged
            // as the user swipes.
            NavigateUtils.navigateToShowDetail(getActivity(), "", position, showItems, SearchMoreFragment.this,"type_from_search_inner_more");
        }
    }

    @Override
    public void onUserClick(SearchResultBean.SearchBean bean, int position) {
        // A userId of "0" means the user has no profile, so a toast is shown instead of opening a
        // page.
        if ("0".equals(bean.userId)) {
            baseHelper().showToast(getString(R.string.he_has_no_profile));
        } else {
            NavigateUtils.navigateToOtherPersonMain(activity,""+bean.userId,bean.userName,"",bean.bigAvatar);
        }
    }

    @Override
    public void onRequestStart(BaseModel model) {

    }

    @Override
    public void onRequestCancel(BaseModel model) {

    }

    @Override
    public void onSearchSuccess(BaseModel model) {
        // Cleared first so that further loads stay possible even when the response holds no list.
        loadingMore = false;
        statusLayout.showContentLayout();
        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
        if(model!=null){
            // The cast relies on the presenter delivering a SearchResultBean on success.
            SearchResultBean result = (SearchResultBean) model;
            HashMap<String, SearchResultBean.SearchOutBean> data = result.result;
            SearchResultBean.SearchOutBean listResult = null;
            // Any other searchType leaves listResult null, so nothing beyond the content layout
            // changes.
            if (1 == searchType) {
                listResult = data.get("arList");
            } else if (2 == searchType) {
                listResult = data.get("showList");
            }
            if(listResult!=null){
                // The server's currentPage replaces the local counter, so the next request
                // continues from the page actually returned.
                page = listResult.currentPage;
                pageItems = listResult.items;
                if (page == 1){
                    searchResults.clear();
                    showItems.clear();
                    searchAdapter.clearData();
                    wrapAdapter.notifyDataSetChanged();

                    // isAdded guards getString, which needs an attached fragment.
                    if((pageItems==null||pageItems.size()==0)&&isAdded()){
                        statusLayout.showNoDataLayout(getString(R.string.search_none),R.drawable.empty_search);
                    }
                }

                if(pageItems!=null&&pageItems.size()>0){
                    searchResults.addAll(pageItems);
                     wrapAdapter.notifyDataSetChanged();
                    // A short page is the last one: 4 items against a pageSize of 10 shows the
                    // no-more footer. If the last page is exactly full, the next request returns
                    // nothing; that empty page leaves pageItems.size() unequal to pageSize, so the
                    // scroll listener stops asking.
                    if (pageItems.size() != pageSize) {
                        wrapAdapter.showNoMore();
                    }
                    if (2 == searchType) {

                        // Copies each result into the show list entity that the detail pager
                        // reads; the result's avatar is stored as the big avatar.
                        List<ShowListModel.ResultEntity.ItemsEntity> tempList = new ArrayList<>();
                        for (int i = 0; i < pageItems.size(); i++) {
                            SearchResultBean.SearchBean searchBean = pageItems.get(i);
                            ShowListModel.ResultEntity.ItemsEntity itemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
                            itemsEntity.setNickName(searchBean.nickName);
                            itemsEntity.setBigAvatar(searchBean.avatar);
                            itemsEntity.setVideo(searchBean.video);
                            itemsEntity.setPhoto(searchBean.photo);
                            itemsEntity.setVideoHeight(searchBean.videoHeight);
                            itemsEntity.setVideoWidth(searchBean.videoWidth);
                            itemsEntity.setActivityId(searchBean.activityId);
                            itemsEntity.setId(searchBean.id);
                            itemsEntity.setCode(searchBean.code);
                            itemsEntity.setUserId(searchBean.userId);
                            itemsEntity.setModelType(searchBean.modelType);
                            itemsEntity.setShareUrl(searchBean.shareUrl);
                            tempList.add(itemsEntity);
                        }
                        showItems.addAll(tempList);
                        // The whole accumulated list is posted, not only this page, so subscribers
                        // always get every loaded show.
                        EventBusHolder.bus.post(new ShowListEvent(showItems));
                    }
                }
            }
        }
    }

    @Override
    public void onSearchFailed(BaseModel model) {
        loadingMore = false;
        swipeRefresh.setRefreshing(false);
        // getString needs an attached fragment, so a late failure on a detached fragment only
        // stops the spinner.
        if (isAdded()){
             statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
    }


    @Override
    public void onPageChanged(int position) {
        // Keeps the grid on the same item that the detail pager is showing.
        recyclerView.scrollToPosition(position);
        // With 20 shows loaded, reaching position 18 asks for the next page so the pager has more
        // items before the end; loadingMore stops repeated requests while one is running.
        if(!loadingMore && position == showItems.size() - 2){
            loadData(page + 1);
        }
    }



}
