/*
 * Drives the scan screen. onCreateView binds the views and starts three loading animations. It
 * attaches one shared ScanClickListener to the twelve clickable views and tells UnityReceiver to
 * start scanning and show its scan UI, unless the application's page state is EXPLORE_AR.
 * updateStatus turns status strings into icons and text in the status layout, while onArFound,
 * switchToShow and openShowWithStatus hide the scan fragment and show the ShowFragment tagged
 * FRAG_SHOW, adding it first if it is absent. The static flags arFound and returningFromAr are
 * shared by all instances, and both record methods keep a "directRe" counter in the default shared
 * preferences.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.unity.UnityReceiver;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.NetWorkUtils;
import cn.garretix.sightplus.util.Toaster;

import unnamed.ArIconLoadCallback;
import unnamed.DelayedStatusRunnable;
import com.squareup.picasso.Picasso;
import unnamed.OnScanInteractionListener;
import unnamed.PageState;
import unnamed.PageType;
import unnamed.ScanClickListener;

public class ScanFragment extends Fragment {
    /**
     * Static and private, so one value is shared by every instance of this class. It is set true
     * only in onArFound and never cleared here. Once it is true, both record methods write 0
     * instead of counting.
     */
    private static boolean arFound = false;
    /**
     * Set true by onCreateView and cleared at the end of onResume. As a result, only the first
     * onResume after a view is created skips resetting the layouts to home and hiding the Unity
     * scan UI.
     */
    private static boolean returningFromAr = false;
    private ImageView closeIcon;
    private ImageView loadingIconOne;
    private ImageView loadingIconThree;
    private ImageView loadingIconTwo;
    private Button scanButton;
    private ImageView arIcon = null;
    private boolean pending = false;
    private RelativeLayout statusLayout = null;

    /**
     * Static accessor that gives other classes the private arIcon. It returns null until
     * onCreateView has bound it; the other static getters below work the same way.
     */
    public static ImageView getArIcon(ScanFragment scanFragment) {
        return scanFragment.arIcon;
    }

    public static RelativeLayout getScanLayout(ScanFragment scanFragment) {
        return scanFragment.scanLayout;
    }

    private RelativeLayout scanLayout = null;
    private RelativeLayout hintLayout = null;
    private ImageView modeIcon = null;
    private ImageView warnIcon = null;
    private ImageView retryIcon = null;
    private ImageView babyIcon = null;
    private ImageView icon = null;
    private ImageView babyBadge = null;
    private TextView statusText = null;
    private RelativeLayout exploreLayout = null;
    private RadioButton radioFirst = null;
    private RadioButton radioSecond = null;
    private RadioButton radioThird = null;
    private RelativeLayout homeLayout = null;
    private RelativeLayout arLayout = null;
    private FrameLayout backgroundLayout = null;
    private Button rightButton = null;
    private String firstParam = null;
    private String secondParam = null;
    /**
     * Resolves at construction from the runtime class, so a subclass would log under its own
     * simple name.
     */
    private final String logTag = getClass().getSimpleName();
    private OnScanInteractionListener listener = null;
    /**
     * Built at construction with a reference to this fragment; onCreateView attaches this single
     * instance to every clickable view.
     */
    private View.OnClickListener clickListener = new ScanClickListener(this);

    /**
     * Arguments go into a Bundle rather than a constructor so the framework can recreate the
     * fragment with them; onCreate reads them back under "param1" and "param2".
     */
    public static ScanFragment newInstance(String firstParam, String secondParam) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getLogTag(ScanFragment scanFragment) {
        return scanFragment.logTag;
    }

    // Counts direct recognitions in "directRe"; reset once an AR target has been found.
    private void recordDirectRecognition(int id) {
        // Runs only while neither the capture layout nor the capture animation flag is set, and
        // afterwards sets the capture-animation flag that both record methods test before acting.
        boolean showedCaptureLayout = SightPlusApplication.isShowedCaptureLayout();
        boolean showedCaptureAnimation = SightPlusApplication.isShowedCaptureAnimation();
        if (!showedCaptureLayout && !showedCaptureAnimation) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int count = sp.getInt("directRe", 0);
            // The cap means a stored value can be written at most once past 5. Example: stored 5,
            // id is scan_baby_icon and arFound is false, so 6 is written; a later call reads 6 and
            // writes nothing.
            if (count <= 5) {
                if (id == R.id.scan_baby_icon) {
                    count++;
                }
                if (arFound) {
                    count = 0;
                }
                sp.edit().putInt("directRe", count).apply();
                SightPlusApplication.setShowedCaptureAnimation(true);
            }
        }
    }

    /**
     * Static entry point that lets other classes run the private recordDirectRecognition on a
     * given fragment.
     */
    public static void recordDirectRecognitionFor(ScanFragment scanFragment, int id) {
        scanFragment.recordDirectRecognition(id);
    }

    public static boolean isPending(ScanFragment scanFragment) {
        return scanFragment.pending;
    }

    public static RelativeLayout getStatusLayout(ScanFragment scanFragment) {
        return scanFragment.statusLayout;
    }

    public static RelativeLayout getHomeLayout(ScanFragment scanFragment) {
        return scanFragment.homeLayout;
    }

    public static RelativeLayout getArLayout(ScanFragment scanFragment) {
        return scanFragment.arLayout;
    }

    public static RelativeLayout getExploreLayout(ScanFragment scanFragment) {
        return scanFragment.exploreLayout;
    }

    /**
     * Uses the same two-flag gate and the cap of 5 as recordDirectRecognition, but counts on every
     * pass. Example: stored 2 with arFound false writes 3; with arFound true it writes 0. It then
     * sets the capture-layout flag. onPause calls it.
     */
    private void recordNotFoundCount() {
        boolean showedCaptureLayout = SightPlusApplication.isShowedCaptureLayout();
        boolean showedCaptureAnimation = SightPlusApplication.isShowedCaptureAnimation();
        if (!showedCaptureLayout && !showedCaptureAnimation) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int count = sp.getInt("directRe", 0);
            if (count <= 5) {
                if (arFound) {
                    count = 0;
                } else {
                    count++;
                }
                sp.edit().putInt("directRe", count).apply();
                SightPlusApplication.setShowedCaptureLayout(true);
            }
        }
    }

    /**
     * Only the exact string "open" under "baby" selects the child drawables. A missing value
     * (null) or any other string falls back to the regular set. It runs from onResume and
     * onHiddenChanged, so the icons follow the preference each time the screen returns.
     */
    private void updateBabyIcons() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String isBaby = sp.getString("baby", null);
        if (isBaby != null && isBaby.equals("open")) {
            this.babyIcon.setImageResource(R.drawable.scan_baby_icon_child);
            this.babyBadge.setImageResource(R.drawable.scan_baby_badge_child);
            this.modeIcon.setImageResource(R.drawable.scan_mode_icon_child);
            return;
        }
        this.babyIcon.setImageResource(R.drawable.scan_baby_icon);
        this.babyBadge.setImageResource(R.drawable.scan_baby_badge);
        this.modeIcon.setImageResource(R.drawable.scan_mode_icon);
    }

    /**
     * Puts the searching icon and text in place with retry hidden, then posts a
     * DelayedStatusRunnable one second later. The no-argument Handler binds to the calling
     * thread's looper, so this must run on a thread that has one, such as the main thread.
     */
    private void showDelayedHint() {
        // Acts only while the status layout is visible.
        if (this.statusLayout != null && this.statusLayout.getVisibility() == View.VISIBLE) {
            this.warnIcon.setImageResource(R.drawable.scan_warn_icon_searching);
            this.statusText.setText(R.string.scan_status_searching);
            this.retryIcon.setVisibility(View.GONE);
            new Handler().postDelayed(new DelayedStatusRunnable(this), 1000L);
        }
    }

    /**
     * Hides the fragment registered under FRAG_SCAN and shows ShowFragment. On first use it
     * creates ShowFragment and adds it to fragment_container under FRAG_SHOW. The transaction goes
     * on the back stack, so Back reverses it.
     */
    public void switchToShow() {
        FragmentManager fragmentManager = getFragmentManager();
        ShowFragment showFragment = (ShowFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SHOW);
        ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SCAN);
        if (showFragment == null) {
            showFragment = ShowFragment.newInstance(null, null);
            fragmentManager.beginTransaction().hide(scanFragment).add(R.id.fragment_container, showFragment, MainActivity.FRAG_SHOW).addToBackStack(null).commit();
        } else {
            fragmentManager.beginTransaction().hide(scanFragment).show(showFragment).addToBackStack(null).commit();
        }
        // The transaction runs first, so showFragment has its view when it hears of the untrack.
        fragmentManager.executePendingTransactions();
        showFragment.onUntrackLost();
    }

    /**
     * Loads the image at url asynchronously through Picasso with the application context. The
     * result goes into arIcon, and the outcome is passed to an ArIconLoadCallback bound to this
     * fragment. arIcon must already be bound by onCreateView.
     */
    public void loadArImage(String url) {
        Picasso.with(getActivity().getApplicationContext()).load(url).into(this.arIcon, new ArIconLoadCallback(this));
    }

    /**
     * Returns true only when the explore layout exists and was already visible. If it was hidden,
     * it switches to the explore and AR layouts, hides home, restarts Unity scanning and its scan
     * UI, and returns false.
     */
    public boolean dismissStatusLayout() {
        this.statusLayout.setVisibility(View.GONE);
        if (this.exploreLayout != null) {
            if (this.exploreLayout.getVisibility() != View.VISIBLE) {
                this.exploreLayout.setVisibility(View.VISIBLE);
                this.arLayout.setVisibility(View.VISIBLE);
                this.homeLayout.setVisibility(View.GONE);
                UnityReceiver.startScanning();
                UnityReceiver.showScanUi();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the same hide/show transaction as switchToShow but does not execute pending
     * transactions. The ShowFragment calls below therefore happen before the commit is applied,
     * after untrackPending has been cleared.
     */
    public void onArFound() {
        arFound = true;
        this.arIcon.setVisibility(View.GONE);
        ArLog.d(this.logTag, "onEventArFound");
        FragmentManager fragmentManager = getFragmentManager();
        ShowFragment showFragment = (ShowFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SHOW);
        ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SCAN);
        if (showFragment == null) {
            showFragment = ShowFragment.newInstance(null, null);
            fragmentManager.beginTransaction().hide(scanFragment).add(R.id.fragment_container, showFragment, MainActivity.FRAG_SHOW).addToBackStack(null).commit();
        } else {
            fragmentManager.beginTransaction().hide(scanFragment).show(showFragment).addToBackStack(null).commit();
        }
        ShowFragment.untrackPending = false;
        showFragment.onArFound();
    }

    /**
     * A null or empty status, or a view that isn't created yet, does nothing; otherwise the layout
     * is made visible. "0" shows the searching hint when connected, or no-network with retry when
     * not. "5" shows weak-network with retry, and "9" shows the searching hint. Any other value
     * only leaves the layout visible with its previous content.
     */
    public void updateStatus(String status) {
        if (status != null && status.length() > 0 && this.statusLayout != null) {
            this.statusLayout.setVisibility(View.VISIBLE);
            if (status.equals("0")) {
                if (NetWorkUtils.isNetWorkConn(SightPlusApplication.getContext())) {
                    showDelayedHint();
                    return;
                }
                this.warnIcon.setImageResource(R.drawable.scan_warn_icon_no_network);
                this.statusText.setText(R.string.scan_status_no_network);
                this.retryIcon.setImageResource(R.drawable.scan_retry_icon);
                this.retryIcon.setVisibility(View.VISIBLE);
            } else if (status.equals("5")) {
                this.warnIcon.setImageResource(R.drawable.scan_warn_icon_weak_network);
                this.statusText.setText(R.string.scan_status_weak_network);
                this.retryIcon.setImageResource(R.drawable.scan_retry_icon);
                this.retryIcon.setVisibility(View.VISIBLE);
            } else {
                if (status.equals("9")) {
                    showDelayedHint();
                }
            }
        }
    }

    public void onPreviewReady() {
    }

    /**
     * Runs the same hide/show transaction as switchToShow without executing it immediately, then
     * calls pauseUi on the ShowFragment.
     */
    public void openShowWithStatus() {
        FragmentManager fragmentManager = getFragmentManager();
        ShowFragment showFragment = (ShowFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SHOW);
        ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag(MainActivity.FRAG_SCAN);
        if (showFragment == null) {
            showFragment = ShowFragment.newInstance(null, null);
            fragmentManager.beginTransaction().hide(scanFragment).add(R.id.fragment_container, showFragment, MainActivity.FRAG_SHOW).addToBackStack(null).commit();
        } else {
            fragmentManager.beginTransaction().hide(scanFragment).show(showFragment).addToBackStack(null).commit();
        }
        showFragment.pauseUi();
    }

    @Override // android.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host activity must implement OnScanInteractionListener; otherwise a new
     * ClassCastException naming the activity is thrown and attaching fails. onDetach drops the
     * reference.
     */
    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnScanInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance; both params then
        // stay null.
        if (getArguments() != null) {
            this.firstParam = getArguments().getString("param1");
            this.secondParam = getArguments().getString("param2");
        }
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan, container, false);
        this.modeIcon = (ImageView) v.findViewById(R.id.scan_mode_icon);
        this.babyIcon = (ImageView) v.findViewById(R.id.scan_baby_icon);
        this.icon = (ImageView) v.findViewById(R.id.scan_icon);
        this.babyBadge = (ImageView) v.findViewById(R.id.scan_baby_badge);
        this.arIcon = (ImageView) v.findViewById(R.id.scan_ar_icon);
        this.hintLayout = (RelativeLayout) v.findViewById(R.id.scan_hint_layout);
        this.scanButton = (Button) v.findViewById(R.id.scan_scan_button);
        this.rightButton = (Button) v.findViewById(R.id.scan_right_button);
        this.backgroundLayout = (FrameLayout) v.findViewById(R.id.scan_background_layout);
        this.statusLayout = (RelativeLayout) v.findViewById(R.id.scan_status_layout);
        this.warnIcon = (ImageView) v.findViewById(R.id.scan_warn_icon);
        this.scanLayout = (RelativeLayout) v.findViewById(R.id.scan_scan_layout);
        this.retryIcon = (ImageView) v.findViewById(R.id.scan_retry_icon);
        this.statusText = (TextView) v.findViewById(R.id.scan_status_text);
        this.exploreLayout = (RelativeLayout) v.findViewById(R.id.scan_explore_layout);
        this.radioFirst = (RadioButton) v.findViewById(R.id.scan_radio_first);
        this.radioSecond = (RadioButton) v.findViewById(R.id.scan_radio_second);
        this.radioThird = (RadioButton) v.findViewById(R.id.scan_radio_third);
        this.loadingIconOne = (ImageView) v.findViewById(R.id.scan_loading_icon_one);
        this.loadingIconTwo = (ImageView) v.findViewById(R.id.scan_loading_icon_two);
        this.loadingIconThree = (ImageView) v.findViewById(R.id.scan_loading_icon_three);
        this.homeLayout = (RelativeLayout) v.findViewById(R.id.scan_home_layout);
        this.arLayout = (RelativeLayout) v.findViewById(R.id.scan_ar_layout);
        this.closeIcon = (ImageView) v.findViewById(R.id.scan_close_icon);
        // The third and second loading animations get a linear interpolator so they run at a
        // constant rate; the first keeps the interpolator its animation resource defines.
        Animation rotateAnimationThree = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_loading_three_animation);
        rotateAnimationThree.setInterpolator(new LinearInterpolator());
        this.loadingIconThree.startAnimation(rotateAnimationThree);
        Animation rotateAnimationTwo = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_loading_two_animation);
        rotateAnimationTwo.setInterpolator(new LinearInterpolator());
        this.loadingIconTwo.startAnimation(rotateAnimationTwo);
        this.loadingIconOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scan_loading_one_animation));
        this.modeIcon.setOnClickListener(this.clickListener);
        this.babyIcon.setOnClickListener(this.clickListener);
        this.icon.setOnClickListener(this.clickListener);
        this.babyBadge.setOnClickListener(this.clickListener);
        this.scanButton.setOnClickListener(this.clickListener);
        this.rightButton.setOnClickListener(this.clickListener);
        this.warnIcon.setOnClickListener(this.clickListener);
        this.retryIcon.setOnClickListener(this.clickListener);
        this.radioFirst.setOnClickListener(this.clickListener);
        this.radioThird.setOnClickListener(this.clickListener);
        this.radioSecond.setOnClickListener(this.clickListener);
        this.closeIcon.setOnClickListener(this.clickListener);
        // Tells the next onResume that it follows view creation, so it keeps the layouts chosen
        // here instead of resetting to home.
        returningFromAr = true;
        // Scanning starts by default; the EXPLORE_AR check below undoes it.
        UnityReceiver.startScanning();
        UnityReceiver.showScanUi();
        PageType pageType = null;
        // The cast requires the application class to be SightPlusApplication. A null page state
        // leaves pageType null, and the default scanning state stays.
        PageState state = ((SightPlusApplication) getActivity().getApplication()).getPageState();
        if (state != null) {
            pageType = state.getPageType();
        }
        if (pageType != null && pageType == PageType.EXPLORE_AR) {
            this.arLayout.setVisibility(View.GONE);
            this.homeLayout.setVisibility(View.VISIBLE);
            this.exploreLayout.setVisibility(View.GONE);
            UnityReceiver.stopScanning();
            UnityReceiver.hideScanUi();
        }
        // A missing network only produces a toast; scanning is not stopped.
        if (!NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.scan_no_network);
        }
        if (!SightPlusApplication.hasShownGuide()) {
            this.backgroundLayout.setBackgroundResource(R.color.scan_background);
            this.hintLayout.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override // android.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!SightPlusApplication.hasShownGuide()) {
            this.backgroundLayout.setBackgroundResource(R.color.scan_background);
            this.hintLayout.setVisibility(View.VISIBLE);
        }
        updateBabyIcons();
        this.radioSecond.setChecked(true);
        this.arLayout.setVisibility(View.GONE);
        this.homeLayout.setVisibility(View.VISIBLE);
        this.exploreLayout.setVisibility(View.GONE);
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
        recordNotFoundCount();
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
        updateBabyIcons();
        this.radioSecond.setChecked(true);
        if (!returningFromAr) {
            this.arLayout.setVisibility(View.GONE);
            this.homeLayout.setVisibility(View.VISIBLE);
            this.exploreLayout.setVisibility(View.GONE);
            UnityReceiver.hideScanUi();
        }
        returningFromAr = false;
        this.statusLayout.setVisibility(View.GONE);
    }
}
