/*
 * Paged list of a user's fans with follow and unfollow toggles, hosted in PersonCenterActivity.
 * initView sets up the RecyclerView behind a footer-wrapping adapter and a status layout, then
 * requests page 1 from the presenter. The presenter answers through onFansLoaded or
 * onFansLoadFailed, which update the shared fansList and the footer state. The scroll listener
 * asks for the next page when scrolling stops at the last item, guarded by the loading flag. A
 * follow click stores the row position and button and disables the button until a presenter
 * callback. On success it flips the row's status and sends a status_change broadcast chosen by the
 * host's centerType.
 */
package cn.garretix.sightplus.domain.personal.fans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.domain.personal.PersonCenterActivity;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.widget.StatusSwitchLayout;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

import unnamed.FansAdapter;
import unnamed.FansContract;
import unnamed.FansPresenter;
import unnamed.FooterWrapperAdapter;
import unnamed.ScreenUtils;

public class FansFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, FansAdapter.OnFansItemClickListener, FansContract.FansView {

    private RecyclerView listView;
    private StatusSwitchLayout statusLayout;

    private String paramOne;
    private String paramTwo;
    private PersonCenterActivity hostActivity;
    private FansAdapter fansAdapter;
    /**
     * Backs the adapter and is only changed in place, so the adapter sees both clears and
     * additions.
     */
    private ArrayList<FansResponse.FansBean> fansList = new ArrayList<>();
    private FooterWrapperAdapter<Object> wrapperAdapter;
    /**
     * Button and row of the latest follow click. The callbacks read them, so a second click before
     * the answer replaces both.
     */
    private View followButton;
    private int position;
    private AppBarLayout appBarLayout;
    private String targetUserId;
    private String keyword;
    private String sortOrder;
    private String extraParam;
    /**
     * Sent with each request and compared with the returned page's size to judge whether more
     * pages follow.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    private int totalPages;
    /**
     * Holds only the latest response's items, not the whole list. The scroll listener and the
     * failure handler read it.
     */
    private ArrayList<FansResponse.FansBean> fansItems;
    /**
     * Set when a scroll-triggered request starts and cleared by either load callback, so only one
     * such request runs at a time.
     */
    private boolean loading = false;

    private FansPresenter presenter = new FansPresenter(this);

    public FansFragment() {
    }

    @SuppressLint("ValidFragment")
    public FansFragment(AppBarLayout appBarLayout, String targetUserId, String keyword, String sortOrder, String extraParam) {
        this.appBarLayout = appBarLayout;
        this.targetUserId = targetUserId;
        this.keyword = keyword;
        this.sortOrder = sortOrder;
        this.extraParam = extraParam;
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans, container, false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        listView = (RecyclerView) rootView.findViewById(R.id.center_fans_list);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addOnScrollListener(scrollListener);
        statusLayout = (StatusSwitchLayout) rootView.findViewById(R.id.status_layout);
        // Half the screen height until onGlobalLayout, when registered, replaces it with the space
        // below the app bar.
        statusLayout.getLayoutParams().height = ScreenUtils.getScreenHeight(getActivity()) / 2;
        statusLayout.setContentView(listView);
        statusLayout.showRequestLayout();
        // With no network the failure view replaces the loading view at once, yet the page-1
        // request below is still sent.
        if (!NetWorkUtils.isNetWorkConn(getActivity()) && isAdded() && !isDetached()) {
            statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
        statusLayout.getFailureLayout().setOnClickListener(retryListener);

        fansAdapter = new FansAdapter(getActivity(), fansList);
        fansAdapter.setOnFansItemClickListener(this);
        // The wrapper adds a footer around the fans adapter and is the adapter notified of every
        // data change.
        wrapperAdapter = new FooterWrapperAdapter<>(hostActivity, fansAdapter);
        listView.setAdapter(wrapperAdapter);

        loadPage(1);
    }

    public void loadPage(int page) {
        SightPlusApplication application = (SightPlusApplication) hostActivity.getApplication();
        SightPlusApplication.User session = application.user();
        String token = session.getToken();

        String targetId = "";
        // centerType 2 uses targetUserId when it is non-empty. Type 1 and any other value send an
        // empty filter.
        switch (hostActivity.centerType) {
            case 1:
                targetId = "";
                break;
            case 2:
                if (!TextUtils.isEmpty(targetUserId)) {
                    targetId = targetUserId;
                }
                break;
        }
        presenter.loadFans(token, targetId, page, pageSize);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host is a PersonCenterActivity. loadPage and the follow
        // handlers rely on this field.
        this.hostActivity = (PersonCenterActivity) activity;
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry always restarts at page 1, so onFansLoaded clears the list before adding rows.
            statusLayout.showRequestLayout();
            loadPage(1);
        }
    };

    @Override
    public void onFollowClick(View v, FansResponse.FansBean fansBean, int position) {
        this.position = position;
        followButton = v;
        SightPlusApplication application = (SightPlusApplication) hostActivity.getApplication();
        SightPlusApplication.User session = application.user();
        String status = fansBean.myFollowFanStatus;
        // Without a token the login screen opens with code 1234. onActivityResult then reloads
        // page 1 and the host's user info, whatever the result code.
        if (TextUtils.isEmpty(session.getToken())) {
            Intent loginIntent = new Intent(hostActivity, LoginActivity.class);
            startActivityForResult(loginIntent, 1234);
        } else {
            // Clicking your own row does nothing. Otherwise status 0 sends follow, and any other
            // status sends unfollow.
            if (!session.getUserId().equals(fansBean.userId)) {
                if (followButton != null) {
                    followButton.setEnabled(false);
                }
                if ("0".equals(status)) {
                    presenter.follow(session.getToken(), fansBean.userId);
                } else {
                    presenter.unfollow(session.getToken(), fansBean.userId);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            loadPage(1);
            if (hostActivity != null) {
                hostActivity.reloadUserInfo();
            }
        }
    }

    @Override
    public void onItemClick(FansResponse.FansBean fansBean, int position) {
        NavigateUtils.navigateToOtherPersonMain(
                hostActivity,
                fansBean.userId,
                fansBean.nickName,
                "",
                fansBean.bigAvatar
        );
    }

    @Override
    public void onFansLoaded(BaseModel entry) {
        loading = false;
        statusLayout.showContentLayout();
        if (entry != null) {
            FansResponse fansResponse = (FansResponse) entry;
            FansResponse.FansOutBean fansOutBean = fansResponse.result;
            fansItems = fansOutBean.items;
            totalPages = fansOutBean.totalPage;
            currentPage = fansOutBean.currentPage;

            // 第一次加载
            if (currentPage == 1) {
                // Clearing before adding keeps a reload of page 1 from duplicating rows.
                fansList.clear();
                wrapperAdapter.notifyDataSetChanged();

                // 第一次加载无数据
                if (fansItems != null && fansItems.size() == 0) {
                    if (isAdded()) {
                        statusLayout.showNoDataLayout(true, getString(R.string.you_has_no_fans), R.drawable.empty_fan);
                    }
                }
            }

            // Example: page 1 of 3 with 10 items turns loading-more on. Page 2 of 3 with 7 items
            // turns it off. Page 3 of 3 sets no-more-data. Page 1 of 1 clears no-more-data.
            if (fansItems != null && fansItems.size() > 0) {
                statusLayout.showContentLayout();
                fansList.addAll(fansItems);
                wrapperAdapter.notifyDataSetChanged();

                if (currentPage == totalPages) {
                    if (currentPage != 1) {
                        wrapperAdapter.setNoMoreData(true);
                    } else {
                        wrapperAdapter.setNoMoreData(false);
                    }
                } else {
                    if (fansItems.size() == pageSize) {
                        wrapperAdapter.setLoadingMore(true);
                    } else {
                        wrapperAdapter.setLoadingMore(false);
                    }
                }
            }
        }
    }

    @Override
    public void onFansLoadFailed(BaseModel entry) {
        loading = false;
        if (isAdded() && !isDetached()) {
            statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
        wrapperAdapter.setLoadingMore(false);
        // Only the latest page's items are cleared, while fansList keeps its rows. The empty page
        // no longer matches pageSize, so scrolling stops asking for more.
        if (fansItems != null) {
            fansItems.clear();
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUnfollowSuccess(BaseModel entry) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        // The clicked row's status flips: 0 becomes 2, and any other value becomes 0.
        FansResponse.FansBean fansBean = fansList.get(position);
        if ("0".equals(fansBean.myFollowFanStatus)) {
            fansBean.myFollowFanStatus = "2";
        } else {
            fansBean.myFollowFanStatus = "0";
        }
        wrapperAdapter.notifyItemChanged(position);
        notifyUnfollowChanged();
    }

    @Override
    public void onUnfollowFailed(BaseModel entry) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
    }

    @Override
    public void onFollowSuccess(BaseModel entry) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        baseHelper().showToast(getString(R.string.follow_success));

        FansResponse.FansBean fansBean = fansList.get(position);
        if ("0".equals(fansBean.myFollowFanStatus)) {
            fansBean.myFollowFanStatus = "2";
        } else {
            fansBean.myFollowFanStatus = "0";
        }
        wrapperAdapter.notifyItemChanged(position);
        notifyFollowChanged();
    }

    /**
     * The broadcast extra depends on centerType: type 1 sends 1 and type 2 sends 4. Any other type
     * sends nothing.
     */
    private void notifyFollowChanged() {
        try {
            switch (hostActivity.centerType) {
                case 1:
                    Intent intent1 = new Intent("status_change");
                    intent1.putExtra("change_what", 1);
                    hostActivity.sendBroadcast(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent("status_change");
                    intent2.putExtra("change_what", 4);
                    hostActivity.sendBroadcast(intent2);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as notifyFollowChanged, except that centerType 1 sends 2.
     */
    private void notifyUnfollowChanged() {
        try {
            switch (hostActivity.centerType) {
                case 1:
                    Intent intent1 = new Intent("status_change");
                    intent1.putExtra("change_what", 2);
                    hostActivity.sendBroadcast(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent("status_change");
                    intent2.putExtra("change_what", 4);
                    hostActivity.sendBroadcast(intent2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFollowFailed(BaseModel entry) {
        if (followButton != null) {
            followButton.setEnabled(true);
        }
        baseHelper().showToast(getString(R.string.follow_failed));
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Updated on every scroll and read when scrolling settles.
        int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The child count only has to be positive, meaning at least one row is laid out.
            int visibleItemCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();

            // The next page is requested only after a full page that was not the last, and only
            // once scrolling is idle at the last item and not while it is on its way. Example: with
            // 20 items, --itemCount compares against index 19.
            if (!loading && fansItems != null && currentPage != totalPages && fansItems.size() == pageSize) {
                if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition == --itemCount) {
                        loading = true;
                        loadPage(currentPage + 1);
                    }
                }
            }
        }
    };

    @Override
    public void onGlobalLayout() {
        if (appBarLayout != null) {
            // Example: a 1920-pixel screen minus a 480-pixel app bar gives a 1440-pixel status
            // area. The listener is then removed so this runs only once.
            int height = appBarLayout.getHeight();
            int screenHeight = ScreenUtils.getScreenHeight(hostActivity);
            statusLayout.getLayoutParams().height = screenHeight - height;
        }
        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
