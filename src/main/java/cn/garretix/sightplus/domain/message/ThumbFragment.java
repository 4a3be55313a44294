/*
 * Shows the signed-in user's praise messages as a paged list with pull-to-refresh and a footer
 * that can act as a load-more indicator. initView wraps ThumbAdapter in FooterWrapperAdapter over
 * the shared thumbs list and asks ThumbPresenter for page 1. Replies arrive in onLoadSuccess or
 * onLoadFailure, which append to thumbs, switch StatusSwitchLayout between its request, content,
 * empty and failure views, and set the footer. The scroll listener requests later pages, while
 * refresh and the retry view request page 1 again. The loading flag and pageThumbs, the last page
 * received, decide together whether another page may be requested.
 */
package cn.garretix.sightplus.domain.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;

import unnamed.FooterWrapperAdapter;
import unnamed.ThumbAdapter;
import unnamed.ThumbContract;
import unnamed.ThumbPresenter;

/**
 * 消息中的 赞- 列表
 */
public class ThumbFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    ShowDetailFragment.PageScrollListener, ThumbContract.ViewCallback, ThumbAdapter.OnThumbClickListener {
  /**
   * Set in onAttach, which runs before initView, so the adapter, the layout manager and the user
   * lookups can use it.
   */
  private Activity activity;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private StatusSwitchLayout statusLayout;
  private ThumbAdapter thumbAdapter;
  /**
   * True from a scroll-triggered next-page request until a reply arrives. It blocks a second
   * request, and on failure it keeps the first-page failure view from showing.
   */
  public boolean loading = false;
  /**
   * Backing list handed to ThumbAdapter in initView. Replies change it in place and then notify
   * the footer wrapper, so it must not be replaced by another list.
   */
  private ArrayList<MessageThumbBean.ThumbBean> thumbs = new ArrayList<>();
  private FooterWrapperAdapter<Object> loadMoreAdapter;
  private List<ShowListModel.ResultEntity.ItemsEntity> showItems = new ArrayList<>();
  private int lastVisiblePosition;        //最后可见到的item 的位置
  private ThumbPresenter presenter = new ThumbPresenter(this);
  private int pageSize = 10;              //每页的数量
  private int currentPage = 1;            //当前页
  /**
   * Items of the most recent reply, null before the first one. Its size compared with pageSize
   * tells the scroll listener whether another page may exist.
   */
  private ArrayList<MessageThumbBean.ThumbBean> pageThumbs;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_thumb, null);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override protected void initView(View v) {
    super.initView(v);
    baseHelper().setTitle(getString(R.string.message_praise));
    recyclerView = (RecyclerView) v.findViewById(R.id.thumb_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    thumbAdapter = new ThumbAdapter(activity, thumbs);
    thumbAdapter.setOnThumbClickListener(this);

    loadMoreAdapter = new FooterWrapperAdapter<Object>(activity, thumbAdapter);
    loadMoreAdapter.showLoading();
    recyclerView.setAdapter(loadMoreAdapter);
    recyclerView.addOnScrollListener(scrollListener);

    refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_fresh);
    refreshLayout.setColorSchemeResources(R.color.FF6039);
    refreshLayout.setDistanceToTriggerSync(200);
    refreshLayout.setSize(SwipeRefreshLayout.LARGE);
    refreshLayout.setOnRefreshListener(this);
    statusLayout = (StatusSwitchLayout) v.findViewById(R.id.status_layout);
    statusLayout.setContentView(recyclerView);
    // The fragment starts in the request view. Without a network it switches straight to the
    // failure view, but the page request below is still sent.
    statusLayout.showRequestLayout();
    if (!NetWorkUtils.isNetWorkConn(activity)) {
      statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
    }
    bindRetryClick();
    // currentPage is still 1 here, so this is a first-page request.
    loadPage(currentPage);
  }

  //绑定重试按钮的点击事件
  private void bindRetryClick() {
    statusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        statusLayout.getRequestLayout();
        loadPage(1);
      }
    });
  }

  //加载指定页
  private void loadPage(int page) {
    // Every request passes through here with the stored user's token and a page size of 10. The
    // reply's currentPage, not this argument, becomes the current page.
    if (page == 1) {
      //第一页 使用普通footer
      loadMoreAdapter.setLoadingMore(false);
    } else {
      //其他页 使用加载更多的footer
      loadMoreAdapter.showLoading();
    }
    SightPlusApplication app = (SightPlusApplication) activity.getApplication();
    SightPlusApplication.User user = app.user();
    presenter.loadThumbs(user.getToken(), page, pageSize);
  }

  @Override public void onPageChanged(int position) {

  }

  @Override public void onItemClick(MessageThumbBean.ThumbBean bean, int position) {
    if (bean != null) {
      SightPlusApplication app = (SightPlusApplication) activity.getApplication();
      SightPlusApplication.User profileModel = app.user();
      // Status "0" means the praised content still exists. It is wrapped as the only item of a
      // list for the detail screen, with the signed-in user's nickname, avatar and id and the
      // content fields of the message. Any other status only shows a deleted-content toast.
      if ("0".equals(bean.status)) {
        showItems.clear();
        ShowListModel.ResultEntity.ItemsEntity showItem = new ShowListModel.ResultEntity.ItemsEntity();
        showItem.setNickName(profileModel.getNickname());
        showItem.setBigAvatar(profileModel.getBigAvatar());
        showItem.setVideo(bean.video);
        showItem.setPhoto(bean.photo);
        showItem.setVideoHeight(bean.videoHeight);
        showItem.setVideoWidth(bean.videoWidth);
        showItem.setActivityId(bean.activityId);
        showItem.setUserId(profileModel.getUserId());
        showItem.setCode(bean.code);
        showItem.setModelType(bean.modelType);
        showItem.setShareUrl(bean.shareUrl);
        showItems.add(showItem);
        NavigateUtils.navigateToShowDetail(activity, "", 0, showItems, this,
            "type_message_thumb_list");
      } else {
        baseHelper().showToast(getString(R.string.content_has_bean_delete));
      }
    }
  }

  /**
   * 头像点击回调
   *
   * @param bean 某一条点赞消息
   */
  @Override public void onAvatarClick(MessageThumbBean.ThumbBean bean, int position) {
    //点击头像ID的话，进入对方的主页
    if ("0".equals(bean.userId)) {
      //没有个人主页的数据
      baseHelper().showToast(getString(R.string.he_has_no_profile));
    } else {
      //有个人主页的数据
      NavigateUtils.navigateToOtherPersonMain(activity, bean.userId, bean.nickName, "", bean.bigAvatar);
    }
  }

  /**
   * Example with pageSize 10: a page-1 reply of 7 items clears the old rows, adds 7 and hides the
   * footer. A page-3 reply of 7 appends them and shows the no-more footer. A full reply of 10
   * leaves the footer as it is so scrolling can fetch more. A page-1 reply with no items shows the
   * empty view.
   */
  @Override public void onLoadSuccess(BaseModel model) {
    loading = false;
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
    if (model != null) {
      MessageThumbBean bean = (MessageThumbBean) model;
      MessageThumbBean.ThumbOutBean outbean = bean.result;
      // Taken from the reply, so a refresh reply sets the counter back to 1.
      currentPage = outbean.currentPage;
      pageThumbs = outbean.items;
      if (currentPage == 1) {//第一页 如果有旧数据 则清空
        thumbs.clear();
        thumbAdapter.clearItems();
        loadMoreAdapter.notifyDataSetChanged();
        if ((pageThumbs == null || pageThumbs.size() == 0) && isAdded()) {
          statusLayout.showNoDataLayout(getString(R.string.have_not_got_thumb),
              R.drawable.empty_like);
        }
      }
      if(pageThumbs!=null&&pageThumbs.size()>0){
        thumbs.addAll(pageThumbs);
        statusLayout.showContentLayout();
        loadMoreAdapter.notifyDataSetChanged();
        if (pageThumbs.size() != pageSize) {
          if (currentPage != 1) {
            loadMoreAdapter.showNoMore();
          } else {
            loadMoreAdapter.setFooterVisible(false);
          }
        }
      }
      // Sent after every non-null reply, including an empty one, under the action string
      // new_notice_has_bean_read.
      Intent intent = new Intent();
      intent.setAction("new_notice_has_bean_read");
      activity.sendBroadcast(intent);
    }
  }

  /**
   * currentPage is left unchanged, so a failed next page is asked for again on the next qualifying
   * scroll. The !loading test runs before loading is cleared, so only a failure of a non-scroll
   * request with page 1 current shows the failure view.
   */
  @Override public void onLoadFailure(BaseModel model) {
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
    if (currentPage == 1 && !loading && isAdded()) {//第一页加载失败
      statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
    }
    loading = false;
  }

  /**
   * RecyclerView 的滑动监听
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // Stored for onScrollStateChanged, which compares it with the item count once scrolling
      // stops.
      lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      int visibleItemCount = layoutManager.getChildCount();
      int itemCount = layoutManager.getItemCount();
      // Load more only after a full page, once scrolling stops with the last item visible, and
      // not while the next page is on its way.
      if (!loading && pageThumbs != null && pageThumbs.size() == pageSize) {
        // Example: with 10-item pages, a last reply of 10 lets this run, while a reply of 7 stops
        // it until a refresh brings a full page.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
            && lastVisiblePosition == itemCount - 1) {
          // Set before the request so later idle events send no duplicate while the reply is
          // pending.
          loading = true;
          loadPage(currentPage+1);
        }
      }
    }
  };//end scrollListener

  /**
   * The spinner started by the pull is stopped in whichever callback answers.
   */
  @Override public void onRefresh() {
    loadPage(1);
  }
}
