/*
 * One click handler for the whole show page, dispatching on the view id. It reads and writes the
 * fragment's UI state through static accessors (UI mode, recording flag, bottom-bar visibility,
 * prompt flag) and sends capture work to Unity through UnityReceiver. The camera buttons switch
 * between capture and hiding modes, and the shutter, record and prompt branches act only when that
 * state allows it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ShowFragment;
import cn.garretix.sightplus.unity.UnityReceiver;

/**
 * Clicks of the show page: back, the camera buttons open or close the capture bar, the shutter
 * takes a photo, the record button starts or stops a video, rotate and flip go to Unity, the
 * thumbnail opens the gallery, a tap on the prompt dismisses it.
 */
public class ShowClickListener implements View.OnClickListener {
    private final ShowFragment fragment;

    public ShowClickListener(ShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Fragment.getActivity returns null once the fragment is detached; only the back and
        // thumbnail branches use this value.
        Activity activity = fragment.getActivity();
        int id = v.getId();
        if (id == R.id.creental) {
            activity.onBackPressed();
        } else if (id == R.id.capture || id == R.id.shutter_button) {
            toggleCaptureBar();
        } else if (id == R.id.shutter_icon) {
            // A photo is taken only in capture mode, and never while a video is recording.
            if (ShowFragment.getUiMode(fragment) == UiMode.Capture && !ShowFragment.isRecording(fragment)) {
                UnityReceiver.takePhoto();
            }
        } else if (id == R.id.gallery_button) {
            // The same button stops a recording in progress; this branch does not clear the
            // recording flag itself.
            if (ShowFragment.isRecording(fragment)) {
                UnityReceiver.stopCapture();
                return;
            }
            // Permission is requested first and the stored flag is checked right away, so
            // recording starts on this click only if permission was already granted.
            fragment.requestStoragePermission();
            if (ShowFragment.getStoragePermitted(fragment)) {
                // State is set before startCapture, so a second click during start-up takes the
                // stop branch, and the UI stays disabled while capture begins.
                ShowFragment.setRecording(fragment, true);
                ShowFragment.setPendingCapture(true);
                ShowFragment.setUiEnabled(false);
                UnityReceiver.startCapture();
            }
        } else if (id == R.id.rotate) {
            UnityReceiver.rotateContent();
        } else if (id == R.id.flip) {
            UnityReceiver.switchCamera();
        } else if (id == R.id.thumb_icon) {
            activity.startActivity(new Intent("android.intent.action.galleryactivity"));
        } else if (id == R.id.recording_prompt_layout || id == R.id.overlay) {
            // The prompt is dismissed only when the overlay is enabled; otherwise taps on it do
            // nothing.
            if (ShowFragment.isOverlayEnabled(fragment)) {
                ShowFragment.getPromptLayout(fragment).setVisibility(View.GONE);
                ShowFragment.getOverlayLayout(fragment).setBackgroundResource(android.R.color.transparent);
                ShowFragment.getOverlayLayout(fragment).setAlpha(1.0f);
                // This records that the prompt has been dismissed.
                ShowFragment.setPromptShown(fragment, true);
            }
        }
    }

    /**
     * Switches between capture and hiding modes. Hiding only hides the bottom bar; showing it also
     * reveals and pulses the shutter icon, shows the thumbnail when photos exist, and fires the
     * tips.
     */
    private void toggleCaptureBar() {
        if (ShowFragment.getUiMode(fragment) == UiMode.Capture) {
            ShowFragment.setUiMode(fragment, UiMode.Hiding);
            ShowFragment.setBottomVisible(fragment, false);
            ShowFragment.getBottomBar(fragment).setVisibility(View.GONE);
            return;
        }
        ShowFragment.setUiMode(fragment, UiMode.Capture);
        ShowFragment.setBottomVisible(fragment, true);
        ShowFragment.getBottomBar(fragment).setVisibility(View.VISIBLE);
        ShowFragment.getShutterIcon(fragment).setVisibility(View.VISIBLE);
        ShowFragment.getShutterIcon(fragment).startAnimation(ShowFragment.getPulseAnimation(fragment));
        // With no photos the thumbnail is left as it was; this step neither shows nor hides it.
        if (ShowFragment.isHasPhotos(fragment)) {
            ShowFragment.getThumbnailView(fragment).setVisibility(View.VISIBLE);
            ShowFragment.getThumbnailContainer(fragment).setVisibility(View.VISIBLE);
        }
        ShowFragment.triggerTips(fragment);
    }
}
