/*
 * Shows the signed-in user's praised shows in a two-column staggered grid with pull-to-refresh, a
 * load-more footer and a failure page. Pages come from ShowPraisePresenter and go into
 * ShowPraiseAdapter and into showItems, a parallel list of detail-screen items that each reply
 * posts as a ShowListEvent. A tap opens the detail screen over showItems with this fragment as its
 * page listener. onPageChanged then moves the grid with the pager and fetches the next page near
 * the end. A ShowItemRemovedEvent on EventBusHolder.bus, registered from onCreate to onDestroy,
 * removes the selected item from both lists.
 */
package cn.garretix.sightplus.domain.mypraise;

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
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmptyViewAdapter;
import unnamed.EventBusHolder;
import unnamed.AdapterWrapper;
import unnamed.LoadMoreAdapter;
import unnamed.ShowItemRemovedEvent;
import unnamed.ShowListEvent;
import unnamed.ShowPraiseAdapter;
import unnamed.ShowPraiseContract;
import unnamed.ShowPraisePresenter;

public class MPShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener , ShowDetailFragment.PageScrollListener,ShowPraiseContract.ViewCallback,ShowPraiseAdapter.OnItemClickListener{

  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private ShowPraiseAdapter mainAdapter;
  private AdapterWrapper footerAdapter;
  private LoadMoreAdapter loadMoreAdapter;
  private EmptyViewAdapter emptyAdapter;
  private List<MPShowResponse.ResultEntity.ItemsEntity> items;
  private View rootView;
  private LinearLayout noNetView;
  private LinearLayout emptyView;
  private RelativeLayout failedPage;
  private TextView tryReloadButton;
  /**
   * Set by a tap or by the detail pager's current page; a removal event deletes this index from
   * both lists.
   */
  private int selectedPosition;

  private final String logTag = getClass().getSimpleName();
  private String param1;
  private String param2;
  private final int firstRequestCode = 201;
  private final int secondRequestCode = 202;

  private ShowPraisePresenter presenter = new ShowPraisePresenter(this);

  private boolean scrollEnabled = true;
  private boolean loading = false;
  private int totalPage;
  /**
   * Detail-screen copies of every row in list order. They are cleared with the rows on page 1 and
   * appended by convertToShowItems, so an adapter position points at the same item here.
   */
  private List<ShowListModel.ResultEntity.ItemsEntity> showItems = new ArrayList<>();
  public static MPShowFragment newInstance(String param1, String param2) {
    MPShowFragment fragment = new MPShowFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    args.putString("param2", param2);
    fragment.setArguments(args);
    return fragment;
  }

  public MPShowFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }
    EventBusHolder.bus.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_found_show_item, container, false);
    ArLog.d("TAG","onCreateView for MPShowFragment");
    return rootView;
  }

  /**
   * 1-based page number: raised by the scroll listener and by onPageChanged, and reset to 1 by
   * refresh and reload.
   */
  private int page = 1;

  @Override
  protected void initView(View view) {
    super.initView(view);
    ArLog.d("TAG","initView for MPShowFragment");
    failedPage = (RelativeLayout) rootView.findViewById(R.id.found_failed_page);
    noNetView = (LinearLayout) rootView.findViewById(R.id.no_net_view);
    emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
    failedPage.setVisibility(View.GONE);
    tryReloadButton = (TextView) rootView.findViewById(R.id.found_try_reload);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_show);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
    refreshLayout.setColorSchemeResources(R.color.FF6039);
    SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
    SightPlusApplication.User userProfile = app.user();
    if (userProfile != null) {
      presenter.loadPraises(userProfile.getToken(), "" + page);
    }
    setupLayoutManager();
    disableItemAnimations();

    items = new ArrayList<>();
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Same bottom test as the play list: the last child must be the final item and sit exactly
        // on the inner bottom, with no request pending and pages left.
        View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
        if (lastChildView == null) {
          return; // an empty list has no last child
        }
        int lastChildBottom = lastChildView.getBottom();
        int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
        int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
        if (!loading && page < totalPage && lastChildBottom == recyclerBottom &&
            lastPosition == recyclerView.getLayoutManager().getItemCount() - 1
            ) {
          // 滑到底部 加载下一页
          page++;
          loading = true;
        presenter.loadPraises(userProfile.getToken(), "" + page);

        }
      }
    });
    mainAdapter = new ShowPraiseAdapter(getActivity());
    mainAdapter.setOnItemClickListener(this);

    footerAdapter = new AdapterWrapper(mainAdapter);
    loadMoreAdapter = new LoadMoreAdapter(footerAdapter);
    loadMoreAdapter.setLoadMoreLayout(0);
    emptyAdapter = new EmptyViewAdapter(loadMoreAdapter);
    emptyAdapter.setEmptyLayout(R.layout.empty_view);
    recyclerView.setAdapter(emptyAdapter);
    /**
     * RefreshLayout
     */
    refreshLayout.setOnRefreshListener(this);
    tryReloadButton.setOnClickListener(this);
    // The blocking loading indicator shown here is dismissed by whichever reply arrives.
    baseHelper().showLoading();
  }

  public void disableItemAnimations() {
    recyclerView.getItemAnimator().setChangeDuration(0);
    recyclerView.getItemAnimator().setRemoveDuration(0);
    recyclerView.getItemAnimator().setAddDuration(0);
    recyclerView.getItemAnimator().setMoveDuration(0);
  }

  /**
   * 设置recyclerView为两列的瀑布流布局管理器 刷新期间由 scrollEnabled 控制
   */
  private void setupLayoutManager() {
    // Two vertical columns; canScrollVertically follows scrollEnabled so a refresh can lock the
    // grid.
    WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
      @Override
      public boolean canScrollVertically() {
        return scrollEnabled;
      }
    };
    recyclerView.setLayoutManager(layoutManager);
  }

  public void finishRefresh() {
    refreshLayout.setRefreshing(false);
    emptyAdapter.setEmptyState(0);
    failedPage.setVisibility(View.GONE);
    scrollEnabled = true;

  }

  @Override
  public void onLoadSuccess(MPShowResponse response) {
    loading = false;
    totalPage = response.getResult().getTotalPage();
    items = response.getResult().getItems();
    baseHelper().dismissLoading();
    if (items.size() == 0 && page == 1) {
      // A refresh that finds nothing ends here too: the spinner stops and the old rows go.
      mainAdapter.clearItems();
      showItems.clear();
      refreshLayout.setRefreshing(false);
      scrollEnabled = true;
      emptyAdapter.setEmptyLayout(R.layout.found_no_net);
      failedPage.setVisibility(View.VISIBLE);
      noNetView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      // The footer is turned on here and off again below when currentPage equals totalPage, for
      // example 4 of 4.
      loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
      if (page == 1) {
        mainAdapter.clearItems();
        showItems.clear();
      }
      mainAdapter.addItems(items);
      // Converted after the adapter rows are added, so showItems grows in the same order as the
      // grid.
      convertToShowItems(items);
      finishRefresh();
      if (response.getResult().getTotalPage() == response.getResult().getCurrentPage()) {
        loadMoreAdapter.setLoadMoreLayout(0);
      }
    }
  }

  @Override
  public void onLoadFailure() {
    loading = false;
    // Whichever page failed, this unlocks scrolling, hides the footer and shows the failure page
    // with its no-network view.
    refreshLayout.setRefreshing(false);
    scrollEnabled = true;
    baseHelper().dismissLoading();
    failedPage.setVisibility(View.VISIBLE);
    noNetView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);

    loadMoreAdapter.setLoadMoreLayout(0);
  }


  @Override
  public void onRefresh() {
    SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
    SightPlusApplication.User userProfile = app.user();
    presenter.loadPraises(userProfile.getToken(), "1");
    // onLoadSuccess reads page to decide whether to clear both lists, so it must already be 1 when
    // this reply is handled.
    page = 1;
    scrollEnabled = false;
    loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
  }

  /**
   * Copies each response item into a detail-screen item, taking the avatar from the big avatar,
   * and appends it to showItems. Then it posts the whole accumulated list, not only this page.
   */
  private void convertToShowItems(List<MPShowResponse.ResultEntity.ItemsEntity> items){
    ShowListModel.ResultEntity.ItemsEntity showItemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
    for (int i = 0; i < items.size(); i++) {

      showItemsEntity.setNickName(items.get(i).getNickName());
      showItemsEntity.setAvatar(items.get(i).getBigAvatar());
      showItemsEntity.setVideo(items.get(i).getVideo());
      showItemsEntity.setPhoto(items.get(i).getPhoto());
      showItemsEntity.setVideoWidth(items.get(i).getVideoWidth());
      showItemsEntity.setVideoHeight(items.get(i).getVideoHeight());
      showItemsEntity.setActivityId(items.get(i).getActivityId());
      showItemsEntity.setUserId(items.get(i).getUserId());
      showItemsEntity.setCode(items.get(i).getCode());
      showItemsEntity.setModelType(items.get(i).getModelType());
      showItemsEntity.setShareUrl(items.get(i).getShareUrl());
      showItems.add(showItemsEntity);
      // A fresh object for every pass, so each appended entry is its own item.
      showItemsEntity = new ShowListModel.ResultEntity.ItemsEntity();
    }

    EventBusHolder.bus.post(new ShowListEvent(showItems));

  }

  @Override
  public void onItemClick(String code, int position) {
    // The detail screen gets every loaded item and starts at the tapped position, so its page
    // index and the grid position agree.
    NavigateUtils.navigateToShowDetail(getActivity(), "", position, showItems, this, "");
    this.selectedPosition = position;
  }

  /**
   * 删除选中 item 的事件回调
   *
   * @param messageEvent 删除事件
   */
  public void onEventMainThread(ShowItemRemovedEvent messageEvent) {
    // Removing the same index from both lists keeps adapter positions and showItems aligned.
    mainAdapter.removeItem(selectedPosition);
    showItems.remove(selectedPosition);
    emptyAdapter.notifyDataSetChanged();
    // When no rows remain, the failure page shows its empty view, the same state as an empty first
    // page.
    if (mainAdapter.getDataCount() == 0) {
      emptyAdapter.setEmptyLayout(R.layout.found_no_net);
      failedPage.setVisibility(View.VISIBLE);
      noNetView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The reload button resets page to 1 and requests it, but leaves scrollEnabled and the
      // spinner unchanged.
      case R.id.found_try_reload:
        SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
        SightPlusApplication.User userProfile = app.user();
        page = 1;
        presenter.loadPraises(userProfile.getToken(), "1");
        break;
    }
    ArLog.d(logTag, "current click " + rootView.getId());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBusHolder.bus.unregister(this);
    ArLog.e(logTag,"onDestroy");
  }

  /**
   * ShowDetailFragment 的页面改变监听回调
   * @param position
   */
  @Override public void onPageChanged(int position) {
    // Keeps the grid on the item the detail pager shows.
    recyclerView.scrollToPosition(position);
    // The shown item is the one a removal event drops.
    this.selectedPosition = position;
    //自动加载的处理
    if(position==showItems.size()-2 && !loading && page < totalPage){
      page++;
      loading = true;
      SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
      SightPlusApplication.User userProfile = app.user();
      presenter.loadPraises(userProfile.getToken(), "" + page);
    }
  }
}
