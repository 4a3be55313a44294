/*
 * Shows the signed-in user's followed shows in a two-column staggered grid, one server page at a
 * time, through FollowShowPresenter. initView sends the first request and builds an adapter chain
 * with FollowShowAdapter innermost, wrapped by AdapterWrapper, then LoadMoreAdapter, then
 * EmptyViewAdapter. The presenter answers through onShowsLoaded or onShowsLoadFailed. page and
 * canScroll are shared by the grid scroll listener, the detail-pager callback onPageChanged,
 * pull-to-refresh and login events. page is advanced before a next-page request and stepped back
 * on failure, while canScroll blocks both scrolling and further next-page requests until the
 * response arrives. Loaded items build up in shownItems, which is posted on the event bus and
 * handed to the detail view.
 */
package cn.garretix.sightplus.domain.hometab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmptyViewAdapter;
import unnamed.EventBusHolder;
import unnamed.FollowReloadEvent;
import unnamed.FollowShowAdapter;
import unnamed.FollowShowContract;
import unnamed.FollowShowPresenter;
import unnamed.AdapterWrapper;
import unnamed.LoadMoreAdapter;
import unnamed.ProfileUpdatedEvent;
import unnamed.ShowListEvent;

public class HomeFollowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShowDetailFragment.PageScrollListener, FollowShowAdapter.OnItemClickListener, FollowShowContract.Callback {

    /**
     * Public and not final; onItemClick passes it as the tag to navigateToShowDetail.
     */
    public static String TAG = "HomeFollowFragment";
    private View fragmentView;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tryReloadView;
    private TextView loginButton;
    private TextView registerButton;
    private RelativeLayout failedPage;
    /**
     * Latest response, or null before the first one; the grid listener checks for null before
     * reading its total page count.
     */
    private ShowListModel showListModel;

    /**
     * Holds only the page most recently returned, and is replaced on each response.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> items;
    private FollowShowAdapter showAdapter;
    private EmptyViewAdapter adapter;
    private AdapterWrapper listAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    private final String simpleName = getClass().getSimpleName();
    private TextView emptyText;
    private ImageView errorImage;

    /**
     * Every item appended since the last page-1 response, filled in the same order as showAdapter;
     * this list object is what ShowListEvent carries and what the detail view gets.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> shownItems;

    private FollowShowPresenter showPresenter = new FollowShowPresenter(this);
    private LinearLayout loginLayout;
    /**
     * Returned by the canScrollVertically override in initLayoutManager. Cleared while a next page
     * is on its way; every finished or failed load sets it back to true.
     */
    private boolean canScroll = true;
    /**
     * 1-based number of the page last requested; onAttach and onDetach put it back to 1.
     */
    private int page = 1;

    /**
     * The two strings go into the arguments bundle, and onCreate reads them back into param1 and
     * param2.
     */
    public static HomeFollowFragment newInstance(String param1, String param2) {
        HomeFollowFragment fragment = new HomeFollowFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);

        return fragment;
    }

    public HomeFollowFragment() {
    }

    private String param1;
    private String param2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        // Pairs with the unregister in onDestroy, so the fragment gets bus events, including
        // ProfileUpdatedEvent, between the two.
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in a field because initView looks up every child through fragmentView rather than
        // through its parameter.
        fragmentView = inflater.inflate(R.layout.fragment_found_show_item, container, false);
        return fragmentView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        failedPage = (RelativeLayout) fragmentView.findViewById(R.id.found_failed_page);
        failedPage.setVisibility(View.GONE);

        tryReloadView = (TextView) fragmentView.findViewById(R.id.found_try_reload);
        emptyText = (TextView) fragmentView.findViewById(R.id.center_no_net);
        errorImage = (ImageView) fragmentView.findViewById(R.id.error_img);
        loginLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_login_registe);
        loginButton = (TextView) fragmentView.findViewById(R.id.tv_login_login);
        registerButton = (TextView) fragmentView.findViewById(R.id.tv_login_registe);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_show);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh);
        showAdapter = new FollowShowAdapter(getActivity());
        SightPlusApplication.User session = ((SightPlusApplication) getActivity().getApplication()).user();
        // An empty token is treated as logged out: the failure page shows the follow-empty image
        // and text with login and register buttons instead of the retry link. The request below is
        // still sent, with that empty token.
        if (session.getToken().length() == 0) {
            failedPage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.empty_fan);
            emptyText.setText(R.string.empty_follow);
            tryReloadView.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        // First request; page is 1 here because onAttach reset it, and page + "" turns it into the
        // string "1".
        showPresenter.loadShows(session.getToken(), page + "", "");
        items = new ArrayList<>();
        shownItems = new ArrayList<>();
        listAdapter = new AdapterWrapper<>(showAdapter);
        loadMoreAdapter = new LoadMoreAdapter<>(listAdapter);
        // Layout 0 is passed wherever no loading footer is wanted, so none shows until a page with
        // more to come arrives.
        loadMoreAdapter.setLoadMoreLayout(0);
        adapter = new EmptyViewAdapter<>(loadMoreAdapter);
        adapter.setEmptyLayout(R.layout.empty_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the last item is fully visible at the bottom, unless one
                // is on its way or the last page is in
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView == null) {
                    return; // an empty list has no last child
                }
                int lastViewBottom = lastView.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastView);
                // Example: totalPage 3 and page 2. Once the last row's bottom equals the padded
                // bottom and its position is the manager's item count minus one, page becomes 3
                // and "3" is requested. At page 3, page < 3 fails and no more requests go out.
                if (canScroll && showListModel != null && page < showListModel.getResult().getTotalPage()
                        && lastViewBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    // Through the layout manager override, this also freezes vertical scrolling
                    // until finishLoading or onShowsLoadFailed sets the flag back.
                    canScroll = false;
                    page++;
                    showPresenter.loadShows(session.getToken(), page + "", "");
                }
            }
        });
        tryReloadView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        initLayoutManager();
        swipeRefreshLayout.setColorSchemeResources(R.color.FF6039);
        // The trigger distance is in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(this);
        disableItemAnimations();
        showAdapter.setOnItemClickListener(this);
    }

    /**
     * Zeroing all four durations makes appended pages and cleared lists appear at once, without
     * animation.
     */
    public void disableItemAnimations() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void initLayoutManager() {
        // Two vertical columns. canScrollVertically reads canScroll at call time, so changing the
        // flag needs no new manager.
        WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Runs after a page has been appended. It hides the spinner and failure page, sets empty state
     * 0 on EmptyViewAdapter, and re-enables scrolling and paging.
     */
    public void finishLoading() {
        swipeRefreshLayout.setRefreshing(false);
        adapter.setEmptyState(0);
        failedPage.setVisibility(View.GONE);
        canScroll = true;
    }

    @Override
    public void onShowsLoaded(ShowListModel showModel) {
        // A page-1 response first clears showAdapter and shownItems, so a refresh replaces the
        // list instead of appending to it. Later pages are appended.
        showListModel = showModel;
        items = showModel.getResult().getItems();
        swipeRefreshLayout.setRefreshing(false);
        if (page == 1) {
            showAdapter.clearItems();
            shownItems.clear();
            adapter.notifyDataSetChanged();
            // Only a non-null empty list takes this branch. It shows the empty page and returns
            // before finishLoading and before the footer is set.
            if (items != null && items.size() == 0) {
                loadMoreAdapter.setLoadMoreLayout(0);
                failedPage.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.empty_fan);
                emptyText.setText(R.string.empty_here);
                tryReloadView.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                return;
            }
        }
        showAdapter.addItems(items);
        shownItems.addAll(items);
        EventBusHolder.bus.post(new ShowListEvent(shownItems));
        finishLoading();
        // The loading footer is shown, then removed when this is the last page. Example: totalPage
        // 3 and currentPage 3 give no footer. If the current page is past the total, page is set
        // to 0, so a later page++ asks for page 1.
        loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
        if (showModel.getResult().getTotalPage() == showModel.getResult().getCurrentPage()) {
            loadMoreAdapter.setLoadMoreLayout(0);
        } else if (showModel.getResult().getTotalPage() < showModel.getResult().getCurrentPage()) {
            page = 0;
        }
    }

    @Override
    public void onShowsLoadFailed() {
        // Steps back so the failed page is asked for again. Example: a failed request for page 3
        // leaves page at 2, and the next trigger bumps it to 3. Page 1 never drops below 1.
        if (page > 1) {
            page--;
        }
        canScroll = true;
        swipeRefreshLayout.setRefreshing(false);
        if (getActivity() != null) {
            // The toast appears only when there is no connection; other failures just stop the
            // spinner and re-enable paging.
            if (!NetWorkUtils.isNetWorkConn(getActivity())) {
                Toaster.showToast(getActivity(), R.string.found_net_wrong);
            }
        }
    }

    @Override
    public void onRefresh() {
        // With an empty token it shows a toast, stops the spinner and sends no request. Otherwise
        // it asks for "1" and sets page to 1, so the response takes the clearing branch of
        // onShowsLoaded.
        SightPlusApplication.User session = ((SightPlusApplication) getActivity().getApplication()).user();
        if (session.getToken().length() == 0) {
            Toaster.showToast(getActivity(), R.string.pleaselogin);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            showPresenter.loadShows(session.getToken(), "1", "");
            page = 1;
            loadMoreAdapter.setLoadMoreLayout(R.layout.default_loading);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry with an empty token goes to login with request code 199. With a token it asks for
        // page "1" and posts FollowReloadEvent. page is left unchanged here, so onShowsLoaded
        // clears the list only if page is already 1.
        switch (v.getId()) {
            case R.id.found_try_reload:
                SightPlusApplication.User session = ((SightPlusApplication) getActivity().getApplication()).user();
                if (session.getToken().length() <= 0) {
                    NavigateUtils.navigateToLogin(getActivity(), 199);
                    return;
                } else {
                    showPresenter.loadShows(session.getToken(), "1", "");
                    EventBusHolder.bus.post(new FollowReloadEvent());
                }
                break;
            case R.id.tv_login_registe:
                Intent registerIntent = new Intent(getActivity(), LoginActivity.class);
                // The register button sends register_or_login 0 and the login button sends 1. Both
                // use request code 199, the same code as navigateToLogin above.
                registerIntent.putExtra("register_or_login", 0);
                startActivityForResult(registerIntent, 199);
                break;
            case R.id.tv_login_login:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("register_or_login", 1);
                startActivityForResult(intent, 199);
                break;
            default:
                break;
        }
        // Every click that reaches here is logged, matched or not; the empty-token retry returns
        // early and is not.
        ArLog.d(simpleName, "current click " + v.getId());
    }

    @Override
    public void onItemClick(int position) {
        // This fragment is passed as the PageScrollListener, so paging in the detail view calls
        // onPageChanged with grid positions into shownItems.
        NavigateUtils.navigateToShowDetail(getActivity(), "", position, shownItems, this, TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Together with onAttach, this makes a re-attached fragment start again from page 1.
        page = 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        page = 1;
        ArLog.e("ShowCardFragment", "page" + page);
    }

    @Override
    public void onPageChanged(int position) {
        // Keeps the grid on the same item the detail pager shows.
        recyclerView.scrollToPosition(position);
        // Prefetch the next page when the detail view nears the end of the list
        if (canScroll && page < showListModel.getResult().getTotalPage() && position == shownItems.size() - 2) {
            // Example: with 20 items in shownItems, reaching position 18 requests page + 1 once.
            // canScroll blocks repeats until the response or failure resets it.
            canScroll = false;
            page++;
            SightPlusApplication.User user = ((SightPlusApplication) getActivity().getApplication()).user();
            showPresenter.loadShows(user.getToken(), page + "", "");

        }
    }

    /**
     * After login, the current page number is requested again; logout empties the list, shows the
     * login prompt and goes back to page 1, so the next login loads page 1.
     */
    public void onEventMainThread(ProfileUpdatedEvent event) {
        if (event.loggedIn) {
            SightPlusApplication.User user = ((SightPlusApplication) getActivity().getApplication()).user();
            showPresenter.loadShows(user.getToken(), page + "", "");
        } else {
            // Only showAdapter is emptied; shownItems and showListModel keep their contents until
            // the next page-1 response.
            showAdapter.clearItems();
            showAdapter.notifyDataSetChanged();
            page = 1;
            failedPage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.empty_fan);
            emptyText.setText(R.string.empty_follow);
            tryReloadView.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ArLog.e(this.simpleName, "onDestory");
        // Undoes the registration from onCreate, so the bus stops delivering events to this
        // fragment.
        EventBusHolder.bus.unregister(this);
    }
}
