/*
 * Shows AR content as a horizontal strip of category tabs, with a history tab always first, above
 * a row of item tiles for the selected tab; tapping a tile either downloads its content or, once
 * downloaded, records it in history and opens the AR view. loadData draws any cached ARResult at
 * once, then asks SceneEntryPresenter for a fresh list, which comes back through
 * onArResult/onArError; favorites come back through onFavResult/onFavError. The static
 * downloadStates map (item id to 0/1/2) is shared by every tile and persisted through
 * ARHistroryHelper. Each tile is tagged with its item id, so updateProgress, setDownloadResult and
 * onItemLoad can find it with findViewWithTag. initViews must run before any tab or tile code,
 * because it assigns the container fields and downloadStates.
 */
package cn.garretix.sightplus.fragment;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.ar.ShowFragment;
import cn.garretix.sightplus.domain.ar.ZTCFavResponse;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.general.utils.ARHistroryHelper;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.PieProgressView;
import cn.garretix.sightplus.model.ARResult;

import com.bumptech.glide.Glide;
import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.AbTest;
import unnamed.ArController;
import unnamed.Analytics;
import unnamed.EventBusHolder;
import unnamed.ProfileUpdatedEvent;
import unnamed.RotationHelper;
import unnamed.SceneContract;
import unnamed.SceneEntryPresenter;
import unnamed.ScreenUtils;

/**
 * Acts as the click listener for the reload panel and the record button, and as the presenter's
 * callback, so one instance drives both the network results and the view state.
 */
public class SceneEntryFragment extends BaseFragment implements View.OnClickListener, SceneContract.Callback {
    /**
     * Static, so the states outlive this fragment instance; initViews replaces it with the stored
     * copy, and getDownloadState reads a missing id as 0.
     */
    public static HashMap<String, Integer> downloadStates; //0:未下载，1:下载中，2:已下载
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabsContainer;
    private String logTag = "SceneEntryFragment";
    private LayoutInflater inflater;
    private LinearLayout itemsContainer;
    /**
     * Holds the items opened from tiles, with the most recently opened on top; it is reloaded from
     * storage each time the history tab is shown.
     */
    private Stack<ARResult.ResultBean.ItemsBean> historyStack;
    private String selectedTag = null;
    private View indicatorView;
    /**
     * For a category tab the tag is the category id; the history tab has no tag, so getTag()
     * returns null while history is selected.
     */
    private View selectedTab;
    /**
     * The tile currently marked selected; addItemView and updateDownloadStates re-point it to the
     * new view when tiles are rebuilt for selectedIeId.
     */
    private View selectedItemView;
    /**
     * Set only by onItemLoad and cleared on deselection; it is how a tile keeps its selected look
     * across rebuilds of the item row.
     */
    private String selectedIeId = null;
    private SceneEntryPresenter presenter = new SceneEntryPresenter(this);
    private ARResult arResult;

    public int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.layout_scene_entry, null);
        // Kept for initViews, addHistoryTab and addItemView, which inflate tabs and tiles later,
        // so those must not run before onCreateView.
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView because it needs both getActivity() and
        // getView().
        loadData();
    }

    private void loadData() {
        // A cached result is drawn at once, so the user sees the last known list while the network
        // request runs.
        arResult = ARHistroryHelper.readARResult(getActivity());
        if (arResult != null) {
            initViews(arResult.getResult());
        } else {
            // The spinner is shown only when there is no cache to draw.
            setLoadingVisible(true);
            setReloadVisible(false);
        }

        // The request is sent even when a cache was drawn; a successful reply redraws everything
        // through onArResult.
        presenter.loadArList(ARHistroryHelper.getLanguage(getActivity()));
    }

    @Override
    public void onArResult(ARResult result) {
        // The callback can arrive after the fragment's view is gone or it has detached; getView()
        // would then be null in setLoadingVisible. The same holds for the callbacks below.
        if (getView() == null) {
            return;
        }
        setLoadingVisible(false);
        // An error code of "0" counts as success; any other code shows the server's message and
        // offers a reload.
        if (result.getErrorCode().equals("0")) {
            initViews(result.getResult());
            // Written after drawing, so the next loadData can show this result before its own
            // request returns.
            ARHistroryHelper.writeARResult(getActivity(), result);
        } else {
            Toaster.showToast(getActivity(), result.getErrorMessage());
            setReloadVisible(true);
        }
    }

    @Override
    public void onArError() {
        if (getView() == null) return;
        // With a cached result already on screen, a network failure is silent; reload is offered
        // only when nothing was drawn.
        if (arResult == null) {
            setLoadingVisible(false);
            setReloadVisible(true);
        }
    }

    @Override
    public void onFavResult(ZTCFavResponse result) {
        if (getView() == null) {
            return;
        }
        setLoadingVisible(false);
        // Favorites are requested by showCategory for tag "0", so this reply fills the tile row of
        // that tab.
        showFavorites(result.getResult(), "0");
    }

    @Override
    public void onFavError() {
        if (getView() == null) {
            return;
        }
        setLoadingVisible(false);
        setReloadVisible(true);
    }

    private void setLoadingVisible(boolean visible) {
        View loadingview = getView().findViewById(R.id.loadingLayout);
        loadingview.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setReloadVisible(boolean visible) {
        View reloadView = getView().findViewById(R.id.reloadLayout);
        reloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener routes taps to onClick, whose reloadLayout case calls loadData again.
        reloadView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, which is the only place this fragment
        // subscribes.
        EventBusHolder.bus.unregister(this);
    }

    private void initViews(final ARResult.ResultBean result) {
        ArLog.d(logTag, "initViews");
        // Looked up before the rebuild so the end of this method can decide whether a selected
        // tile should stay selected.
        ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");
        tabScrollView = (HorizontalScrollView) getView().findViewById(R.id.hsv);
        itemsContainer = (LinearLayout) getView().findViewById(R.id.arLayout);
        tabsContainer = (LinearLayout) getView().findViewById(R.id.tabsContaier);
        indicatorView = getView().findViewById(R.id.selectedIndicView);

        final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.prsBar);
        Drawable drawable = progress.getIndeterminateDrawable();
        // MULTIPLY with white tints the spinner's drawable in place.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // initViews can run twice per load (cache, then fresh result), so registering is guarded
        // to avoid a second subscription.
        if (!EventBusHolder.bus.isRegistered(this)) {
            EventBusHolder.bus.register(this);
        }


        getView().findViewById(R.id.ll_login_registe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateUtils.navigateToLogin(getActivity(), -1);
            }
        });
        getView().findViewById(R.id.no_fav_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // The in-memory map is replaced by the stored one on every rebuild; null means nothing has
        // been stored yet.
        downloadStates = ARHistroryHelper.readARCompletedMap(getActivity());
        if (downloadStates == null) {
            downloadStates = new HashMap<>();
        }

        // Clearing first keeps a second initViews call from adding a second set of tabs; the
        // history tab is then re-added at position 0.
        tabsContainer.removeAllViews();

        addHistoryTab();

        // Each category becomes a tab tagged with its id; the default-selection code below and
        // updateDownloadStates look views up by these tags.
        for (final ARResult.ResultBean.CategoryBean category : result.getCategory()) {
            final View itemView = inflater.inflate(R.layout.layout_tab_title, null);
            itemView.setTag(category.getId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a tab resets the previous tab's title to normal weight and 12sp
                    // before the new category is drawn and the indicator slides under it.
                    v.setSelected(true);
                    if (selectedTab != null && selectedTab != v) {
                        selectedTab.setSelected(false);
                        View textTitle = selectedTab.findViewById(R.id.tvTitle);
                        ((TextView) textTitle).setTypeface(null, Typeface.NORMAL);
                        ((TextView) textTitle).setTextSize(12);
                    }
                    showCategory(result, category.getId());
                    selectedTab = v;
                    animateIndicator(v);
                }
            });
            ((TextView) itemView.findViewById(R.id.tvTitle)).setText(category.getName());
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginRight = ScreenUtils.dp2px(getActivity(), 20);
            int margin = ScreenUtils.dp2px(getActivity(), 5);
            lparam.setMargins(0, margin, marginRight, margin);
            tabsContainer.addView(itemView, lparam);

            // A tab chosen before this rebuild still carries its category id, so the new tab with
            // the same id takes over the selection and the user stays on the same category after a
            // refresh.
            if (selectedTab != null) {
                showCategory(result, (String) selectedTab.getTag());
                String selectedId = (String) selectedTab.getTag();
                String itemId = (String) itemView.getTag();
                if (selectedId != null && itemId != null && selectedId.equals(itemId)) {
                    itemView.setSelected(true);
                    selectedTab = itemView;
                }
            }
        }

        final View indicBgView = getView().findViewById(R.id.indicBgView);
        // Runs once after layout: if the indicator background is narrower than the screen it is
        // widened to screen width, then the listener removes itself.
        indicBgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = indicBgView.getWidth();
                if (width < ScreenUtils.getScreenWidth(getActivity())) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) indicBgView.getLayoutParams();
                    llp.width = ScreenUtils.getScreenWidth(getActivity());
                    indicBgView.setLayoutParams(llp);
                }
                indicBgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        // When the application flags a cache clear, the old selection is dropped so the default
        // tab below is chosen again.
        if (SightPlusApplication.getApplication().needUpdateByClearCache && selectedTab != null) {
            selectedTab.setSelected(false);
            selectedTab = null;
        }

        // With no selection, the click is posted so it runs after the new tabs are laid out, since
        // animateIndicator reads their x and width; with three categories the one at index 1 is
        // clicked, with one category the one at index 0.
        if (result.getCategory().size() > 0) {
            if (selectedTab == null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getCategory().size() > 1) {
                            tabsContainer.findViewWithTag(result.getCategory().get(1).getId()).performClick();
                        } else if (result.getCategory().size() == 1) {
                            tabsContainer.findViewWithTag(result.getCategory().get(0).getId()).performClick();
                        }

                    }
                });
            } else {
                // With a tab kept from before, only the tile icons and selection are refreshed
                // from downloadStates.
                updateDownloadStates();
            }
        }
        // A selected tile keeps its state only while ShowFragment is visible; otherwise both the
        // view state and selectedIeId are cleared.
        if (selectedItemView != null && selectedItemView.isSelected()) {
            if (showFragment == null || !showFragment.isVisible()) {
                selectedItemView.setSelected(false);
                selectedIeId = null;
            }

        }
    }


    /**
     * Clears the selected tile and, in test group B, hides its video icon; it does nothing when no
     * tile is selected.
     */
    public void resetSelection() {
        if (selectedItemView != null && selectedItemView.isSelected()) {
            selectedItemView.setSelected(false);
            selectedIeId = null;
            hideVideoIcon(selectedItemView);
        }
    }

    private void addHistoryTab() {
        // getText and getActivity need the fragment attached, so a detached fragment simply gets
        // no history tab.
        if (isAdded()) {
            final View historyTab = inflater.inflate(R.layout.layout_tab_title, null);
            historyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyTab.setSelected(true);
                    if (selectedTab != null && selectedTab != v) {
                        selectedTab.setSelected(false);
                        View textTitle = selectedTab.findViewById(R.id.tvTitle);
                        ((TextView) textTitle).setTypeface(null, Typeface.NORMAL);
                        ((TextView) textTitle).setTextSize(12);
                    }
                    // showHistory only adds views, so the row is emptied here first.
                    itemsContainer.removeAllViews();
                    showHistory();
                    selectedTab = v;
                    animateIndicator(v);
                }
            });
            ((TextView) historyTab.findViewById(R.id.tvTitle)).setText(getText(R.string.ar_history));
            historyTab.findViewById(R.id.ivHistroty).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginRight = ScreenUtils.dp2px(getActivity(), 20);
            int margin = ScreenUtils.dp2px(getActivity(), 5);
            // Only the history tab gets the 14dp left margin, which gives the whole strip its
            // leading gap.
            lparam.setMargins(ScreenUtils.dp2px(getActivity(), 14), margin, marginRight, margin);
            tabsContainer.addView(historyTab, lparam);
        }
    }

    /**
     * Hides every status panel, then fills the row from the stored stack: a delete icon followed
     * by tiles, or the empty-history text when there is nothing.
     */
    private void showHistory() {
        setLoadingVisible(false);
        getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.GONE);
        getView().findViewById(R.id.ll_login_registe).setVisibility(View.GONE);
        getView().findViewById(R.id.no_fav_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.reloadLayout).setVisibility(View.GONE);
        this.historyStack = ARHistroryHelper.readStack(getActivity());
        if (historyStack != null) {
            if (historyStack.size() > 0) {
                getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.GONE);
                ImageView ivDel = new ImageView(getActivity());
                ivDel.setImageResource(R.drawable.icon_del);
                LinearLayout.LayoutParams delParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = ScreenUtils.dp2px(getActivity(), 10);
                delParam.setMargins(margin, 0, margin, 0);
                delParam.gravity = Gravity.CENTER;
                itemsContainer.addView(ivDel, delParam);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the stack is emptied and persisted before the row is
                        // cleared; getView() is checked because the dialog can outlive the
                        // fragment's view.
                        ARHistroryHelper.showClearDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                historyStack.clear();
                                ARHistroryHelper.writeStack(getActivity(), historyStack);
                                itemsContainer.removeAllViews();
                                if (getView() != null) {
                                    getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });

                // Walks from the top of the stack down, so the most recently opened item comes
                // first: after opening A, B, then C the row shows C, B, A.
                for (int i = historyStack.size() - 1; i >= 0; i--) {
                    addItemView(historyStack.get(i));
                }
            } else {
                getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.VISIBLE);
            }
        } else {
            // An empty stack is created so later taps in addItemView can push onto it.
            historyStack = new Stack<ARResult.ResultBean.ItemsBean>();
            getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the tile row for one tab: the favorites tab (tag "0") either asks the presenter or
     * shows the login prompt, while any other tag draws the items stored under that category id.
     */
    private void showCategory(ARResult.ResultBean result, String tag) {
        setLoadingVisible(false);
        itemsContainer.removeAllViews();
        getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.GONE);
        getView().findViewById(R.id.ll_login_registe).setVisibility(View.GONE);
        getView().findViewById(R.id.no_fav_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.reloadLayout).setVisibility(View.GONE);
        if ("0".equals(tag)) {//0是收藏
            if (SightPlusApplication.getApplication().isUserLogin()) {
                setLoadingVisible(true);
                // The spinner stays up until onFavResult or onFavError hides it.
                presenter.loadFavorites(SightPlusApplication.getApplication().user().getUserId());
            } else {
                getView().findViewById(R.id.ll_login_registe).setVisibility(View.VISIBLE);
            }

        } else {
            // A category with no entry in the items map leaves the row empty, with no empty-state
            // text.
            List<ARResult.ResultBean.ItemsBean> list = result.getItems().get(tag);
            if (list != null) {
                for (ARResult.ResultBean.ItemsBean item : list) {
                    addItemView(item);
                }

                ARResult.ResultBean.CategoryBean category = ARHistroryHelper.findCategoryById(tag, result.getCategory());

                // A "1" in show_more adds a 44dp button after the tiles, which leaves this screen
                // through returnToHome.
                if (category != null && category.getShow_more() != null && category.getShow_more().equals("1")) {
                    View moreBtn = inflater.inflate(R.layout.layout_more_btn, null);
                    int dp44 = ScreenUtils.dp2px(getActivity(), 44);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dp44, dp44);
                    llp.gravity = Gravity.CENTER;
                    itemsContainer.addView(moreBtn, llp);

                    moreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnToHome();
                        }
                    });
                }
            }
        }
    }

    /**
     * Draws the favorites reply; an empty list shows the no-favorites panel, while a null list
     * leaves the row blank.
     */
    private void showFavorites(ZTCFavResponse.ResultBean category, String tag) {
        setLoadingVisible(false);
        itemsContainer.removeAllViews();
        getView().findViewById(R.id.tvEmptyHistory).setVisibility(View.GONE);
        getView().findViewById(R.id.ll_login_registe).setVisibility(View.GONE);
        getView().findViewById(R.id.no_fav_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.reloadLayout).setVisibility(View.GONE);
        List<ARResult.ResultBean.ItemsBean> list = category.getCategory();
        if (list != null) {
            for (ARResult.ResultBean.ItemsBean item : list) {
                addItemView(item);
            }
            if (list.size() <= 0) {
                getView().findViewById(R.id.no_fav_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    private void returnToHome() {
        // The host activity must be a FoundActivity, or the cast throws.
        FoundActivity foundActivity = (FoundActivity) getActivity();
        // Pauses AR, switches the host to tab 1 and shows its bottom bar before this fragment
        // hides itself.
        foundActivity.arView.pauseAR();
        foundActivity.setTab(1);
        foundActivity.setBottomBarVisible(true);
        ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");
        // When the AR show screen is open it is popped and scanning restarts, so the home tab does
        // not come back to a stale AR view.
        if (showFragment != null && showFragment.isVisible()) {
            getFragmentManager().popBackStack();
            ArController.restartScan();
        }
        hideFragment();
    }

    /**
     * Adds this fragment to the bottom container under the given tag the first time, or shows it
     * again later; either way a visible record-scan fragment is hidden in the same transaction.
     */
    public void showIn(FragmentManager fm, String tag) {

        Fragment recordScanFragment = fm.findFragmentByTag("TAG_RECORD_SCAN");

        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction().add(R.id.fragBottomContainer, this, tag);
            if (recordScanFragment != null && recordScanFragment.isVisible()) {
                ft.hide(recordScanFragment);
            }
            // commitAllowingStateLoss lets this run after the activity saved its state, at the
            // cost of the change being lost if that state is restored.
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = fm.beginTransaction().show(this);
            if (recordScanFragment != null && recordScanFragment.isVisible()) {
                ft.hide(recordScanFragment);
            }
            ft.commitAllowingStateLoss();
            // Coming back on the favorites tab re-clicks it, so the list is fetched again for the
            // current login.
            if (selectedTab != null && "0".equals(selectedTab.getTag())) {
                selectedTab.performClick();
            }
        }
        // Running the transaction now means isVisible() and the views are current as soon as this
        // method returns.
        fm.executePendingTransactions();

    }

    public void hideFragment() {
        // A fragment that is detached or already hidden is left alone, so repeated calls are
        // harmless.
        if (!isAdded() || !isVisible()) return;
        android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.hide(this).commitAllowingStateLoss();
        getActivity().getFragmentManager().executePendingTransactions();
    }

    private void animateIndicator(View v) {
        float fromX = indicatorView.getX();
        // Centers a 60dp-wide indicator under the tab using integer pixels: at 2x density (120px),
        // a tab at x=300 and 200px wide gives 300 + (200-120)/2 = 340.
        float toX = v.getX() + (v.getWidth() - ScreenUtils.dp2px(getActivity(), 60)) / 2;
        ObjectAnimator movingAnim = ObjectAnimator.ofFloat(indicatorView, "x", fromX, toX);
        movingAnim.setDuration(300).start();
    }

    /**
     * Re-applies selection and icons to every tile whose id appears in downloadStates; the tile is
     * found anywhere in the fragment's view by its id tag.
     */
    private void updateDownloadStates() {
        for (Map.Entry<String, Integer> entry : downloadStates.entrySet()) {
            final String ieId = entry.getKey();
            entry.getValue();
            final View itemView = getView().findViewWithTag(ieId);
            if (itemView == null)
                continue;
            if (selectedIeId != null && selectedIeId.equals(ieId)) {
                itemView.setSelected(true);
                selectedItemView = itemView;
            }
            final ImageView ivWait = (ImageView) itemView.findViewById(R.id.ivWait);
            PieProgressView progressView = (PieProgressView) itemView.findViewById(R.id.viewDownloaing);
            // State 1 is left as it is, so a tile showing download progress keeps its progress
            // view.
            switch (getDownloadState(ieId)) {
                case 0:
                    ivWait.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    break;
                case 1:
                    break;
                case 2:
                    ivWait.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void addItemView(final ARResult.ResultBean.ItemsBean item) {
        // Called from callbacks that can fire after detach; getActivity() would then be null.
        if (!isAdded()) {
            return;
        }
        // Passing the application context to Glide ties image loads to the application rather than
        // to this activity.
        final Context context = getActivity().getApplicationContext();

        final View itemView = inflater.inflate(R.layout.layout_ar_entry_item, null);
        // The item id tag is what updateProgress, setDownloadResult, onItemLoad and
        // updateDownloadStates use to find this tile later.
        itemView.setTag(item.getIeId());
        final ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.arContentAvatar);
        final View itemViewMask = itemView.findViewById(R.id.arContentAvatarMask);
        final ImageView ivWait = (ImageView) itemView.findViewById(R.id.ivWait);
        final ImageView ivVideo = (ImageView) itemView.findViewById(R.id.ivVideo);
        final ImageView ivNew = (ImageView) itemView.findViewById(R.id.ivNew);
        if ("1".equals(item.getIsNew())) {
            ivNew.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
        }
        final PieProgressView progressView = (PieProgressView) itemView.findViewById(R.id.viewDownloaing);


        // Without a non-empty icon URL no load is started and the avatar keeps whatever the layout
        // gives it.
        if (item.getPhotoIcon() != null && item.getPhotoIcon().length() > 0) {
            Glide.with(context).load(item.getPhotoIcon()).placeholder(R.drawable.ar_item_placeholder).into(ivAvatar);
        }
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginRight = ScreenUtils.dp2px(getActivity(), 10);
        int margin = ScreenUtils.dp2px(getActivity(), 5);
        lparam.setMargins(10, margin, margin, margin);
        itemsContainer.addView(itemView, lparam);
        // Rebuilding the row re-selects the tile that onItemLoad last reported, and points
        // selectedItemView at the new view.
        if (selectedIeId != null && item.getIeId().equals(selectedIeId)) {
            itemView.setSelected(true);
            selectedItemView = itemView;
        }
        int downloadState = getDownloadState(item.getIeId());
        //an unfinished download is reset to not downloaded
        if (downloadState == 1) {
            downloadStates.put(item.getIeId(), 0);
            // The reset is saved straight away, so the stored map agrees with what the tile now
            // shows.
            ARHistroryHelper.writeARCompletedMap(getActivity(), downloadStates);
            downloadState = 0;
        }
        switch (downloadState) {
            case 0:
                ivWait.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                break;
            case 2:
                ivWait.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SightPlusApplication.User user = ((SightPlusApplication) getActivity().getApplication()).user();
                // Only a user object with an empty id is sent to login; a null user continues to
                // the download logic.
                if (user != null && user.getUserId().length() <= 0) {
                    NavigateUtils.navigateToLogin(getActivity(), -1);
                    return;
                }

                switch (getDownloadState(item.getIeId())) {
                    case 0:
                        // Without a network the tap only shows a toast and the state stays 0.
                        if (NetWorkUtils.isNetWorkConn(getActivity())) {
                            ivWait.setVisibility(View.GONE);
                            itemViewMask.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.VISIBLE);
                            ArController.download(item.getIeId());
                            // State 1 is kept in memory only; setDownloadResult later stores 2 or
                            // 0.
                            downloadStates.put(item.getIeId(), 1);
                        } else {
                            baseHelper().showToast(getString(R.string.scan_net_wrong));
                        }
                        break;
                    // Taps during a download are ignored.
                    case 1:

                        break;
                    case 2:
                        // In group B, once onItemLoad has shown the video icon on this tile, the
                        // next tap starts recording instead of reopening AR; the break skips the
                        // history and enterAR steps.
                        if (AbTest.group.equals("B")) {
                            ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");
                            if (showFragment != null && showFragment.isTipVisible() && v == selectedItemView && showFragment.isTipVisible()) {
                                showFragment.setTipVisibility(View.GONE);
                            }

                            if (ivVideo.getVisibility() == View.VISIBLE) {
                                if (showFragment != null) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("ieid", item.getIeId());
                                    Analytics.track(getActivity(), "ARCarRecButtonB", map);
                                    showFragment.showRecord();
                                }
                                break;
                            }

                        }
                        // Selects this tile and clears the previous one, including its group-B
                        // video icon.
                        v.setSelected(true);
                        if (selectedItemView != null && selectedItemView != v) {
                            selectedItemView.setSelected(false);
                            hideVideoIcon(selectedItemView);
                        }
                        selectedItemView = v;

                        ivWait.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        if (historyStack == null) {
                            historyStack = new Stack<ARResult.ResultBean.ItemsBean>();
                        }
                        // Moves the item to the top of history: with [A, B, C], tapping B gives
                        // [A, C, B], which showHistory draws as B, C, A.
                        removeFromHistory(item);
                        historyStack.push(item);
                        ARHistroryHelper.writeStack(getActivity(), historyStack);
                        // The tile's tag is its item id, so selectedTag ends up holding that id.
                        selectedTag = (String) v.getTag();
                        SightPlusApplication.getApplication().curModelType = item.getModelType();
                        // Reached only from state 2, so the check in enterAR passes and AR is
                        // shown at once.
                        enterAR(item.getIeId());
                        break;
                }
            }
        });
    }

    /**
     * Removes only the first entry with the same item id; since every push follows this removal,
     * the click path keeps at most one entry per id.
     */
    private void removeFromHistory(ARResult.ResultBean.ItemsBean item) {
        for (int i = 0; i < historyStack.size(); i++) {
            if (historyStack.get(i).getIeId().equals(item.getIeId())) {
                historyStack.remove(i);
                break;
            }
        }
    }

    /**
     * Shows the guide if the AR screen is already up, opens it through ShowFragment.showShow with
     * 1, and starts the AR content right away only when the item's stored state is 2.
     */
    private void enterAR(String ieId) {
        ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");
        if (showFragment != null && showFragment.isVisible()) {
            showFragment.showGuideIfNeeded();
        }
        ShowFragment.showShow(getFragmentManager(), 1);
        if (downloadStates.containsKey(ieId)) {
            int state = downloadStates.get(ieId);
            if (state == 2) {
                ArController.showARImmediately(ieId);
            }
        }
    }

    /**
     * An id never seen reads as 0, not downloaded; downloadStates must already be assigned by
     * initViews.
     */
    public  int getDownloadState(String ieId){

        if (downloadStates.containsKey(ieId)) {
            return downloadStates.get(ieId);
        }else {
            return 0;
        }
    }

    /**
     * Marks the item as downloading and shows its pie progress; progressStr must be a whole-number
     * percent, for example "45" becomes 0.45f, and a non-integer string throws
     * NumberFormatException.
     */
    public void updateProgress(String ieId, String progressStr) {
        downloadStates.put(ieId, 1);
        View itemView = getView().findViewWithTag(ieId);
        if (itemView != null) {
            ImageView ivWait = (ImageView) itemView.findViewById(R.id.ivWait);
            PieProgressView progressView = (PieProgressView) itemView.findViewById(R.id.viewDownloaing);
            ivWait.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            float percent = Integer.valueOf(progressStr) / 100.0f;
            ArLog.d("ARDownLoadProgress","f="+percent);
            progressView.setPercent(percent);
            // The tile is deselected while it downloads.
            itemView.setSelected(false);
        }
    }
    public void setDownloadResult(String ieId, String result) {
        // Only the exact, case-sensitive string "True" counts as success; any other value resets
        // the item to 0 so it can be tapped again.
        if (result.equals("True")) {
            downloadStates.put(ieId, 2);
            View itemView = getView().findViewWithTag(ieId);
            if (itemView != null) {
                ImageView ivWait = (ImageView) itemView.findViewById(R.id.ivWait);
                PieProgressView progressView = (PieProgressView) itemView.findViewById(R.id.viewDownloaing);
                ivWait.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                View itemViewMask = itemView.findViewById(R.id.arContentAvatarMask);
                itemViewMask.setVisibility(View.GONE);
            }
            // Both outcomes are persisted, so the stored map follows every finished download.
            ARHistroryHelper.writeARCompletedMap(getActivity(), downloadStates);
        } else {
            downloadStates.put(ieId, 0);
            View itemView = getView().findViewWithTag(ieId);
            if (itemView != null) {

                ImageView ivWait = (ImageView) itemView.findViewById(R.id.ivWait);
                PieProgressView progressView = (PieProgressView) itemView.findViewById(R.id.viewDownloaing);
                ivWait.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                View itemViewMask = itemView.findViewById(R.id.arContentAvatarMask);
                itemViewMask.setVisibility(View.GONE);
            }
            ARHistroryHelper.writeARCompletedMap(getActivity(), downloadStates);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Group A's record button: it logs the selected item id and asks ShowFragment to start
            // recording.
            case R.id.btnToRecord:
                ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");
                if (showFragment != null) {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ieid", selectedIeId);
                    Analytics.track(getActivity(), "ARCarRecButtonA", map);
                    showFragment.showRecord();
                }

                break;
            case R.id.reloadLayout:
                loadData();
                break;
        }
    }

    /**
     * Records the loaded item as selectedIeId; in group B it also turns the selected tile into a
     * record button and may show the recording tip, while group A only logs the load.
     */
    public void onItemLoad(String ieId, String result) {
        selectedIeId = ieId;
        View rootView = getView();
        Map<String, String> map = new HashMap<String, String>();
        map.put("ieid", ieId);
        if (AbTest.group.equals("B")) {
            Analytics.track(getActivity(), "ARCarLoadButtonB", map);
            final View selectedView = rootView.findViewWithTag(ieId);
            // The overlay and spinning video icon go only on a tile that is currently selected,
            // and its visible video icon is what makes the next tap in addItemView start
            // recording.
            if (selectedView != null && selectedView.isSelected()) {
                View itemViewMask = selectedView.findViewById(R.id.arContentAvatarMask);
                ImageView ivVideo = (ImageView) selectedView.findViewById(R.id.ivVideo);
                final ImageView ivWait = (ImageView) selectedView.findViewById(R.id.ivWait);
                final PieProgressView progressView = (PieProgressView) selectedView.findViewById(R.id.viewDownloaing);
                ivWait.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                itemViewMask.setVisibility(View.VISIBLE);
                ivVideo.setVisibility(View.VISIBLE);
                startRotation(ivVideo);
            }

            ShowFragment showFragment = (ShowFragment) getFragmentManager().findFragmentByTag("main_show");

            if (showFragment != null && showFragment.isVisible()) {
                // Each time the tip is shown, the stored REC_TIP_SHOW_TIMES counter goes up by one
                // and the application flag hadShowRecTip is set.
                if(showFragment.shouldShowRecTip()){
                    showFragment.setTipVisibility(View.VISIBLE);
                    SightPlusApplication.getApplication().hadShowRecTip = true;
                    int cnt = SharedPreferencesUtil.getInt(getActivity().getApplication(), "REC_TIP_SHOW_TIMES");
                    SharedPreferencesUtil.insertInt(getActivity().getApplication(), "REC_TIP_SHOW_TIMES", cnt+1);
                }

            }
        } else {
            Analytics.track(getActivity(), "ARCarLoadButtonA", map);
        }

    }

    private void startRotation(final ImageView ivVideo) {
        RotationHelper.rotate(ivVideo);
    }

    private void hideVideoIcon(View itemView) {
        // INVISIBLE keeps the icon's space in the layout; group A tiles are never changed here.
        if (AbTest.group.equals("B") && itemView != null) {
            ImageView ivVideo = (ImageView) itemView.findViewById(R.id.ivVideo);
            View itemViewMask = itemView.findViewById(R.id.arContentAvatarMask);
            itemViewMask.setVisibility(View.GONE);
            ivVideo.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Delivered by the event bus registered in initViews; after a login the selected tab is
     * clicked again, so the favorites tab switches from the login prompt to the user's list.
     */
    public void onEventMainThread(ProfileUpdatedEvent event) {
        if (event.loggedIn && selectedTab != null) {
            selectedTab.performClick();
        }
    }
}
