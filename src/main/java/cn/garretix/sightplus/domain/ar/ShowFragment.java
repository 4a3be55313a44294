/*
 * Runs the screen shown during an AR session. The static showShow and showShowNoBackStack methods
 * find or add the fragment tagged main_show over the main_scan fragment and flush the transaction
 * at once, so onCreateView runs inside that flush. After the flush they set mode and copy it into
 * the record fragment. onCreateView binds the top-panel buttons, registers for gravity sensor
 * updates and resolves the sibling entry and record fragments. Later calls such as showPanels,
 * showEntry, showRecord, closeScan and the AR event callbacks switch between those two panels
 * according to mode and move AR through ArController.
 */
package cn.garretix.sightplus.domain.ar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.fragment.ARGuideFragment;
import cn.garretix.sightplus.fragment.SceneEntryFragment;
import cn.garretix.sightplus.fragment.SceneRecordFragment;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;
import cn.garretix.sightplus.general.utils.Toaster;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.AbTest;
import unnamed.Analytics;
import unnamed.ArController;
import unnamed.ArEvents;

/**
 * Screen shown while an AR session runs. It wires the top-panel buttons and drives the sibling
 * entry and record fragments, which it finds through fragmentManager. showShow sets that field
 * before the view is created; a fragment the system restores takes its own manager.
 */
public class ShowFragment extends BaseFragment implements SensorEventListener, View.OnClickListener, ArEvents.ArEventListener {
    /**
     * Selects behaviour. 0 makes onEventArLost back out of the screen. 1 uses the entry panel in
     * showPanels and drives the go-to-record button. 2 makes restoreFromRecord act. It is set only
     * after the creating flush, so a new instance still holds 0 when findFragments copies it into
     * recordFragment.entryMode.
     */
    public int mode;

    public FragmentManager fragmentManager;
    private ImageButton cancelButton;
    private View tipLayout, topPanel;
    private TextView unityTips;
    private SceneEntryFragment entryFragment;
    private SceneRecordFragment recordFragment;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Handler handler = new Handler();
    private View goToRecButton;

    /**
     * Returns a fresh fragment with an empty arguments bundle; the callers below assign
     * fragmentManager and mode themselves.
     */
    public static ShowFragment newInstance(FragmentManager fm, String type) {
        ShowFragment f = new ShowFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show, container, false);
        bindViews(view);

        // Gravity updates arrive at game rate until onDestroy unregisters this listener;
        // onSensorChanged ignores them.
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

        // showShow sets fragmentManager before executePendingTransactions, so the lookup happens
        // during that synchronous flush. A restored fragment was not made by showShow.
        if (fragmentManager == null) fragmentManager = getFragmentManager();
        // Panel methods such as closeScan, hidePanels and showEntry dereference entryFragment
        // without a null check, so they rely on this lookup having resolved it.
        findFragments();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting defers the guide check to a later main-thread message, after the current
        // transaction flush has finished; the runnable rechecks getActivity in case the fragment
        // was detached meanwhile.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showGuideIfNeeded();
            }
        });
    }

    private void bindViews(View view) {
        cancelButton = (ImageButton) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        view.findViewById(R.id.btnRest).setOnClickListener(this);
        view.findViewById(R.id.btnChangeCamera).setOnClickListener(this);
        view.findViewById(R.id.btnVoiceCtrl).setOnClickListener(this);
        goToRecButton = view.findViewById(R.id.btnGoToRec);
        goToRecButton.setOnClickListener(this);
        tipLayout = view.findViewById(R.id.layoutTip);
        tipLayout.setOnClickListener(this);
        topPanel = view.findViewById(R.id.topPanel);
        unityTips = (TextView) view.findViewById(R.id.unity_tips);
    }

    /**
     * The entry panel is taken from the TAG_ENTRY fragment if attached, else from main_scan's
     * entryFragment, else a new unattached instance that showIn attaches later. The record panel
     * is the TAG_RECORD_SCAN fragment or a new instance. Both lookups rerun on every view
     * creation, resetting tabIndex to 0 and giving the record fragment a back-reference to this
     * screen.
     */
    private void findFragments() {
        if (fragmentManager != null) {
            Fragment entryFrag = fragmentManager.findFragmentByTag("TAG_ENTRY");
            if (entryFrag != null) {
                entryFragment = (SceneEntryFragment) entryFrag;
                ArLog.e("", "scenceEntryFragment exist");
            } else {
                ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag("main_scan");
                if (scanFragment != null && scanFragment.entryFragment != null) {
                    entryFragment = scanFragment.entryFragment;
                } else {
                    ArLog.e("show", "scenceEntryFragment new");
                    entryFragment = new SceneEntryFragment();
                }
            }
            entryFragment.tabIndex = 0;
            Fragment recFrag = fragmentManager.findFragmentByTag("TAG_RECORD_SCAN");
            if (recFrag != null) {
                recordFragment = (SceneRecordFragment) recFrag;
            } else {
                recordFragment = new SceneRecordFragment();
            }
            recordFragment.entryMode = mode;
            recordFragment.showFragment = ShowFragment.this;
        }
    }

    /**
     * Restoring runs first, so in mode 2 the sibling fragments are shown and AR paused before this
     * method dismisses AR, stops any recording and hides the record panel. If the back camera is
     * active it switches cameras. An analytics click event is then sent with action scanVC.
     */
    public void closeScan() {
        restoreFromRecord();
        ArController.dismissAR();
        recordFragment.stopRecordingIfActive();
        recordFragment.hideFragment();
        if (SightPlusApplication.isBackCamera())
            ArController.switchCamera();

        Map<String, String> map = new HashMap<>();
        map.put("action", "scanVC");
        Analytics.onEvent(SightPlusApplication.getContext(), "closeButton", "click", map);
    }

    /**
     * Like closeScan but without the mode 2 restore, the recording stop or analytics; it also
     * clears the entry panel's selection so scanning can start again.
     */
    public void resumeScan() {
        ArController.dismissAR();
        entryFragment.resetSelection();
        recordFragment.hideFragment();
        if (SightPlusApplication.isBackCamera())
            ArController.switchCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-guarded because onCreateView, which creates the sensor manager, may never have run.
        if (sensorManager != null) sensorManager.unregisterListener(this);
        ArController.dismissAR();
    }

    /**
     * Only mode 2 acts. Each tagged fragment that exists is shown in its own transaction, and
     * missing tags are skipped. The flush below applies them all before AR is paused. The host
     * activity must be a FoundActivity, or the cast throws.
     */
    public void restoreFromRecord() {
        if (mode == 2) {
            ArController.dismissAR();
            ArController.restartScan();
            if (recordFragment != null)
                recordFragment.stopRecordingIfActive();

            Fragment iWantATryFrag = fragmentManager.findFragmentByTag("i_want_a_try");
            if (iWantATryFrag != null)
                fragmentManager.beginTransaction().show(iWantATryFrag).commitAllowingStateLoss();
            Fragment wantATryFrag = fragmentManager.findFragmentByTag("want_a_try");
            if (wantATryFrag != null)
                fragmentManager.beginTransaction().show(wantATryFrag).commitAllowingStateLoss();
            Fragment showActiveFrag = fragmentManager.findFragmentByTag("show_active");
            if (showActiveFrag != null)
                fragmentManager.beginTransaction().show(showActiveFrag).commitAllowingStateLoss();
            Fragment showActiveRelatedFrag = fragmentManager.findFragmentByTag("show_active_related");
            if (showActiveRelatedFrag != null)
                fragmentManager.beginTransaction().show(showActiveRelatedFrag).commitAllowingStateLoss();

            Fragment myPraiseFrag = fragmentManager.findFragmentByTag("my_praise");
            if (myPraiseFrag != null)
                fragmentManager.beginTransaction().show(myPraiseFrag).commitAllowingStateLoss();
            Fragment mainInputFrag = fragmentManager.findFragmentByTag("main_input");
            if (mainInputFrag != null)
                fragmentManager.beginTransaction().show(mainInputFrag).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

            // The pause goes through the activity's arView before onArClosed notifies the
            // activity.
            FoundActivity foundActivity = (FoundActivity) getActivity();
            foundActivity.arView.pauseAR();
            foundActivity.onArClosed();
        }
    }

    // 种类模式进入
    public static ShowFragment showShow(FragmentManager fragmentManager,
                                        final int mode) {
        // Three cases: no main_show fragment means create one, give it this manager, hide
        // main_scan and add it on the back stack. A hidden one is shown again, also on the back
        // stack. A visible one needs no transaction.
        ShowFragment sf = (ShowFragment) fragmentManager.findFragmentByTag("main_show");
        final ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag("main_scan");
        if (sf == null) {
            sf = newInstance(null, null);
            sf.fragmentManager = fragmentManager;
            fragmentManager.beginTransaction()
                    .hide(scanFragment)
                    .add(R.id.fragContainer, sf, "main_show")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if (!sf.isVisible()) {
            fragmentManager.beginTransaction().hide(scanFragment).show(sf).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        // The synchronous flush runs onCreateView before mode is assigned below. Example with mode
        // 1 on first entry: findFragments copies 0 into an attached record fragment, and the next
        // lines overwrite it with 1. A newly built, unattached one keeps 0 until showPanels or
        // showRecord sets it.
        fragmentManager.executePendingTransactions();

        sf.mode = mode;
        final SceneRecordFragment recordFragment = (SceneRecordFragment) fragmentManager.findFragmentByTag("TAG_RECORD_SCAN");
        if (recordFragment != null) {
            recordFragment.entryMode = mode;
        }
        // 拾取标本图标引导操作
        if (mode == 1) {
            // The button decision is posted so it runs after the current message, once the flushed
            // transactions have settled. The record button is hidden if the record fragment is
            // attached and main_scan is visible, otherwise for A/B group B, and shown for any
            // other group.
            final ShowFragment showFragment = sf;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (recordFragment != null && recordFragment.isAdded() && scanFragment.isVisible()) {
                        showFragment.setGoToRecVisibility(View.GONE);
                    } else {
                        if (AbTest.group.equals("B")) {
                            showFragment.setGoToRecVisibility(View.GONE);
                        } else {
                            showFragment.setGoToRecVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }

        return sf;
    }

    /**
     * Same lookup and flush as showShow, but re-showing an existing fragment is not put on the
     * back stack; creating one still is. There is no mode 1 button handling here.
     */
    public static ShowFragment showShowNoBackStack(FragmentManager fragmentManager,
                                                   int mode) {
        ShowFragment sf = (ShowFragment) fragmentManager.findFragmentByTag("main_show");
        final ScanFragment scanFragment = (ScanFragment) fragmentManager.findFragmentByTag("main_scan");
        if (sf == null) {
            sf = newInstance(null, null);
            sf.fragmentManager = fragmentManager;
            fragmentManager.beginTransaction()
                    .hide(scanFragment)
                    .add(R.id.fragContainer, sf, "main_show")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if (!sf.isVisible()) {
            fragmentManager.beginTransaction().hide(scanFragment).show(sf)
                    .commitAllowingStateLoss();
        }
        fragmentManager.executePendingTransactions();

        sf.mode = mode;
        final SceneRecordFragment recordFragment = (SceneRecordFragment) fragmentManager.findFragmentByTag("TAG_RECORD_SCAN");
        if (recordFragment != null) {
            recordFragment.entryMode = mode;
        }

        return sf;
    }

    /**
     * Both panel fragments are hidden before the top bar; topPanel is null-checked because the
     * view may not exist yet.
     */
    public void hidePanels() {
        recordFragment.hideFragment();
        entryFragment.hideFragment();
        if (topPanel != null)
            topPanel.setVisibility(View.GONE);
    }

    public void showPanels() {
        if (topPanel != null)
            topPanel.setVisibility(View.VISIBLE);

        // Each branch shows its panel only if it is not already visible, so repeated calls do not
        // re-add it. Any mode other than 1 uses the record panel with a refreshed entryMode.
        if (mode == 1) {
            if (!entryFragment.isVisible())
                entryFragment.showIn(fragmentManager, "TAG_ENTRY");
        } else {
            if (!recordFragment.isVisible()) {
                recordFragment.entryMode = mode;
                recordFragment.showInContainer(fragmentManager, "TAG_RECORD_SCAN");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.btnRest:
                ArController.resetContent();
                break;
            case R.id.btnChangeCamera:
                ArController.switchCamera();
                break;
            case R.id.btnVoiceCtrl:// 多媒体模块音频控制
                // The selected state doubles as the mute flag: selected means the music stream is
                // muted, so each tap toggles both together.
                v.setSelected(!v.isSelected());
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, v.isSelected());
                break;
            case R.id.btnGoToRec:
                // The panel switch happens first, then the button hides itself; showEntry is what
                // brings it back.
                showRecord();
                goToRecButton.setVisibility(View.GONE);
                break;
            case R.id.layoutTip:
                tipLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Unlike the setters below, this is not null-guarded and needs the view to be bound.
     */
    public boolean isTipVisible() {
        return tipLayout.getVisibility() == View.VISIBLE;
    }

    public void setTipVisibility(int visibility) {
        if (tipLayout != null)
            tipLayout.setVisibility(visibility);
    }

    public void setGoToRecVisibility(int visibility) {
        if (goToRecButton != null)
            goToRecButton.setVisibility(visibility);
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the button, but showing again does not restore it; showShow's mode 1
        // runnable and showEntry do that.
        if (hidden) {
            // 隐藏时把“拾取标本”按钮隐藏
            setGoToRecVisibility(View.GONE);
        }
    }

    /**
     * Registration in onCreateView needs both callbacks, but neither acts on the data.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /////////////////////////listener///////////////////////////////////////////

    @Override
    public void onMessagePhoto(String msg) {
        ArLog.d("ShowFragment", "onMessagePhoto: " + msg);
        // The message is only logged; the toast text is a string resource followed by a fixed
        // Pictures/SightPlus folder suffix.
        Toaster.showCustomToast(getActivity(), getString(R.string.saved_local) + "/Pictures/SightPlus ");
    }

    @Override
    public void onEventArLost() {
        ArLog.d("ShowFragment", "onEventArLost");
        // Only mode 0 reacts to lost tracking: panels are hidden first, then the activity's back
        // handling leaves the screen.
        if (mode == 0) {
            hidePanels();
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onEventArLostUntrack() {
        ArLog.d("ShowFragment", "onEventArLostUntrack");
    }

    @Override
    public void onEventArFound() {
    }

    @Override
    public void onEventArStop() {
        ArController.dismissAR();
    }

    @Override
    public void onEventCaptureFailed(String file) {
        ArLog.d("ShowFragment", "onEventCaptureFailed");
        // The failure is acted on only while the record panel is visible, by resetting its state
        // and toasting video_longer; otherwise it is only logged.
        if (recordFragment != null && recordFragment.isVisible()) {
            recordFragment.resetState();
            Toaster.showToast(getActivity().getApplicationContext(), R.string.video_longer);
        }
    }


    /**
     * Swaps to the entry panel, then sets the record button by A/B group: group B hides it, any
     * other group shows it.
     */
    public void showEntry() {
        entryFragment.showIn(fragmentManager, "TAG_ENTRY");
        recordFragment.hideFragment();
        if (AbTest.group.equals("B")) {
            setGoToRecVisibility(View.GONE);
        } else {
            setGoToRecVisibility(View.VISIBLE);
        }
    }

    public void showRecord() {
        if (recordFragment != null) {
            // entryMode is forced to 1 here whatever this screen's mode is. An already visible
            // panel is refreshed through updateEntryVisibility before showInContainer runs.
            recordFragment.entryMode = 1;
            if (recordFragment.isVisible()) {
                recordFragment.updateEntryVisibility();
            }
            recordFragment.showInContainer(fragmentManager, "TAG_RECORD_SCAN");
            entryFragment.hideFragment();
        }
    }


    /**
     * 首次进扫码/首次进种类 弹框引导操作
     */
    public void showGuideIfNeeded() {
        if (getActivity() != null) {
            String modelType
                    = SightPlusApplication.getApplication().curModelType;

            // Together the checks pass only for a value parsing to 1: null, "0" and "" stop before
            // parseInt. Example: "1" shows step 1 if shouldShowGuide allows it, and "2" shows
            // nothing. A non-numeric value makes parseInt throw NumberFormatException.
            if (modelType != null && !modelType.equals("0") && !modelType.isEmpty()
                    && Integer.parseInt(modelType) == 1) {
                if (ARGuideFragment.shouldShowGuide(getActivity().getApplicationContext(),
                        Integer.parseInt(modelType))) {
                    ARGuideFragment fragment = new ARGuideFragment();
                    fragment.setCanceledOnTouchOutside(false);
                    fragment.setGravity(Gravity.CENTER);
                    fragment.guideStep = Integer.parseInt(modelType);
                    // The guide uses the manager from getFragmentManager, not the fragmentManager
                    // field.
                    fragment.showGuide(getFragmentManager(), "main_guide");
                }
            }
        }
    }

    /**
     * 限制只显示2次拾取标本刷新
     */
    public boolean shouldShowRecTip() {
        // True only while the stored counter is below 2 and the application flag is unset.
        // Example: a count of 1 with the flag false gives true, and a count of 2 gives false.
        // Nothing here changes the counter.
        return getActivity() != null && SharedPreferencesUtil.getInt(getActivity().getApplication(), "REC_TIP_SHOW_TIMES") < 2 && !SightPlusApplication.getApplication().hadShowRecTip;
    }

    public void updateCaptureTip() {
        if (getActivity() != null) {
            // The flag is stored right after the first display, so only the first call shows the
            // tip and every later call hides it. getView is assumed non-null whenever an activity
            // is attached.
            boolean showed = SharedPreferencesUtil.getBoolean(getActivity().getApplication(), "SHOW_CAPTURE_TIP");
            getView().findViewById(R.id.captureTipTextView).setVisibility(showed ? View.GONE : View.VISIBLE);

            if (!showed)
            SharedPreferencesUtil.insertBoolean(getActivity().getApplication(), "SHOW_CAPTURE_TIP", true);
        }
    }

    public void hideCaptureTip() {
        // Both the view and the tip view are null-checked, so this is harmless before the view
        // exists.
        if (getView() != null && getView().findViewById(R.id.captureTipTextView) != null)
            getView().findViewById(R.id.captureTipTextView).setVisibility(View.GONE);
    }

    /**
     * 显示unity脚本传递的提示
     * @param tips 提示内容
     */
    public void showUnityTips(String tips) {
        // Null tips are ignored. Each call posts its own hide after 2000 ms without cancelling
        // earlier ones. Example: calls at 0 ms and 1500 ms leave the second text showing for only
        // 500 ms, because the first runnable hides it at 2000 ms.
        if (tips != null) {
            unityTips.setText(tips);
            unityTips.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    unityTips.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

}
