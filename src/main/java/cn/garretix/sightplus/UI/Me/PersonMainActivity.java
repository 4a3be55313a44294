/*
 * Shows the signed-in user's personal page: a header with avatar, blurred background, nickname and
 * signature above a three-column staggered grid of posts fetched page by page through the
 * presenter. initView wires the grid, header and scroll listener, then starts the first load. The
 * presenter reports back through onLoadSuccess, onLoadFailed and onDeleteSuccess. The shared
 * fields page, loadState, loadingMore and items carry paging state between the scroll listener,
 * the request methods and those callbacks. Scrolling also fades the navigation bar from
 * transparent to opaque white, with text changing from white to black.
 */
package cn.garretix.sightplus.UI.Me;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse;
import cn.garretix.sightplus.general.net.RequestWrapper;
import cn.garretix.sightplus.general.utils.GlideUtils;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;
import cn.garretix.sightplus.general.utils.StatusBarUtil;

import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.PersonDynamicAdapter;
import unnamed.ItemActionListener;
import unnamed.LoadMoreAdapter;
import unnamed.PersonMainPresenter;
import unnamed.LoginGuard;
import unnamed.SpaceItemDecoration;
import unnamed.BlurUtils;

public class PersonMainActivity extends BaseActivity implements View.OnClickListener, PersonDynamicAdapter.OnItemClickListener, ItemActionListener.ItemActionCallback {
    /**
     * Sends paging and delete requests and calls this activity's load, update and delete callbacks
     * with the results.
     */
    private PersonMainPresenter presenter = new PersonMainPresenter(this);


    /**
     * Opens the media viewer for a tapped post; a non-empty video wins over the photo, and a post
     * with neither does nothing.
     */
    @Override
    public void onItemClick(View itemView, final int position, final PersonDynamicResponse.ResultBean.ItemsBean item) {
        if (!TextUtils.isEmpty(item.video)){
            NavigateUtils.navigateToMediaViewActivity(this,item.video, "ACTION_FROM_PERSON_MAIN");
        }else if (!TextUtils.isEmpty(item.photo)){
            NavigateUtils.navigateToMediaViewActivity(this,item.photo,"ACTION_FROM_PERSON_MAIN");
        }

    }


    /**
     * Deletion runs only once LoginGuard reports a login; the user is read before the check, so
     * the token comes from the user object as it was at tap time.
     */
    @Override
    public void onDeleteClick(View actionView, final int position, final PersonDynamicResponse.ResultBean.ItemsBean item) {
        final SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();
        LoginGuard.check(this, new LoginGuard.LoginCallback() {
            @Override
            public void onLoggedIn() {
                // Remembered so onDeleteSuccess can remove the matching row; a second delete
                // before the first answer overwrites it.
                deletePosition = position;
                presenter.deleteItem(user.getToken(), item.id);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; views are looked up in initView.
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_person_main);
    }

    private RecyclerView recyclerView;
    private LinearLayout loadingView;
    private PersonDynamicAdapter adapter;
    private ArrayList<PersonDynamicResponse.ResultBean.ItemsBean> items;
    private RelativeLayout naviBar;
    private TextView editButton;
    private ImageView backButton;

    /**
     * Builds the grid, header and overlays, attaches the scroll logic, and finally requests the
     * first page. The load must come last because its callbacks touch adapter and wrapperAdapter.
     */
    @Override
    protected void initView() {
        super.initView();
        ImageView finishButton = (ImageView) findViewById(R.id.finish);
        editButton = (TextView) findViewById(R.id.edit);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        emptyView = (LinearLayout) findViewById(R.id.loading_empty);
        failedView = (LinearLayout) findViewById(R.id.loading_failed);
        Button reloadBtn = (Button) findViewById(R.id.reload);
        reloadBtn.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_personal);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5));
        // Vertical scrolling is gated by isScrollable, which starts true and is not changed
        // anywhere in the activity.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return isScrollable;
            }
        };

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The inner adapter is built over dataList and wrapped in LoadMoreAdapter, which becomes
        // the RecyclerView's adapter; both must be notified through wrapperAdapter.
        adapter = new PersonDynamicAdapter(getApplicationContext(), dataList);
        adapter.setOnItemClickListener(this);
        wrapperAdapter = new LoadMoreAdapter<>(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Inflated against the RecyclerView for layout params but not attached, since the adapter
        // places it as a header row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.person_header_view, recyclerView, false);
        adapter.addHeaderView(headerView);
        headImage = (ImageView) headerView.findViewById(R.id.person_head);
        blurHeadBg = (ImageView) headerView.findViewById(R.id.blur_headbg);
        naviBar =  (RelativeLayout) findViewById(R.id.naviBar);
        backButton = (ImageView) findViewById(R.id.finish);
        editButton = (TextView) findViewById(R.id.edit);
        nameText = (TextView) headerView.findViewById(R.id.person_name);
        signatureText = (TextView) headerView.findViewById(R.id.person_signature);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // Allocated once with one slot per span (three here) and reused on every scroll
                // event.
                if (lastPositions == null) {
                    lastPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = findMax(lastPositions);
                // Accumulates every dy, so this is the grid's offset from its first scroll, not a
                // position read from the layout.
                scrollDistance +=dy;
                int backgroundColor=16777215;
                int textColor=0;
                System.out.println("sumY dy:"+dy);
                // Below or at zero the bar is fully transparent (alpha 0 white) with white text;
                // past scrollThreshold it is opaque white with black text and a light status bar;
                // in between both colours are interpolated.
                if (scrollDistance <=0) {
                    backButton.setImageResource(R.drawable.back_white);
                   System.out.println("sumY sumY <= 0:"+scrollDistance);
                    backgroundColor=16777215;
                    textColor=0xffffffff;
                } else if (scrollDistance > scrollThreshold) {
                    System.out.println("sumY sumY > duration:"+scrollDistance);
                    backButton.setImageResource(R.drawable.back_icon_black);
                    StatusBarUtil.StatusBarLightMode(PersonMainActivity.this);
                    backgroundColor=0xffffffff;
                    textColor=0xff000000;
                } else {
                    System.out.println("sumY:"+scrollDistance);
                    StatusBarUtil.StatusBarDarkMode(PersonMainActivity.this,1);
                     // Because scrollThreshold is a float the fraction is not truncated: at
                     // scrollDistance 100 it is 0.5, giving a bar about half opaque and text
                     // midway from white to black.
                     backgroundColor = (int) argbEvaluator.evaluate(scrollDistance / scrollThreshold, 16777215, 0xffffffff);
                     textColor = (int) argbEvaluator.evaluate(scrollDistance / scrollThreshold, 0xffffffff, 0xff000000);

                }
                naviBar.setBackgroundColor(backgroundColor);
                editButton.setTextColor(textColor);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                // load the next page once a full page is shown and the list rests on its last item,
                // unless that page is still being loaded
                if (!loadingMore && items != null && items.size() == pageSize && childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == itemCount - 1) {
                    SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();
                    // loadingMore is raised before the request so later idle events cannot send
                    // the same page twice. page is not advanced here; onLoadSuccess advances it
                    // only after the page arrives.
                    loadState = LOADING_STATE.LOADING_MORE;
                    loadingMore = true;
                    presenter.loadPage(user.getToken(), user.getUserId(), pageSize, page, "");
                }
            }
        });
        editButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        loadInitialPage();
    }

    /**
     * Returns the furthest visible position across the spans, e.g. last positions {14, 16, 15}
     * give 16; the array must have at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private ArgbEvaluator argbEvaluator=new ArgbEvaluator();
    private boolean isScrollable = true;
    private int lastVisiblePosition;
    private int[] lastPositions;
    /**
     * Used both as the requested page size and as the test for whether more pages may exist: a
     * page of exactly 18 items keeps load-more alive.
     */
    private int pageSize = 18;
    /**
     * The next page number to request; loadInitialPage and refresh leave it at 2 after requesting
     * page 1.
     */
    private int page = 1;
    /**
     * Backing list handed to the inner adapter.
     */
    private List<PersonDynamicResponse.ResultBean.ItemsBean> dataList = new ArrayList<>();
    private LoadMoreAdapter wrapperAdapter;
    /**
     * Tells onLoadSuccess and the adapter whether the arriving page replaces the list or extends
     * it.
     */
    private LOADING_STATE loadState = LOADING_STATE.INITIALIZING;
    /**
     * True from the moment a load-more request is sent until either load callback clears it.
     */
    private boolean loadingMore;
    private ImageView headImage;
    private TextView nameText;
    private TextView signatureText;
    private int scrollDistance = 0;
    /**
     * Scroll distance in pixels over which the navigation bar finishes its colour change.
     */
    private float scrollThreshold = 200;
    private ImageView blurHeadBg;
    private LinearLayout emptyView;
    private LinearLayout failedView;


    /**
     * Re-reads avatar, blurred background, nickname and signature on each resume, so values edited
     * on the profile screen show on return. An empty nickname or signature leaves the previous
     * text in place.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SightPlusApplication application = (SightPlusApplication) getApplication();
        SightPlusApplication.User user = application.user();
            loadAvatar(user);
            String portraitPath = user.getAvatar();
        loadBlurredHead(portraitPath);
        nickname = ProfileUtil.getUserInfo(application, "nickname");
        if (!TextUtils.isEmpty(nickname)) {
            nameText.setText(nickname);
        }
        signature = ProfileUtil.getUserInfo(application, "signature");
        if (!TextUtils.isEmpty(signature)) {
            signatureText.setText(signature);
        }
    }

    private void loadAvatar(SightPlusApplication.User user) {
        GlideUtils.setCircleTargetImage(this, user.getAvatar(), user.getAvatarKey(), headImage,R.drawable.me_tx_man);
    }
    /**
     * Prefers a blurred image whose file path is stored in shared preferences. If no path is
     * stored or decoding yields null, the portrait is blurred afresh on a new thread.
     */
    private void loadBlurredHead(String portraitPath) {
        String headBGFilePath = SharedPreferencesUtil .getString(this, RequestWrapper.BLURED_HEAD_IMAGE);
         Bitmap bitmap = null;
        if (!TextUtils.isEmpty(headBGFilePath)) {
            bitmap= BitmapFactory.decodeFile(headBGFilePath);
        }
        if (bitmap!=null){
            blurHeadBg.setImageBitmap(bitmap);
        }else {
            BlurHeadTask task = new BlurHeadTask(portraitPath, this, blurHeadBg);
            WeakReference<BlurHeadTask> blurHeadTaskWeakReference =new WeakReference<BlurHeadTask>(task);
             new Thread(blurHeadTaskWeakReference.get()).start();
        }
    }

    /**
     * Blurs the portrait off the main thread and posts the bitmap back on the UI thread. The
     * activity and image view are held weakly, so if either has been collected the result is
     * dropped.
     */
    public static class BlurHeadTask implements Runnable{
        private final WeakReference<ImageView> imageRef;
        private String url;
        private static WeakReference<Activity> activityRef;
        public BlurHeadTask(String portraitPath,Activity activity,ImageView imageView) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.imageRef =new WeakReference<ImageView>(imageView);
            this.url =portraitPath;
        }

        /**
         * BlurUtils.blur runs on the worker thread; only setImageBitmap is posted to the UI
         * thread.
         */
        @Override
        public void run() {
            final Bitmap blurred = BlurUtils.blur(url,2);
            if (activityRef!=null){
                Activity activity = activityRef.get();
                if (activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageRef!=null){
                                ImageView imageView = imageRef.get();
                                if (imageView!=null){
                                    imageView.setImageBitmap(blurred);
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Shows the loading overlay, marks the request as INITIALIZING, and asks for the current page,
     * which is 1 on first use.
     */
    private void loadInitialPage() {
        final SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();
        showLoading();
        loadState = LOADING_STATE.INITIALIZING;
        presenter.loadPage(user.getToken(), user.getUserId(), pageSize, page, "");
        // Advanced right after sending, so the first load-more asks for page 2.
        page++;
    }

    @Override
    protected void onRightNaviBtnClick(View view) {
        super.onRightNaviBtnClick(view);
    }

    /**
     * Restarts paging from page 1 with state REFRESHING. The loading overlay is not shown;
     * onLoadSuccess switches to content or empty, onLoadFailed back to the error view.
     */
    public void refresh() {
        page = 1;
        final SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();
        loadState = LOADING_STATE.REFRESHING;
        presenter.loadPage(user.getToken(), user.getUserId(), pageSize, page, "");
        page++;
    }

    /**
     * Reload restarts paging, the back arrow closes the screen, and the edit label opens the
     * profile editor.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload:
                refresh();
                break;
            case R.id.finish:
                finish();
                break;
            case R.id.edit:
                NavigateUtils.navigateToProfileActivity(PersonMainActivity.this);
                break;
            default:
                break;

        }
    }


    private String nickname;
    private String signature;
    /**
     * Starts at -1 until a delete is confirmed through LoginGuard.
     */
    private int deletePosition=-1;


    /**
     * Clears loadingMore and hides the loading overlay before checking the response. With a null
     * response nothing else changes, and the footer stays set to the loading layout.
     */
    @Override
    public void onLoadSuccess(BaseModel response) {
        loadingMore = false;
        loadingView.setVisibility(View.GONE);
        wrapperAdapter.setLoadMoreLayout(R.layout.default_loading);
        if (response != null) {
            PersonDynamicResponse personDynamicResponse = ((PersonDynamicResponse) response);
            PersonDynamicResponse.ResultBean result = personDynamicResponse.result;
            items = (ArrayList<PersonDynamicResponse.ResultBean.ItemsBean>) result.items;
            // A load-more success advances page, since that request did not. A first load or
            // refresh instead picks the empty or content overlay by item count.
            if (loadState == LOADING_STATE.LOADING_MORE) {
                page++;
            } else if (loadState == LOADING_STATE.INITIALIZING || loadState == LOADING_STATE.REFRESHING) {
                if (items.size() <= 0) {
                    showEmpty();
                } else {
                    showContent();
                }
            }
            adapter.updateData(result.items, loadState);
            wrapperAdapter.notifyDataSetChanged();
            // A full page of 18 keeps the loading footer so scrolling can ask for more. A shorter
            // page, e.g. 7 items, passes 0 instead of the footer layout.
            if (result.items.size() == pageSize) {
                wrapperAdapter.setLoadMoreLayout(R.layout.default_loading);
            } else {
                wrapperAdapter.setLoadMoreLayout(0);
            }
        }
    }



    /**
     * Shows the error overlay and passes 0 instead of the footer layout. Clearing items also makes
     * its size differ from pageSize, so no further load-more fires until a reload succeeds.
     */
    @Override
    public void onLoadFailed(BaseModel response) {
        loadingMore = false;
        showError();
        wrapperAdapter.setLoadMoreLayout(0);
        if (items != null) {
            items.clear();
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Update results are received but not acted on in this activity.
     */
    @Override
    public void onUpdateSuccess(BaseModel response) {
    }

    @Override
    public void onUpdateFailed(BaseModel response) {

    }

    /**
     * Removes the row stored in deletePosition when the presenter reports success; a null response
     * leaves the list untouched.
     */
    @Override
    public void onDeleteSuccess(BaseModel response) {
        if (response != null) {
            baseHelper().showToast(getString(R.string.delete_success));
            adapter.removeItem(deletePosition);
            wrapperAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDeleteFailed(BaseModel response) {
        baseHelper().showToast(getString(R.string.delete_failed));
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    /**
     * 显示加载错误
     */
    public void showError() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示为空
     */
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }

    /**
     * 显示正常内容
     */
    public void showContent() {
        // Content is shown by hiding all three overlays; the grid itself is never hidden by these
        // methods.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }
    /**
     * Tags which request a page answers, so onLoadSuccess and the adapter know whether to advance
     * paging, choose an overlay, or extend the list.
     */
    public enum LOADING_STATE {
        REFRESHING,
        LOADING_MORE,
        INITIALIZING
    }

}
