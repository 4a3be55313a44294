/*
 * Shows the shows related to one item as a two-column staggered grid with swipe refresh, paging,
 * an empty page and a failure page. The related id, title and type come from the arguments, and
 * initView stops early when the arguments or the id are missing. The card adapter is wrapped by a
 * data wrapper, a load-more footer and an empty-view adapter. The presenter's callbacks update
 * pageNumber, totalPage and loading. Each loaded page is also converted into detail-screen items
 * kept in listItems; that list is posted on the event bus and handed to the detail screen, whose
 * page changes can request more pages through onPageChanged.
 */
package cn.garretix.sightplus.domain.found;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterWrapper;
import unnamed.EmptyViewAdapter;
import unnamed.EventBusHolder;
import unnamed.LoadMoreAdapter;
import unnamed.ShowCardAdapter;
import unnamed.ShowCardListContract;
import unnamed.ShowCardListPresenter;
import unnamed.ShowListEvent;

/**
 * 热门关联查看更多界面
 */
public class PlayMoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener ,ShowDetailFragment.PageScrollListener, ShowCardListContract.Callback,
        ShowCardAdapter.OnShowItemClickListener{
    public final String simpleClassName = this.getClass().getSimpleName();

    private String firstParam;
    private String secondParam;
    private RecyclerView recyclerView;
    private RelativeLayout failedPage;
    private LinearLayout noNetView;
    private LinearLayout emptyView;
    private TextView reloadText;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ShowCardAdapter cardAdapter;
    /**
     * Built in the constructor, so it exists before initView starts the first request.
     */
    private ShowCardListPresenter listRequester;
    private EmptyViewAdapter wrapperAdapter;
    private AdapterWrapper dataAdapter;
    private LoadMoreAdapter loadingAdapter;

    /**
     * cardItems holds only the last page received. listItems accumulates every page in detail
     * form, in the same order the cards are added to cardAdapter, so a grid position indexes into
     * it.
     */
    private List<ShowCardList.ResultEntity.ItemsEntity> cardItems;
    private List<ShowListModel.ResultEntity.ItemsEntity> listItems;

    private String relatedId;
    private String titleText;
    /**
     * List type sent with every request from this screen.
     */
    private final String showListType = "arShowList";

    private int pageNumber = 1;
    /**
     * Set while a next page is on its way; totalPage is the page count of the last list that came
     * in. No next page is asked for while loading, nor past totalPage.
     */
    private boolean loading;
    private int totalPage;
    /**
     * Static, so every instance shares it; it is set from the "type" argument and passed on when a
     * show is opened.
     */
    public static String showType;

    public PlayMoreFragment() {
        cardItems = new ArrayList<>();
        listItems = new ArrayList<>();
        listRequester = new ShowCardListPresenter(this);

    }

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
        return inflater.inflate(R.layout.activity_relate_show, null);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Reads the keys "ieId", "title" and "type"; without arguments or an id, the views are
        // never bound and no request is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            relatedId = bundle.getString("ieId");
            titleText = bundle.getString("title");
            showType = bundle.getString("type");
        }else {
            return;
        }

        if (relatedId == null) {
            return;
        }
        if (titleText != null) {
            baseHelper().setTitle(titleText);
        }

        // The loading indicator stays up until a list arrives or the request fails.
        baseHelper().showLoading();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_relate_show);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_relate_show);
        failedPage = (RelativeLayout) view.findViewById(R.id.found_failed_page);
        noNetView = (LinearLayout) view.findViewById(R.id.no_net_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        reloadText = (TextView) view.findViewById(R.id.found_try_reload);
        failedPage.setVisibility(View.GONE);

        cardAdapter = new ShowCardAdapter(getActivity());

        dataAdapter = new AdapterWrapper<>(cardAdapter);
        loadingAdapter = new LoadMoreAdapter<>(dataAdapter);
        // The footer starts at layout 0 and switches to the loading layout only once a non-empty
        // page arrives.
        loadingAdapter.setLoadMoreLayout(0);
        wrapperAdapter = new EmptyViewAdapter<>(loadingAdapter);
        wrapperAdapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(wrapperAdapter);

        // First request, for page 1; the scroll listener below asks for the later pages.
        listRequester.loadShowList(""+pageNumber, relatedId, showListType);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the same end-of-list test as the play list: the last child's bottom must
                // equal the list bottom inside the padding, and it must be the last adapter
                // position. The loading flag blocks a second request until a callback clears it.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return; // an empty list has no last child
                }
                int lastChildBottom = lastChild.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                if (!loading && pageNumber < totalPage
                        && lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    loading = true;
                    pageNumber ++;
                    listRequester.loadShowList(pageNumber + "", relatedId, showListType);
                }
            }
        });
        reloadText.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        cardAdapter.setOnShowItemClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.FF6039);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        initRecyclerView();
    }
    @Override
    public void onClick(View v) {
        // Only the reload text is registered, so any click here asks for page 1 again.
        listRequester.loadShowList("1", relatedId, showListType);
    }
    private void initRecyclerView() {
        // Two vertical columns with no scroll lock; the loading flag guards paging instead.
        WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onRefresh() {
        // Requests page 1, resets pageNumber and restores the loading footer, which the last page
        // may have set to 0.
        listRequester.loadShowList("1", relatedId, showListType);
        pageNumber = 1;
        loadingAdapter.setLoadMoreLayout(R.layout.default_loading);
    }

    
    @Override
    public void onShowListLoaded(ShowCardList showCardList) {
        // Each response replaces cardItems, while the adapter and listItems keep all pages.
        cardItems = showCardList.getResult().getItems();
        loading = false;
        // totalPage follows the latest response, so the paging checks use the newest count.
        totalPage = showCardList.getResult().getTotalPage();
        baseHelper().dismissLoading();
        // An empty first page shows the failure page with its empty view instead of the no-network
        // view, and drops the shows of an earlier load. An empty later page takes the else branch
        // and appends nothing.
        if (cardItems.size() == 0 && pageNumber == 1) {
            swipeRefreshLayout.setRefreshing(false);
            cardAdapter.clearData();
            listItems.clear();
            wrapperAdapter.setEmptyLayout(R.layout.found_no_net);
            failedPage.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            loadingAdapter.setLoadMoreLayout(R.layout.default_loading);

            if (pageNumber == 1) {
                cardAdapter.clearData();
                listItems.clear();
            }

            cardAdapter.addData(cardItems);
            appendItems(cardItems);
            finishRefresh();
            // On the last page the footer layout goes to 0. A current page beyond the total resets
            // pageNumber to 0, so the next request made by scrolling is for page 1.
            if (showCardList.getResult().getTotalPage() == showCardList.getResult().getCurrentPage()) {
                loadingAdapter.setLoadMoreLayout(0);
            } else if (showCardList.getResult().getTotalPage() < showCardList.getResult().getCurrentPage()) {
                this.pageNumber = 0;
            }
        }
    }

    @Override
    public void onShowListFailed() {
        // Undoes the page increment from a scroll or page-change request, while page 1 stays 1.
        // The footer is set to 0 on any failure.
        if (pageNumber > 1) {
            pageNumber--;
        }
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        baseHelper().dismissLoading();
        loadingAdapter.setLoadMoreLayout(0);
        // The toast shows only when the fragment is attached and there is no network.
        if (getActivity() != null && !NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.found_net_wrong);
        }
    }

    public void finishRefresh(){
        swipeRefreshLayout.setRefreshing(false);
        // After a non-empty load, clears the empty state and hides the failure page.
        wrapperAdapter.setEmptyState(0);
        failedPage.setVisibility(View.GONE);
    }


    @Override
    public void onPageChanged(int position) {
        // The grid follows the detail screen's position. A next page is requested when the detail
        // screen reaches the second-to-last item. For example, with 20 items in listItems,
        // position 18 asks for pageNumber + 1 if no request is pending and pages remain.
        recyclerView.scrollToPosition(position);
        // Calculate if the current position need request more data
        if (!loading && pageNumber < totalPage && position == listItems.size() - 2) {
            loading = true;
            pageNumber = pageNumber + 1;
            listRequester.loadShowList(""+pageNumber, relatedId, showListType);
        }
    }

    @Override
    public void onShowItemClick(int position) {
        if (getActivity() != null) {
            // Passes the full accumulated listItems, the clicked position and this fragment as the
            // page scroll listener, so the detail screen can page through every loaded show.
            NavigateUtils.navigateToShowDetail(getActivity(), "", position, listItems, this, showType);
        }

    }

    /**
     * Converts card items to the detail screen's item type, appends them to listItems and posts
     * the whole list in a ShowListEvent. Null input changes nothing.
     */
    public void appendItems(List<ShowCardList.ResultEntity.ItemsEntity> showCardItems) {
        if (showCardItems != null) {
            ShowListModel.ResultEntity.ItemsEntity item;
            // Only the nickname, avatar, media, size, activity, user and code fields are copied
            // into each detail item.
            List<ShowListModel.ResultEntity.ItemsEntity> list = new ArrayList<>();
            ShowCardList.ResultEntity.ItemsEntity cardItem;
            for (int i = 0; i < showCardItems.size(); i++) {
                cardItem = showCardItems.get(i);
                item = new ShowListModel.ResultEntity.ItemsEntity();
                item.setNickName(cardItem.getNickName());
                item.setAvatar(cardItem.getAvatar());
                item.setVideo(cardItem.getVideo());
                item.setPhoto(cardItem.getPhoto());
                item.setVideoHeight(cardItem.getVideoHeight());
                item.setVideoWidth(cardItem.getVideoWidth());
                item.setActivityId(cardItem.getActivityId());
                item.setUserId(cardItem.getUserId());
                item.setCode(cardItem.getCode());
                list.add(item);
            }

            listItems.addAll(list);
            EventBusHolder.bus.post(new ShowListEvent(listItems));
        }
    }

}
