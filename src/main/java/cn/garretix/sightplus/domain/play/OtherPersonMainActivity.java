/*
 * Shows another user's profile page: a header with name, signature, round avatar and blurred
 * backdrop, above a three-column staggered grid of that user's posts fetched from the presenter in
 * pages of 18. initView reads the user id and profile fields from the intent, builds the list with
 * the header and a load-more wrapper, fills the header and asks for the first page. The
 * presenter's result methods update the shared fields page, items, loadingMore and loadingState,
 * and switch between the loading, empty, error and content layouts. A scroll listener fades the
 * navigation bar from clear to white and, when the list stops on its last item after a full page,
 * requests the next page. Deleting is offered only when the signed-in user is the shown user, and
 * the tapped position is kept until the presenter confirms the delete.
 */
package cn.garretix.sightplus.domain.play;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse;
import cn.garretix.sightplus.general.utils.GlideUtils;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.StatusBarUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.DynamicItemAdapter;
import unnamed.ImageCacheUtils;
import unnamed.BlurUtils;
import unnamed.ItemActionListener;
import unnamed.LoadMoreAdapter;
import unnamed.LoginGuard;
import unnamed.PersonMainPresenter;
import unnamed.SpaceItemDecoration;

public class OtherPersonMainActivity extends BaseActivity implements View.OnClickListener, ItemActionListener.ItemActionCallback, DynamicItemAdapter.ItemListener {
    /**
     * Intent extra key for the shown user's id; the other extras read in initView use the literal
     * keys "nickName", "avatar" and "signature".
     */
    public static String USER_ID_KEY = "userId";
    private PersonMainPresenter presenter = new PersonMainPresenter(this);
    //头像
    private ImageView headImage;
    //返回
    private ImageView backButton;
    //名字
    private TextView nameText;
    //签名
    private TextView signatureText;
    //背景模糊
    private ImageView blurBackground;
    private RelativeLayout naviBar;
    /**
     * Id of the profile being shown, passed to every presenter call and compared with the
     * signed-in user before a delete.
     */
    private String targetUserId;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout failedLayout;
    private RecyclerView recyclerView;
    private DynamicItemAdapter contentAdapter;
    private LoadMoreAdapter adapterWrapper;
    private String nickName;

    /**
     * Items of the most recent page received; a size equal to pageSize is what allows another
     * load-more request.
     */
    private ArrayList<PersonDynamicResponse.ResultBean.ItemsBean> items;
    /**
     * Backing list handed to the adapter when it is built, so the adapter works on this same list
     * object.
     */
    private List<PersonDynamicResponse.ResultBean.ItemsBean> dataList = new ArrayList<>();

    /**
     * Running sum of every vertical scroll delta, used as the distance from the top that drives
     * the bar colour.
     */
    private int scrollY;
    private int pageSize = 18;
    /**
     * Number of the next page to request: it becomes 2 right after the first request, and each
     * successful load-more raises it by one.
     */
    private int page = 1;
    /**
     * True while a load-more request is out, so another idle scroll at the end does not ask for
     * the same page again.
     */
    private boolean loadingMore;

    /**
     * Tells onDynamicsLoaded how to treat a response and is passed on to the adapter's setData.
     */
    private LOADING_STATE loadingState = LOADING_STATE.INITIALIZING;//初始加载、加载更多、刷新

    private String signature;
    /**
     * Scroll distance at which the navigation bar becomes fully opaque white; it is a float so
     * scrollY / titleBarThreshold divides as a float.
     */
    private float titleBarThreshold = 200;
    private String avatarUrl;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Created lazily with one slot per span and reused on every scroll event.
     */
    private int[] staggeredPositions;
    /**
     * Written by onScrolled and read by onScrollStateChanged, so the load-more check uses the
     * position from the latest scroll event.
     */
    private int lastPosition;
    /**
     * Position of the item whose delete request is out, kept so onDeleteSuccess can remove that
     * row; -1 until a delete is started.
     */
    private int pendingDeletePosition = -1;
    /**
     * Read by the layout manager's canScrollVertically, so setting it false stops vertical
     * scrolling of the list.
     */
    private boolean canScroll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_other_person_main);
    }


    @Override
    protected void initView() {
        super.initView();
        // Without a user id extra this stays null; onItemDelete then offers no delete.
        targetUserId = getIntent().getStringExtra(USER_ID_KEY);
        nickName = getIntent().getStringExtra("nickName");
        avatarUrl = getIntent().getStringExtra("avatar");
        signature = getIntent().getStringExtra("signature");

        naviBar = (RelativeLayout) findViewById(R.id.naviBar);

        backButton = (ImageView) findViewById(R.id.finish);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        emptyLayout = (LinearLayout) findViewById(R.id.loading_empty);
        failedLayout = (LinearLayout) findViewById(R.id.loading_failed);
        Button reloadBtn = (Button) findViewById(R.id.reload);
        reloadBtn.setOnClickListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_personal);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5));


        //创建StaggeredGridLayoutManager的实例，指定列数
        // 第一个参数：列数，第二个参数为排列方向，是横着排列还是竖着排列
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling follows the canScroll field at every call.
                return canScroll;
            }
        };
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        contentAdapter = new DynamicItemAdapter(getApplicationContext(), dataList);
        contentAdapter.setItemListener(this);

        adapterWrapper = new LoadMoreAdapter<>(contentAdapter);
        recyclerView.setAdapter(adapterWrapper);


        View header = LayoutInflater.from(this).inflate(R.layout.person_header_view, recyclerView, false);
        contentAdapter.setHeaderView(header);

        headImage = (ImageView) header.findViewById(R.id.person_head);
        blurBackground = (ImageView) header.findViewById(R.id.blur_headbg);
        nameText = (TextView) header.findViewById(R.id.person_name);
        signatureText = (TextView) header.findViewById(R.id.person_signature);


        //监听滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // The span count is fixed at 3, so the array is sized once.
                if (staggeredPositions == null) {
                    staggeredPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(staggeredPositions);
                lastPosition = findMaxPosition(staggeredPositions);
                scrollY += dy;
                int color;
                // Up to 10 px the bar is fully transparent white with a white back icon; past the
                // threshold it is opaque white with a black icon and a light status bar. Example:
                // scrollY 100 with threshold 200 gives fraction 0.5, so the bar is white at about
                // half opacity.
                if (scrollY <= 10) {
                    backButton.setImageResource(R.drawable.back_white);
                    color = Color.WHITE & 0x00ffffff;
                } else if (scrollY > titleBarThreshold) {//titlebar 白色
                    backButton.setImageResource(R.drawable.back_icon_black);
                    StatusBarUtil.StatusBarLightMode(OtherPersonMainActivity.this);
                    color = Color.WHITE;
                } else {//透明 ~ 白色过度
                    StatusBarUtil.StatusBarDarkMode(OtherPersonMainActivity.this, 1);
                    color = (Integer) colorEvaluator.evaluate(scrollY / titleBarThreshold, Color.WHITE & 0x00ffffff, Color.WHITE);
                }
                naviBar.setBackgroundColor(color);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {//上拉加载更多
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int childCount = layoutManager.getChildCount();

                int itemCount = layoutManager.getItemCount();
                // More pages are requested only when the last page was full, the list has children
                // and no load-more request is already out.
                if (items != null && items.size() == pageSize && childCount > 0 && !loadingMore) {
                    // The prefix decrement compares lastPosition with itemCount minus one, so the
                    // idle state must come with the last item visible. loadingMore is set before
                    // the request so that later idle events wait for the reply.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == --itemCount) {//有数据且拉倒底部
                        loadingState = LOADING_STATE.LOADING_MORE;
                        loadingMore = true;
                        presenter.loadDynamics("", targetUserId, pageSize, page, "");
                    }
                }
            }
        });

        disableItemAnimations();

        backButton.setOnClickListener(this);
        // Header is filled from the intent extras before the first page is requested.
        updateHeader();
        loadFirstPage();
    }

    public void updateHeader() {
        nameText.setText(nickName);
        signatureText.setText(signature);

        // A cached avatar is blurred locally. Without one, or if blurring yields null, a blurred
        // copy is downloaded when a URL exists, otherwise the profile is fetched.
        Bitmap bitmap = ImageCacheUtils.getCachedBitmap(this, avatarUrl);
        Bitmap blurBitmap = bitmap == null ? null : BlurUtils.blur(bitmap, 2, 2);
        if (blurBitmap != null) {
            blurBackground.setImageBitmap(blurBitmap);
        } else {
            if (!TextUtils.isEmpty(avatarUrl)) {
                loadBlurredAvatar(avatarUrl);
            } else {
                presenter.loadProfile("", targetUserId);
            }
        }
        GlideUtils.setListImage(SightPlusApplication.getContext(), avatarUrl, headImage, R.drawable.me_tx_man);
    }

    /**
     * Reduces the last-visible positions of each column to the largest one. Example: {17, 19, 18}
     * gives 19. The array must have at least one element.
     */
    private int findMaxPosition(int[] lastVisiblePositions) {
        int max = lastVisiblePositions[0];
        for (int value : lastVisiblePositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Zero durations make adds, removes, moves and changes show at once, with no animation, after
     * the adapter is notified.
     */
    private void disableItemAnimations() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    /**
     * Shows the loading layout and requests the current page, then moves page on by one; the
     * response comes back in onDynamicsLoaded or onDynamicsFailed.
     */
    private void loadFirstPage() {
        showLoading();
        loadingState = LOADING_STATE.INITIALIZING;
        presenter.loadDynamics("", targetUserId, pageSize, page, "");
        page++;
    }

    public enum LOADING_STATE{
        REFRESHING(),
        LOADING_MORE(),
        INITIALIZING();

        LOADING_STATE() {
        }
    }

    /**
     * Runs the download-and-blur on a new thread so the UI thread is not blocked.
     */
    private void loadBlurredAvatar(String url) {
        WeakReference<BlurLoadTask> task = new WeakReference<>(new BlurLoadTask(url, this, blurBackground));
        new Thread(task.get()).start();
    }

    /**
     * Static nested class with weak references, so a running task does not keep the activity or
     * the image view alive. The result is set on the UI thread only while both are still
     * reachable.
     */
    public static class BlurLoadTask implements Runnable {
        private String imageUrl;

        private static WeakReference<Activity> activityRef;

        private final WeakReference<ImageView> imageViewRef;

        public BlurLoadTask(String imageUrl, Activity activity, ImageView imageView) {
            activityRef = new WeakReference<>(activity);
            imageViewRef = new WeakReference<>(imageView);
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            final Bitmap bitmap = BlurUtils.blur(imageUrl, 2);
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageViewRef != null) {
                                ImageView imageView = imageViewRef.get();
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void onRightNaviBtnClick(View view) {
        super.onRightNaviBtnClick(view);
    }

    /**
     * Restarts from page 1 in REFRESHING state; after the request page is 2, as after the first
     * load.
     */
    public void refreshData() {
        page = 1;
        ((SightPlusApplication) getApplication()).user();
        loadingState = LOADING_STATE.REFRESHING;
        presenter.loadDynamics("", targetUserId, pageSize, page, "");
        page++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                // Retry button on the failed layout reloads from the first page.
                refreshData();
                break;
            case R.id.finish:
                finish();
                break;
            case R.id.edit:
                NavigateUtils.navigateToProfileActivity(this);
                break;
        }
    }

    @Override
    public void onDynamicsLoaded(BaseModel object) {
        // Cleared on both success and failure so a later scroll to the end may request again.
        loadingMore = false;
        loadingLayout.setVisibility(View.GONE);
        if (object != null) {
            adapterWrapper.setLoadMoreLayout(R.layout.default_loading);
            PersonDynamicResponse.ResultBean result = ((PersonDynamicResponse) object).result;
            items = (ArrayList<PersonDynamicResponse.ResultBean.ItemsBean>) result.items;
            // Only a load-more reply moves page on here; initial and refresh requests already
            // moved it when they were sent.
            if (loadingState == LOADING_STATE.LOADING_MORE) {
                page++;
            } else if (loadingState == LOADING_STATE.INITIALIZING || loadingState == LOADING_STATE.REFRESHING) {
                // An empty first page or refresh shows the empty layout instead of the list.
                if (items.size() <= 0) {
                    showEmpty();
                } else {
                    showContent();
                }
            }
            contentAdapter.setData(result.items, loadingState);
            adapterWrapper.notifyDataSetChanged();

            // A page shorter than pageSize is taken as the last one, so the wrapper gets 0 instead
            // of the loading layout.
            if (result.items.size() == pageSize) {
                adapterWrapper.setLoadMoreLayout(R.layout.default_loading);
            } else {
                adapterWrapper.setLoadMoreLayout(0);
            }
        }
    }

    @Override
    public void onDynamicsFailed(BaseModel object) {
        loadingMore = false;
        showError();
        // Clearing items makes the load-more check fail until a later page arrives.
        if (items != null) {
            items.clear();
            contentAdapter.clearData();
        }
    }

    @Override
    public void onProfileLoaded(BaseModel object) {//person profile
        if (object != null) {
            ProFileResponse.TempUser result = ((ProFileResponse) object).result;

            // Falls back to the nickname from the intent when the server returns an empty one.
            nameText.setText(TextUtils.isEmpty(result.getNickName()) ? nickName : result.getNickName());
            //设置自介
            signatureText.setText(result.getSignature());
            // Replaces the backdrop with a blur of the server avatar, used when updateHeader had
            // no avatar URL.
            loadBlurredAvatar(result.getAvatar());

            //加载头像
            GlideUtils.setListImage(SightPlusApplication.getContext(), result.getAvatar(), headImage, R.drawable.me_tx_man);
        }
    }

    @Override
    public void onProfileFailed(BaseModel object) {

    }

    @Override
    public void onItemClick(View view, int position, PersonDynamicResponse.ResultBean.ItemsBean data) {
        //有视频则打开视频，否则打开图片
        if (!TextUtils.isEmpty(data.video)) {
            NavigateUtils.navigateToMediaViewActivity(this, data.video, "ACTION_FROM_PERSON_MAIN");
        } else if (!TextUtils.isEmpty(data.photo)) {
            NavigateUtils.navigateToMediaViewActivity(this, data.photo, "ACTION_FROM_PERSON_MAIN");

        }
    }

    @Override
    public void onItemDelete(View v, final int position, final PersonDynamicResponse.ResultBean.ItemsBean data) {//删除动态
        final SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();

        // Delete is only acted on when the signed-in user's id equals the shown user's id; the
        // login check runs before the request is sent.
        if (user != null && targetUserId != null && user.getUserId().equals(targetUserId)) {//用户自己的内容支持删除
            LoginGuard.check(this, new LoginGuard.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    // Position is stored before the request so the success callback knows which
                    // row to remove.
                    pendingDeletePosition = position;
                    presenter.deleteItem(user.getToken(), data.id);
                }
            });
        }
    }

    @Override
    public void onDeleteSuccess(BaseModel object) {//delete success
        if (object != null) {
            baseHelper().showToast(getString(R.string.delete_success));
            // Uses the position stored when the delete was requested.
            contentAdapter.removeItem(pendingDeletePosition);
            adapterWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteFailed(BaseModel object) {//delete failed
        baseHelper().showToast(getString(R.string.delete_failed));
    }

    /**
     * Each of the four show methods makes at most one of the loading, empty and failed layouts
     * visible; showContent hides all three so the list shows through.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }

    public void showError() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }
}
