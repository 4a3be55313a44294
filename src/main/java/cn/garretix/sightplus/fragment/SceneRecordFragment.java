/*
 * Drives the bottom recording bar of an AR screen: a record button, a gallery shortcut showing the
 * last saved item, and a scene-entry button shown only when entryMode is 1. Pressing record runs
 * storage and audio permission checks and then calls ARRecordHelper.startRecord. The host later
 * calls onCaptureStart, which plays a 15-second ring animation, and onCaptureStop, which ends the
 * ring, keeps or deletes the file and restores the buttons. The animation's end also calls
 * ARRecordHelper.stopRecord, so a recording that is not stopped by hand is cut at 15 seconds. The
 * record button's selected state marks a recording in progress.
 */
package cn.garretix.sightplus.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.ar.ShowFragment;
import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.general.utils.ARRecordHelper;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.RingProgressView;
import cn.garretix.sightplus.util.PermissionHelper;

import com.calletix.kendal.commonframe.base.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.ArEvents;
import unnamed.AudioPermissionChecker;
import unnamed.DialogUtils;

/**
 * The host assigns showFragment and entryMode; both are read when the views are built and whenever
 * the bar is shown or reset.
 */
public class SceneRecordFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton recordButton;
    private CircleImageView galleryIcon;
    private ValueAnimator recordAnimator;
    private RingProgressView ringProgressView;
    private View galleryButton;
    /**
     * Set true on a second tap of the record button and false on a fresh start; onCaptureStop
     * applies the 3-second minimum only when this is true.
     */
    private boolean stoppedManually = false;
    /**
     * Static so other screens can ask for a refresh; onResume reloads the gallery icon once and
     * then clears the flag.
     */
    public static boolean needRefreshGallery = false;
    private String logTag = "SceneRecordFragment";
    public int entryMode;                  // 1 shows the scene entry button

    public ShowFragment showFragment;
    private ImageButton sceneEntryButton;
    /**
     * Written by requestStoragePermission or by the permission result; startRecording reads it
     * right after asking, so a request still open leaves the earlier value in place.
     */
    private boolean storagePermissionGranted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; the fragment manager places the returned view in
        // fragBottomContainer.
        return inflater.inflate(R.layout.layout_scene_record, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() only returns the root once onCreateView has
        // finished.
        initViews(getView());
    }

    private void initViews(View rootView) {
        sceneEntryButton = (ImageButton) rootView.findViewById(R.id.btnSceneEntry);
        sceneEntryButton.setOnClickListener(this);

        rootView.findViewById(R.id.btnGallery).setOnClickListener(this);
        ringProgressView = (RingProgressView) rootView.findViewById(R.id.ringProgressView);
        recordButton = (ImageButton) rootView.findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(this);

        // Any entryMode other than 1 hides the entry button; the same check is repeated in
        // onHiddenChanged, resetState, the animation end, onCaptureStop and updateEntryVisibility,
        // so a change to the rule must be made in each.
        if(entryMode==1){
            sceneEntryButton.setVisibility(View.VISIBLE);
        }else{
            sceneEntryButton.setVisibility(View.GONE);
        }
        galleryIcon = (CircleImageView) getView().findViewById(R.id.ivGallery);
        galleryButton = getView().findViewById(R.id.btnGallery);

        refreshGalleryIcon();
        if (showFragment != null) {
            showFragment.updateCaptureTip();
        }
    }

    private void refreshGalleryIcon() {
        // The last element of the application's gallery list supplies the thumbnail; an empty list
        // leaves the icon unchanged.
        ArrayList<String> pathes = ((SightPlusApplication) getActivity().getApplication()).getGalleryList();
        if (pathes.size() > 0) {
            String path = pathes.get(pathes.size() - 1);
            ARRecordHelper.showGalleryIcon(getActivity(), path, galleryIcon);
            ARRecordHelper.updateAlbum(path);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Several refresh requests made while the screen was paused cause a single reload here.
        if (needRefreshGallery) {
            refreshGalleryIcon();
            needRefreshGallery = false;
        }
    }

    public void showInContainer(FragmentManager fManager, String tag) {
        // Looked up before the transaction so the entry fragment can be hidden in the same commit
        // that shows this one.
        Fragment fragment = fManager.findFragmentByTag("TAG_ENTRY");
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // Adding only when no fragment holds the tag keeps repeated calls from adding a second
        // instance; later calls only show it again.
        if (fManager.findFragmentByTag(tag) == null)
            fTransaction.add(R.id.fragBottomContainer, this, tag);
        fTransaction.show(this);
        if (fragment != null && fragment.isVisible())
            fTransaction.hide(fragment);
        // Lets the swap go through even after the activity has saved its state, at the cost of the
        // change being lost if that state is restored.
        fTransaction.commitAllowingStateLoss();

        ArLog.e(logTag, "show");
        if (showFragment != null) {
            showFragment.setGoToRecVisibility(View.GONE);
        }

        // Runs the commit at once so isVisible and the views reflect the new state when this
        // method returns.
        fManager.executePendingTransactions();
    }

    public void hideFragment(){
        // isAdded guarantees getActivity() is non-null for the calls below; an already hidden
        // fragment is left alone.
        if (isAdded()&&isVisible()){
            getActivity().getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            getActivity().getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden){
            // onHiddenChanged can run before initViews has found the button, hence the null check.
            if(sceneEntryButton!=null){
                if(entryMode==1){
                    sceneEntryButton.setVisibility(View.VISIBLE);
                }else{
                    sceneEntryButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs initViews to have run, since galleryIcon and sceneEntryButton are used without checks.
     */
    public void resetState() {
        galleryIcon.setVisibility(View.VISIBLE);
        if (recordAnimator != null && recordAnimator.isRunning()) {
            // end() jumps the ring to its final value and runs onAnimationEnd, which calls
            // ARRecordHelper.stopRecord and restores the buttons.
            recordAnimator.end();
            recordAnimator.cancel();
        }
        if(entryMode==1){
            sceneEntryButton.setVisibility(View.VISIBLE);
        }else{
            sceneEntryButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGallery:
                Analytics.onEvent(getActivity(), "AlbumButton", "click");
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                break;
            case R.id.btnRecord:
                // Not selected means idle, so the tap starts a recording; selected means
                // recording, so the tap asks for a stop whose outcome arrives later through
                // onCaptureStop.
                if (!recordButton.isSelected()) {
                    if (showFragment != null) {
                        showFragment.hideCaptureTip();
                    }
                    startRecording();
                    // Cleared even when startRecording returns early for a permission dialog.
                    stoppedManually = false;
                } else {
                    ARRecordHelper.stopRecord();
                    stoppedManually = true;
                }

                break;
            case R.id.btnSceneEntry:
                // Relies on showFragment being set, as it is called without a null check.
                showFragment.showEntry();
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        // On Android 6.0 and above storage access is checked first; below that only the audio
        // check applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.checkRecordAudioPermission();
            // A refused or still-open storage request shows a dialog that can open the app's
            // settings page, and no recording starts.
            if (!storagePermissionGranted) {
                DialogUtils.showConfirmDialog(getActivity(), new DialogUtils.OnDialogClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        Intent intentSetting = createPermissionSettingsIntent();
                        try {
                            // Exceptions from starting the settings screen are swallowed so the
                            // dialog button cannot crash the fragment.
                            startActivity(intentSetting);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }, getString(R.string.io_permission_tip), getString(R.string.go_setting), getString(R.string.cancel));
                return;
            }
        }
        if (!hasAudioPermission()) {
            DialogUtils.showConfirmDialog(getActivity(), new DialogUtils.OnDialogClickListener() {
                @Override
                public void onConfirm(View view) {
                    Intent intentSetting = createPermissionSettingsIntent();
                    try {
                        startActivity(intentSetting);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancel(View view) {

                }
            }, getString(R.string.audio_permission_tip), getString(R.string.go_setting), getString(R.string.cancel));
        } else {
            // The button is marked as recording only when canRecord allows it; the ring waits for
            // onCaptureStart.
            if (ARRecordHelper.canRecord(getActivity())) {
                ARRecordHelper.startRecord();
                recordButton.setSelected(true);
            }
        }
    }

    private Intent createPermissionSettingsIntent() {
        Intent intentSetting = new Intent();
        // NEW_TASK lets the settings screen open in its own task.
        intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the standard app details screen for the package; API 8 and earlier
        // use the older InstalledAppDetails component with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intentSetting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentSetting.setData(Uri.fromParts("package", "cn.garretix.sightplus", null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intentSetting.setAction(Intent.ACTION_VIEW);
            intentSetting.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intentSetting.putExtra("com.android.settings.ApplicationPkgName", "cn.garretix.sightplus");
        }
        return intentSetting;
    }

    private void startProgressAnimation() {
        // Built once and reused, so its listeners are registered a single time and later
        // recordings restart the same animator from zero.
        if (recordAnimator == null) {
            recordAnimator = ValueAnimator.ofFloat(0, 1);
            //15s
            recordAnimator.setDuration(15 * 1000);
            // Linear timing makes the value equal elapsed time over 15000 ms: at 7500 ms the ring
            // shows 0.5.
            recordAnimator.setInterpolator(new LinearInterpolator());
            recordAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Side buttons are hidden while recording so only the record button and the
                    // ring remain.
                    galleryButton.setVisibility(View.GONE);
                    sceneEntryButton.setVisibility(View.GONE);
                    ringProgressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reached when the 15 seconds run out or when end() is called elsewhere;
                    // either way recording is stopped and the bar returns to idle.
                    ARRecordHelper.stopRecord();
                    galleryButton.setVisibility(View.VISIBLE);
                    if(entryMode==1){
                        sceneEntryButton.setVisibility(View.VISIBLE);
                    }else{
                        sceneEntryButton.setVisibility(View.GONE);
                    }

                    ringProgressView.setVisibility(View.GONE);
                    recordButton.setSelected(false);
                    //重置
                    recordButton.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            recordAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames that arrive after the fragment has left its activity are skipped.
                    if (getActivity() != null) {
                        long currentTime = animation.getCurrentPlayTime();
                        ringProgressView.setPercent((Float) animation.getAnimatedValue());

                        // The colour changes at 3000 ms, the same limit onCaptureStop uses for the
                        // shortest kept recording.
                        if (currentTime < 3000) {
                            //<3s
                            ringProgressView.setRingColor(0xffff9900);
                        } else {
                            ringProgressView.setRingColor(0xffff6039);
                        }
                    }
                }
            });
        }
        recordAnimator.start();

    }

    //请求写sd权限
    public void requestStoragePermission() {
        // Already granted sets the flag at once; otherwise a request with code 110 is made and the
        // flag changes only in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ArEvents.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    110);
        } else {
            storagePermissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the single storage request is made from this fragment, so the first result decides
        // the flag. An interrupted request answers with no results, which counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storagePermissionGranted = true;
        } else {
            storagePermissionGranted = false;
        }
    }

    /**
     * startRecording shows the settings dialog whenever this returns false.
     */
    public boolean hasAudioPermission() {
        return AudioPermissionChecker.hasPermission();
    }

    /**
     * Called once capture has begun; this, not the button press, starts the ring and the 15-second
     * limit.
     */
    public void onCaptureStart(String name) {
        recordButton.setEnabled(true);
        startProgressAnimation();
    }

    /**
     * Any error other than "PrepareFailed", including null, is handled as a saved file.
     */
    public void onCaptureStop(String error, String filePath, String name) {
        recordButton.setEnabled(true);

        if (!TextUtils.isEmpty(error)) {
        }
        // "PrepareFailed" means nothing was captured: an error toast is shown, the ring is ended
        // and the button is ready to start again (also when the ring never started).
        if (error != null && error.equals("PrepareFailed")) {
            Toaster.showToast(SightPlusApplication.getContext(), R.string.capture_error);
            recordButton.setSelected(false);

            if (recordAnimator != null && recordAnimator.isRunning()) {
                recordAnimator.end();
                recordAnimator.cancel();
            }
        } else {
            Toaster.showCustomToast(getActivity(), getString(R.string.saved_local) + "/Pictures/SightPlus ");

            // If the ring never started, recordAnimator is null and the length check, icon
            // refresh, button reset and analytics below do not run.
            if (recordAnimator != null) {
                long currentTime = recordAnimator.getCurrentPlayTime();
                //record finish
                Log.d("onCaptureStop", "animator.getCurrentPlayTime()=" + currentTime);
                // Example: a user stop at 2400 ms of play time deletes filePath with a "video
                // longer" toast; a user stop at 5000 ms, or the timeout at 15000 ms with
                // stoppedManually false, keeps it and refreshes the icon.
                if (stoppedManually) {
                    if (currentTime < 3000) {
                        Toaster.showToast(getActivity().getApplicationContext(), R.string.video_longer);
                        ARRecordHelper.removeFile(filePath);
                    } else {
                        refreshGalleryIcon();
                    }
                } else {
                    refreshGalleryIcon();
                }

                // Ending the ring here runs onAnimationEnd, which resets the same views as the
                // lines below.
                if (recordAnimator.isRunning()) {
                    recordAnimator.end();
                    recordAnimator.cancel();
                }

                galleryButton.setVisibility(View.VISIBLE);
                if(entryMode==1){
                    sceneEntryButton.setVisibility(View.VISIBLE);
                }else{
                    sceneEntryButton.setVisibility(View.GONE);
                }
                ringProgressView.setVisibility(View.GONE);
                recordButton.setSelected(false);

                // The analytics event carries the capture name as its label.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "scanVC");
                params.put("label", name);
                Analytics.onEvent(SightPlusApplication.getContext(), "recordVideoButtonSuccess", "click", params);
            }
        }
    }

    public void stopRecordingIfActive() {
        // performClick goes through onClick, so an active recording stops by the same path as a
        // user tap and counts as stopped by hand.
        if (recordButton != null && recordButton.isSelected()) {
            recordButton.performClick();
        }
    }

    /**
     * Lets the host apply a new entryMode while the bar is shown; a null button means the views
     * are not built yet and initViews will apply it.
     */
    public void updateEntryVisibility(){
        if(sceneEntryButton!=null){
            if(entryMode==1){
                sceneEntryButton.setVisibility(View.VISIBLE);
            }else{
                sceneEntryButton.setVisibility(View.GONE);
            }
        }
    }

}
