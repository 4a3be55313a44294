/*
 * Hosts the camera scanning screen: the action bar, the network warning, the camera-failure panel,
 * a guide image, and a SceneEntryFragment overlay that is shown or hidden around scan events. A
 * connectivity receiver registered in onCreate and unregistered in onDestroy updates the network
 * warning. onCreateView binds the views, records the fragment manager that later methods use, and
 * looks up or creates the entry overlay. showScanView switches into scanning, while showHome and
 * exitScanMode return to the host FoundActivity's home tab. onArFound, dismissShow and
 * stopShowAndRefresh drive ShowFragment, and showEntryIfNeeded restores the overlay on resume and
 * on unhide.
 */
package cn.garretix.sightplus.domain.ar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.SettingsFeedbackActivity;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.domain.search.SearchFragment;
import cn.garretix.sightplus.fragment.SceneEntryFragment;
import cn.garretix.sightplus.fragment.SceneRecordFragment;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import unnamed.ArController;

public class ScanFragment extends Fragment implements View.OnClickListener {

    private final String tag = this.getClass().getSimpleName(); // 获取类名;
    /**
     * Static, so the flag is shared by all instances; onCreateView sets it to true once the views
     * are bound.
     */
    private static boolean scanReady; // 扫描界面准备完毕;
    private ImageView inputButton, backButton;
    private LinearLayout cameraFailedLayout; // 相机失败提示布局;
    private Button cameraFailedButton; // 相机失败按钮;
    private Button feedbackButton; // 反馈按钮;
    private FrameLayout scanLayout;
    private ImageView tipImage;
    private RelativeLayout actionLayout;
    private TextView netStateTip;
    /**
     * Set from getFragmentManager in onCreateView; every method that looks up tagged fragments
     * depends on it being set.
     */
    public FragmentManager fragmentManager;

    public SceneEntryFragment entryFragment;

    /**
     * Bound to the looper of the thread that constructs the fragment; refreshEntryLater posts
     * through it.
     */
    private Handler handler = new Handler();

    /**
     * Neither parameter is stored; the fragment receives an empty arguments bundle.
     */
    public static ScanFragment newInstance(String param1, String param2) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // Registered on the activity here and unregistered in onDestroy, so each instance has one
        // matching register and unregister pair.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        if (networkReceiver != null && filter != null)
            getActivity().registerReceiver(networkReceiver, filter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive before onCreateView has bound netStateTip, so a null view is
            // skipped. Otherwise the tip is shown when there is no connection and hidden when
            // there is.
            if (netStateTip != null) {
                boolean isNetAvailable = NetWorkUtils.isNetWorkConn(context);
                if (!isNetAvailable) {
                    netStateTip.setText(R.string.net_con_tip);
                    netStateTip.setVisibility(View.VISIBLE);
                } else {
                    netStateTip.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.fragment_scan_new, container,
                false);
        bindViews(frag);
        scanReady = true;

        boolean isNetworkActive = NetWorkUtils.isNetWorkConn(getActivity());
        if (!isNetworkActive) {
            Toaster.showToast(getActivity(),
                    R.string.msg_network_not_arailable);
        }

        // Without a working camera, the scan area turns black and the failure panel with its exit
        // and feedback buttons is shown.
        if (!SightPlusApplication.isCameraSuccess()) {
            scanLayout.setBackgroundResource(R.color.black);
            cameraFailedLayout.setVisibility(View.VISIBLE);
        }

        // Must be set before findOrCreateEntryFragment, which does nothing while fragmentManager
        // is null.
        fragmentManager = getFragmentManager();

        findOrCreateEntryFragment();

        return frag;
    }

    private void bindViews(View v) {
        inputButton = (ImageView) v.findViewById(R.id.scan_input);
        backButton = (ImageView) v.findViewById(R.id.scan_back_nav);
        tipImage = (ImageView) v.findViewById(R.id.scan_tip);
        cameraFailedLayout = (LinearLayout) v
                .findViewById(R.id.scan_camear_failed);
        cameraFailedButton = (Button) v.findViewById(R.id.btn_camear_failed);
        feedbackButton = (Button) v.findViewById(R.id.btn_camear_feedback);
        scanLayout = (FrameLayout) v.findViewById(R.id.scan_layout);
        actionLayout = (RelativeLayout) v.findViewById(R.id.scan_action);
        netStateTip = (TextView) v.findViewById(R.id.tvNetStateTip);

        inputButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraFailedButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    private void findOrCreateEntryFragment() {
        if (fragmentManager != null) {
            // An overlay already registered under "TAG_ENTRY" is reused, so recreated fragments do
            // not get a second copy; tabIndex is set to 1 on either path.
            Fragment f = fragmentManager.findFragmentByTag("TAG_ENTRY");
            if (f != null) {
                entryFragment = (SceneEntryFragment) f;
            } else {
                ArLog.e("scan", "scenceEntryFragment new");
                entryFragment = new SceneEntryFragment();
            }
            entryFragment.tabIndex = 1;
        }
    }

    public void showHome() {
        // Stops scanning, hides the network tip and the action bar, and hands control to the
        // activity's home tab.
        ArController.stopScanning();

        netStateTip.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        FoundActivity homeAct = (FoundActivity) getActivity();
        homeAct.setHomeVisible(true);
        homeAct.switchTab(homeAct.getHomeTab());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!SightPlusApplication.isCameraSuccess()) {
            scanLayout.setBackgroundResource(R.color.black);
            cameraFailedLayout.setVisibility(View.VISIBLE);

        }
        // The action bar is made visible on both hide and show; only showing also tries to restore
        // the entry overlay.
        actionLayout.setVisibility(View.VISIBLE);
        if (!hidden) {
            showEntryIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在onResume中处理是否显示entryFragment
        FoundActivity homeAct = (FoundActivity) getActivity();
        // A null activity gives state 0, so the overlay is considered only when the fragment is
        // visible and the activity reports page 1.
        int state = homeAct != null ? homeAct.getCurrentPage() : 0;
        if (isVisible() && state == 1) {
            showEntryIfNeeded();
        }
    }

    private void showEntryIfNeeded() {
        // Each check returns early if its tagged fragment is visible, so the overlay never opens
        // over those screens. For example, after the search button adds "main_input", the overlay
        // stays hidden while the search screen is showing.
        Fragment iWantATryFrag, wantATryFrag, showActiveFrag, mainInputFrag;
        iWantATryFrag = fragmentManager.findFragmentByTag("i_want_a_try");
        if (iWantATryFrag != null && iWantATryFrag.isVisible())
            return;

        showActiveFrag = fragmentManager.findFragmentByTag("show_active");
        if (showActiveFrag != null && showActiveFrag.isVisible())
            return;

        showActiveFrag = fragmentManager.findFragmentByTag("show_active_related");
        if (showActiveFrag != null && showActiveFrag.isVisible())
            return;

        wantATryFrag = fragmentManager.findFragmentByTag("want_a_try");
        if (wantATryFrag != null && wantATryFrag.isVisible())
            return;

        mainInputFrag = fragmentManager.findFragmentByTag("main_input");
        if (mainInputFrag != null && mainInputFrag.isVisible())
            return;

        FoundActivity homeAct = (FoundActivity) getActivity();
        // A scan mode other than 2 also leaves the overlay hidden. Otherwise its selection is
        // reset before it is shown, unless it is already visible or was never created.
        if (homeAct.getScanMode() != 2)
            return;

        if (entryFragment != null && !entryFragment.isVisible()) {
            entryFragment.resetSelection();
            entryFragment.showIn(fragmentManager, "TAG_ENTRY");
        }
    }

    /**
     * Posts the hide, so it runs after the current callback finishes and after onArFound has shown
     * ShowFragment; nothing happens if the overlay is not visible. entryFragment must already be
     * set.
     */
    private void refreshEntryLater() {
        if (entryFragment.isVisible()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    entryFragment.hideFragment();
                }
            });
        }
    }

    public void stopShowAndRefresh() {
        // showShowNoBackStack returns the ShowFragment whose scanning is resumed, and then the
        // overlay is hidden; like refreshEntryLater, this needs entryFragment to be set.
        ShowFragment.showShowNoBackStack(fragmentManager, 0).resumeScan();
        entryFragment.hideFragment();
    }

    public void onArFound() {
        // Once a target is found, the guide image is hidden, ShowFragment is shown with index 0,
        // and the overlay is hidden on a later message.
        tipImage.setVisibility(View.GONE);

        ArLog.d(tag, "onEventArFound");
        ShowFragment.showShow(fragmentManager, 0);
        refreshEntryLater();
    }

    public void dismissShow() {
        ShowFragment.showShowNoBackStack(fragmentManager, 0).closeScan();
    }

    public void onPlaceholder() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back_nav:
                showHome();
                if (entryFragment != null) {
                    entryFragment.hideFragment();
                }
                break;
            case R.id.scan_input:
                // Without a fragment manager nothing can be swapped, so the click is ignored.
                if (fragmentManager == null)
                    return;

                SceneRecordFragment recordScan = (SceneRecordFragment) fragmentManager
                        .findFragmentByTag("TAG_RECORD_SCAN");
                if (recordScan != null) {
                    recordScan.hideFragment();
                }

                SceneEntryFragment entryFrag = (SceneEntryFragment) fragmentManager
                        .findFragmentByTag("TAG_ENTRY");
                if (entryFrag != null) {
                    entryFrag.hideFragment();
                }

                SearchFragment searchFrag = new SearchFragment();
                Bundle args = new Bundle();
                args.putString("search_from", "enter_from_scan");
                searchFrag.setArguments(args);
                Fragment showFrag = fragmentManager.findFragmentByTag("main_input");
                // Any earlier fragment under "main_input" is removed in the same transaction,
                // keeping one instance under that tag. commitAllowingStateLoss avoids an exception
                // if the activity state was already saved, and executePendingTransactions applies
                // the change at once, so later tag lookups see it.
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (showFrag != null)
                    transaction.remove(showFrag);

                transaction.add(R.id.fragContainer, searchFrag, "main_input").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                break;
            case R.id.btn_camear_failed:
                getActivity().finish();
                break;
            case R.id.btn_camear_feedback:
                // Opens the feedback screen from the camera-failure panel; the panel's other
                // button finishes the activity.
                Intent intent = new Intent(getActivity(), SettingsFeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The reverse of showHome: shows the action bar, starts scanning, hides the activity's home
     * view and shows the entry overlay.
     */
    public void showScanView() {
        netStateTip.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
        ArController.startScanning();
        ((FoundActivity) getActivity()).setHomeVisible(false);
        if (entryFragment != null)
            entryFragment.showIn(fragmentManager, "TAG_ENTRY");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * Stops scanning and switches to the home tab like showHome, but leaves the action bar and the
     * home view unchanged; always returns false.
     */
    public boolean exitScanMode() {
        netStateTip.setVisibility(View.GONE);
        ArController.stopScanning();
        FoundActivity home = (FoundActivity) getActivity();
        home.switchTab(home.getHomeTab());
        return false;
    }

    public void loadTipImage(final String url) {
        // 在摄像头上加载指引用的图片url
        Glide.with(getActivity().getApplicationContext())
                .load(url)
                .into(tipImage);

        // The listener makes the guide visible once the image is ready and hides it again after
        // 10000 ms, which is ten seconds. Returning false from both callbacks lets Glide still put
        // the result or error drawable into tipImage.
        Glide.with(getActivity().getApplicationContext()).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model,
                                               Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                        tipImage.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipImage.setVisibility(View.GONE);
                            }
                        }, 10000);
                        return false;
                    }
                }).into(tipImage);
    }

    /**
     * Stops scanning and hides the overlay without switching tabs.
     */
    public void stopScanning() {
        ArController.stopScanning();
        if (entryFragment != null) {
            entryFragment.hideFragment();
        }
    }

}
