/*
 * Shows a paged list of follow entries inside the hosting PersonCenterActivity and lets the user
 * follow or unfollow each one. initView builds the list inside a status layout, wraps the row
 * adapter in a footer adapter and requests page 1. onDataLoaded and onLoadError fill the shared
 * follows list and switch the status layout between request, empty, failure and content views. A
 * scroll listener asks for the next page once the list rests on its last item. onFollowClick
 * records the tapped row and button for the follow and toggle callbacks, which flip that row's
 * status and redraw it.
 */
package cn.garretix.sightplus.domain.personal.follows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.personal.PersonCenterActivity;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.StatusSwitchLayout;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

import unnamed.FollowsAdapter;
import unnamed.FollowsContract;
import unnamed.FollowsPresenter;
import unnamed.FooterWrapperAdapter;
import unnamed.ScreenUtils;

/**
 * 我的粉丝关注列表
 */
public class FollowsFragment extends BaseFragment
        implements ViewTreeObserver.OnGlobalLayoutListener,
        FollowsAdapter.FollowActionListener,
        FollowsContract.FollowsView {

    private RecyclerView followsList;
    private StatusSwitchLayout statusLayout;

    /**
     * Set in onAttach; initView, loadPage and every callback read centerType and the application
     * from it.
     */
    private PersonCenterActivity personActivity;

    private FollowsAdapter followsAdapter;
    private FooterWrapperAdapter<Object> loadMoreAdapter;

    /**
     * Rows gathered across pages: cleared when page 1 arrives and extended by each non-empty page,
     * after which loadMoreAdapter is notified so the list redraws.
     */
    private ArrayList<FollowsResponse.FollowsBean> follows = new ArrayList<>();
    /**
     * Items of the latest page, null until the first response; its size against pageSize decides
     * whether the scroll listener may request another page.
     */
    private ArrayList<FollowsResponse.FollowsBean> pageItems;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String arg1;
    private String arg2;

    private FollowsPresenter followsPresenter = new FollowsPresenter(this);

    /**
     * currentPage and totalPage are overwritten from every response; loading blocks a second
     * next-page request until onDataLoaded or onLoadError clears it.
     */
    private int currentPage = 1;
    private int totalPage;
    private int pageSize = 10;
    private boolean loading = false;

    /**
     * Set by onFollowClick and read by the four follow and toggle callbacks, so each response is
     * applied to the most recently tapped row.
     */
    private int position;
    private View followButton;

    private AppBarLayout appBarLayout;

    private String filterId;
    private String filterName;
    private String filterExtra1, filterExtra2;

    public FollowsFragment() {
        // Required empty public constructor
    }

    /**
     * Registers for global layout on the app bar so onGlobalLayout can resize the status layout
     * once the app bar has a measured height.
     */
    public FollowsFragment(AppBarLayout appBarLayout, String filterId, String filterName,
                           String filterExtra1, String filterExtra2) {
        this.appBarLayout = appBarLayout;
        this.filterId = filterId;
        this.filterName = filterName;
        this.filterExtra1 = filterExtra1;
        this.filterExtra2 = filterExtra2;
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arg1 = getArguments().getString(ARG_PARAM1);
            arg2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follows, container, false);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        followsList = v.findViewById(R.id.center_follows_list);
        followsList.setLayoutManager(new LinearLayoutManager(personActivity));
        followsList.addOnScrollListener(scrollListener);

        statusLayout = v.findViewById(R.id.status_layout);
        // Starting height is 4/7 of the screen, e.g. a 1920 px screen gives 7680 / 7 = 1097 px
        // after integer division; onGlobalLayout later replaces it when an app bar was passed in.
        statusLayout.getLayoutParams().height = ScreenUtils.getScreenHeight(getActivity()) * 4 / 7;
        statusLayout.setContentView(followsList);
        statusLayout.showRequestLayout();

        // Without a connection the failure view replaces the request view at once, though
        // loadPage(1) below still runs; isAdded guards the getString call.
        if (!NetWorkUtils.isNetWorkConn(getActivity()) && isAdded()) {
            statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
        statusLayout.getFailureLayout().setOnClickListener(retryClickListener);

        // Needs personActivity from onAttach; centerType decides how the adapter shows rows.
        followsAdapter = new FollowsAdapter(personActivity, follows, personActivity.centerType);
        followsAdapter.setFollowActionListener(this);
        loadMoreAdapter = new FooterWrapperAdapter<>(personActivity, followsAdapter);
        followsList.setAdapter(loadMoreAdapter);

        loadPage(1);
    }

    /**
     * 滚动到加载更多
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Recorded on every scroll and read once scrolling settles; if the layout manager is not a
        // LinearLayoutManager the previous value stays.
        int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);

            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            int childCount = layoutManager.getChildCount();

            int itemCount = layoutManager.getItemCount();

            // Next page only when the last page was full (a short page is taken as the end), the
            // current page is not the last, scrolling has stopped and lastVisiblePosition is one
            // less than the item count, and the next page is not on its way.
            if (!loading && pageItems != null
                    && currentPage != totalPage
                    && pageItems.size() == pageSize
                    && childCount > 0
                    && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition == itemCount - 1) {
                // Example: pageSize 10, currentPage 1, totalPage 3, a full page of 10 items and
                // the list idle on its last position sets loading and requests page 2.
                loading = true;
                loadPage(currentPage + 1);
            }
        }
    };

    /**
     * 失败后点击重新加载
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads from page 1, so a successful answer clears the old rows before adding new
            // ones.
            statusLayout.showRequestLayout();
            loadPage(1);
        }
    };

    /**
     * Reads the token from the application's user session on every call; the response is handled
     * by onDataLoaded and onLoadError.
     */
    public void loadPage(int page) {
        SightPlusApplication.User userSession =
                ((SightPlusApplication) personActivity.getApplication()).user();
        String token = userSession.getToken();
        String targetId = "";
        // targetId is empty unless centerType is 2. In that case it is filterId, or empty when
        // filterId is null or empty.
        switch (personActivity.centerType) {
            case 2:
                targetId = TextUtils.isEmpty(filterId) ? "" : filterId;
                break;
        }
        followsPresenter.loadFollows(token, targetId, page, pageSize);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a PersonCenterActivity, since every later
        // step reads fields from it.
        personActivity = (PersonCenterActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDataLoaded(BaseModel baseModel) {
        // Cleared before the null check so a null model still lets the next scroll request a page.
        loading = false;
        if (baseModel != null) {
            // Paging state is taken from the response, not from the page that was requested.
            FollowsResponse response = (FollowsResponse) baseModel;
            FollowsResponse.FollowsOutBean result = response.result;
            totalPage = result.totalPage;
            currentPage = result.currentPage;
            pageItems = result.items;

            // Page 1 counts as a fresh load: old rows go, and an empty page shows the no-follows
            // view with its message and image.
            if (currentPage == 1) {
                follows.clear();
                loadMoreAdapter.notifyDataSetChanged();

                if (pageItems != null && pageItems.size() == 0 && isAdded()) {
                    statusLayout.showNoDataLayout(true, getString(R.string.you_has_not_follow_other), R.drawable.empty_follow);
                }
            }

            if (pageItems != null && pageItems.size() > 0) {
                statusLayout.showContentLayout();
                follows.addAll(pageItems);
                loadMoreAdapter.notifyDataSetChanged();

                // Footer cases: last page of several (3 of 3) sets no-more-data true; a single
                // page (1 of 1) sets it false; a full middle page of 10 turns loading-more on, a
                // shorter one turns it off.
                if (currentPage == totalPage) {
                    if (currentPage != 1) {
                        loadMoreAdapter.setNoMoreData(true);
                    } else {
                        loadMoreAdapter.setNoMoreData(false);
                    }
                } else {
                    if (pageItems.size() == pageSize) {
                        loadMoreAdapter.setLoadingMore(true);
                    } else {
                        loadMoreAdapter.setLoadingMore(false);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadError(BaseModel baseModel) {
        loading = false;
        if (isAdded()) {
            // Any failed page, even a later one with rows already shown, switches to the failure
            // view.
            statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
    }

    @Override
    public void onToggleSuccess(BaseModel baseModel) {
        // Re-enables the button that onFollowClick disabled while the request ran.
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        // Status "0" becomes "2" and any other value becomes "0"; onFollowClick reads "0" to
        // choose follow over unfollow.
        FollowsResponse.FollowsBean bean = follows.get(position);
        if ("0".equals(bean.myFollowFanStatus)) {
            bean.myFollowFanStatus = "2";
        } else {
            bean.myFollowFanStatus = "0";
        }
        loadMoreAdapter.notifyItemChanged(position);

        // Only for centerType 2 is a "status_change" broadcast sent with change_what 4. Failures
        // here are printed and not passed on.
        try {
            switch (personActivity.centerType) {
                case 2:
                    Intent intent = new Intent("status_change");
                    intent.putExtra("change_what", 4);
                    personActivity.sendBroadcast(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onToggleError(BaseModel baseModel) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        if (baseModel != null) {
            CommonResponse response = (CommonResponse) baseModel;
            // The toast text is looked up from the response's error code through Toaster.
            baseHelper().showToast(Toaster.getMessage(personActivity, response.errorCode));
        }
    }

    @Override
    public void onFollowSuccess(BaseModel baseModel) {
        // Same row flip and centerType 2 broadcast as onToggleSuccess, with a success toast first.
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        baseHelper().showToast(getString(R.string.follow_success));
        FollowsResponse.FollowsBean bean = follows.get(position);
        if ("0".equals(bean.myFollowFanStatus)) {
            bean.myFollowFanStatus = "2";
        } else {
            bean.myFollowFanStatus = "0";
        }
        loadMoreAdapter.notifyItemChanged(position);

        try {
            switch (personActivity.centerType) {
                case 2:
                    Intent intent = new Intent("status_change");
                    intent.putExtra("change_what", 4);
                    personActivity.sendBroadcast(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFollowError(BaseModel baseModel) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        if (baseModel != null) {
            CommonResponse response = (CommonResponse) baseModel;
            // A fixed failure message is shown whenever a model is present.
            baseHelper().showToast(getString(R.string.follow_failed));
        }
    }

    @Override
    public void onItemClick(FollowsResponse.FollowsBean item, int pos) {
        // Opens the entry's user page with its follow user id, nick name and big avatar.
        NavigateUtils.navigateToOtherPersonMain(personActivity,
                item.followUserId,item.nickName,"",item.bigAvatar);
    }

    @Override
    public void onFollowClick(View view, FollowsResponse.FollowsBean item, int pos) {
        // Stored before any request so the callbacks know which row and button to update.
        position = pos;
        followButton = view;

        SightPlusApplication.User userSession = ((SightPlusApplication) personActivity.getApplication()).user();
        String currentStatus = item.myFollowFanStatus;
        String token = userSession.getToken();
        if (TextUtils.isEmpty(token)) {
            // With no token the login screen opens with request code 1102; onActivityResult then
            // reloads page 1 and the user info.
            startActivityForResult(new Intent(personActivity, LoginActivity.class), 1102);
        } else {
            // Taps on the signed-in user's own entry send nothing.
            if (!userSession.getUserId().equals(item.followUserId)) {
                if (followButton != null) {
                    // Disabled to block repeated taps until a follow or toggle callback re-enables
                    // it.
                    followButton.setEnabled(false);
                }
                if ("0".equals(currentStatus)) {
                    //follow other user
                    followsPresenter.follow(userSession.getToken(), item.followUserId);
                } else {
                    //unfollow other user
                    followsPresenter.unfollow(userSession.getToken(), item.followUserId);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Handled for any result code, so returning from login without signing in also
            // reloads.
            case 1102:
                loadPage(1);
                if (personActivity != null) {
                    personActivity.reloadUserInfo();
                }
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Status layout fills the screen below the app bar, e.g. 1920 - 480 = 1440 px. The
        // listener is removed after the first call, so this runs once.
        if (appBarLayout != null) {
            int appbarHeight = appBarLayout.getHeight();
            int screenHeight = ScreenUtils.getScreenHeight(personActivity);
            statusLayout.getLayoutParams().height = screenHeight - appbarHeight;
        }
        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
