/*
 * Shows the signed-in user's praised plays as a paged vertical list with pull-to-refresh, a
 * load-more footer and a failure page that shows either a no-network view or an empty view.
 * initView requests page 1 through PlayPraisePresenter, builds the adapter chain
 * PlayPraiseAdapter, AdapterWrapper, LoadMoreAdapter, EmptyViewAdapter, and adds a scroll listener
 * that asks for the next page at the bottom. onLoadSuccess and onLoadFailure update the rows,
 * totalPage, the footer and the scroll lock. The fragment is on EventBusHolder.bus from onCreate
 * to onDestroy, and a removal event drops the row last recorded by onItemClick.
 */
package cn.garretix.sightplus.domain.mypraise;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.widget.WrapContentLinearLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmptyViewAdapter;
import unnamed.EventBusHolder;
import unnamed.AdapterWrapper;
import unnamed.LoadMoreAdapter;
import unnamed.PlayItemRemovedEvent;
import unnamed.PlayPraiseAdapter;
import unnamed.PlayPraiseContract;
import unnamed.PlayPraisePresenter;

/**
 * Paged list of praised plays; item removal arrives as a PlayItemRemovedEvent on EventBusHolder.bus.
 */
public class MPPlayFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PlayPraiseContract.ViewCallback,PlayPraiseAdapter.OnItemClickListener{



  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private PlayPraiseAdapter mainAdapter;
  private AdapterWrapper footerAdapter;
  private LoadMoreAdapter loadMoreAdapter;
  private EmptyViewAdapter emptyAdapter;
  private List<MPPlayResponse.ResultEntity.ItemsEntity> items;
  private View rootView;
  private LinearLayout noNetView;
  private LinearLayout emptyView;
  private RelativeLayout failedPage;
  private TextView tryReloadButton;
  /**
   * Recorded by onItemClick. A removal event deletes the row at this position, which starts at 0.
   */
  private int selectedPosition;

  private final String logTag = getClass().getSimpleName();
  private String param1;
  private String param2;
  private final int firstRequestCode = 203;
  private final int secondRequestCode = 204;

  private PlayPraisePresenter presenter = new PlayPraisePresenter(this);

  /**
   * Read by the layout manager override; false from pull-to-refresh until its reply sets it back.
   */
  private boolean scrollEnabled = true;
  /**
   * True while a scroll-triggered next page is pending; either reply clears it.
   */
  private boolean loading = false;
  /**
   * Page count from the last successful reply. It stays 0 until then, so page < totalPage fails
   * and the scroll listener asks for nothing before the first reply.
   */
  private int totalPage;

  /**
   * Puts the two strings into the arguments bundle; onCreate reads them back under the same keys.
   */
  public static MPPlayFragment newInstance(String param1, String param2) {
    MPPlayFragment fragment = new MPPlayFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    args.putString("param2", param2);
    fragment.setArguments(args);
    return fragment;
  }

  public MPPlayFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }
    // Paired with unregister in onDestroy, so PlayItemRemovedEvent reaches onEventMainThread while
    // the fragment exists.
    EventBusHolder.bus.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_imp_play, container, false);
    return rootView;
  }

  /**
   * 1-based page number, incremented by the bottom-of-list check and reset to 1 by onRefresh and
   * the reload button.
   */
  private int page = 1;

  @Override
  protected void initView(View view) {
    super.initView(view);
    failedPage = (RelativeLayout) rootView.findViewById(R.id.found_failed_page);
    noNetView = (LinearLayout) rootView.findViewById(R.id.no_net_view);
    emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
    failedPage.setVisibility(View.GONE);
    tryReloadButton = (TextView) rootView.findViewById(R.id.found_try_reload);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_imp);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_imp);
    refreshLayout.setColorSchemeResources(R.color.FF6039);
    SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
    SightPlusApplication.User userProfile = app.user();
    // Without a stored user no first request is sent. The scroll listener below uses this same
    // user for later pages.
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
        // Next page only when the last child's bottom sits exactly on the list's inner bottom
        // (bottom minus bottom padding) and it is the final item, while no next page is on its
        // way and the last page is not loaded yet.
        View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
        if (lastChildView == null) {
          return; // an empty list has no last child
        }
        int lastChildBottom = lastChildView.getBottom();
        // Example: for a list whose top is at 0 in its parent, a height of 800 and bottom padding
        // of 16 give 784. The next page loads only when the last child's bottom is exactly 784.
        int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
        int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
        if (!loading && page < totalPage && lastChildBottom == recyclerBottom &&
            lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
          // 滑到底部 加载下一页
          page++;
          loading = true;
          presenter.loadPraises(userProfile.getToken(), "" + page);

        }
      }
    });
    mainAdapter = new PlayPraiseAdapter(getActivity());
    mainAdapter.setOnItemClickListener(this);
    footerAdapter = new AdapterWrapper(mainAdapter);
    loadMoreAdapter = new LoadMoreAdapter(footerAdapter);
    // The footer starts at layout 0, the value this class sets whenever no further page is
    // expected.
    loadMoreAdapter.setLoadMoreLayout(0);
    // Outermost wrapper; it is the adapter set on the list and the one notified after removals.
    emptyAdapter = new EmptyViewAdapter(loadMoreAdapter);
    emptyAdapter.setEmptyLayout(R.layout.empty_view);
    recyclerView.setAdapter(emptyAdapter);

    /**
     * RefreshLayout
     */
    refreshLayout.setOnRefreshListener(this);
    tryReloadButton.setOnClickListener(this);

  }

  /**
   * Zeroing all four durations makes adds, removals, moves and changes take effect without
   * animation.
   */
  public void disableItemAnimations() {
    recyclerView.getItemAnimator().setChangeDuration(0);
    recyclerView.getItemAnimator().setRemoveDuration(0);
    recyclerView.getItemAnimator().setAddDuration(0);
    recyclerView.getItemAnimator().setMoveDuration(0);
  }

  /**
   * 设置recyclerView为线性布局管理器 刷新期间由 scrollEnabled 控制
   */
  private void setupLayoutManager() {
    // The list scrolls only while scrollEnabled is true, so a pull-to-refresh locks it until a
    // reply comes.
    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity()) {
      @Override
      public boolean canScrollVertically() {
        return scrollEnabled;
      }
    };
    recyclerView.setLayoutManager(linearLayoutManager);
  }

  /**
   * Called after a non-empty reply: it stops the spinner, resets the empty adapter's state to 0,
   * hides the failure page and unlocks scrolling.
   */
  public void finishRefresh() {
    refreshLayout.setRefreshing(false);
    emptyAdapter.setEmptyState(0);
    failedPage.setVisibility(View.GONE);
    scrollEnabled = true;
  }

  @Override
  public void onLoadSuccess(MPPlayResponse response) {
    loading = false;
    totalPage = response.getResult().getTotalPage();
    items = response.getResult().getItems();
    // An empty first page ends a refresh, drops the old rows and shows the failure page with the
    // empty view rather than the no-network view.
    if (items.size() == 0 && page == 1) {
      mainAdapter.clearItems();
      refreshLayout.setRefreshing(false);
      scrollEnabled = true;
      emptyAdapter.setEmptyLayout(R.layout.found_no_net);
      failedPage.setVisibility(View.VISIBLE);
      noNetView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      // The loading footer is switched on and then off again below if this reply is the last page.
      // Example: totalPage 3 with currentPage 3 leaves no footer, while currentPage 2 keeps it.
      loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
      if (page == 1) {
        // A first-page reply replaces the rows instead of appending to them.
        mainAdapter.clearItems();
      }
      mainAdapter.addItems(items);
      finishRefresh();
      if (response.getResult().getTotalPage() == response.getResult().getCurrentPage()) {
        loadMoreAdapter.setLoadMoreLayout(0);
      }
    }
  }

  @Override
  public void onLoadFailure() {
    // Whichever page failed, this unlocks scrolling, hides the footer and shows the failure page
    // with its no-network view.
    loading = false;
    refreshLayout.setRefreshing(false);
    scrollEnabled = true;
    loadMoreAdapter.setLoadMoreLayout(0);
    failedPage.setVisibility(View.VISIBLE);
    noNetView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
  }

  @Override
  public void onRefresh() {
    SightPlusApplication app = (SightPlusApplication) getActivity().getApplication();
    SightPlusApplication.User userProfile = app.user();
    // Requests page 1 and resets the counter; scrolling stays locked until the reply.
    presenter.loadPraises(userProfile.getToken(), "1");
    // onLoadSuccess reads page to decide whether to clear the rows, so page must already be 1 when
    // this reply is handled.
    page = 1;
    scrollEnabled = false;
    loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);

  }

  @Override
  public void onItemClick(String code, int position) {
    this.selectedPosition = position;
  }

  public void onEventMainThread(PlayItemRemovedEvent messageEvent) {

    // 收到事件后 删除列表中选中的 item
    mainAdapter.removeItem(selectedPosition);
    emptyAdapter.notifyDataSetChanged();
    // When the last row is gone, the failure page shows its empty view, the same state as an empty
    // first page.
    if (mainAdapter.getDataCount() == 0) {
      emptyAdapter.setEmptyLayout(R.layout.found_no_net);
      failedPage.setVisibility(View.VISIBLE);
      noNetView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public void onClick(View v) {
    // The reload button resets page to 1 and requests it, but leaves scrollEnabled and the spinner
    // unchanged.
    switch (v.getId()) {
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
  }

}
