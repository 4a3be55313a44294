/*
 * Runs the button overlay of an AR viewing screen. It reacts to tracking events (onArFound,
 * onArLost, onUntrackLost) and capture events (startCapture, stopCapture, onPhotoMessage,
 * onCaptureFailed) by switching which buttons, thumbnail and slide animation are visible. State
 * lives in the volatile arState, uiMode and recording fields, plus static flags (untrackPending,
 * hidden, uiEnabled, pendingCapture) that outlast a single view. The static accessors hand this
 * state to helper listeners and Picasso targets, which are constructed with this fragment. Most
 * event methods use the bound views without null checks, so they expect onCreateView to have run
 * first.
 */
package cn.garretix.sightplus;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.unity.UnityReceiver;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.MediaRequestHandler;
import cn.garretix.sightplus.util.Toaster;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ArEventHandler;
import unnamed.ArState;
import unnamed.LastPhotoTarget;
import unnamed.OnFragmentInteractionListener;
import unnamed.PhotoThumbnailTarget;
import unnamed.ShowClickListener;
import unnamed.SlideArrowListener;
import unnamed.SlideBackgroundListener;
import unnamed.UiMode;
import unnamed.VideoIconTarget;
import unnamed.VideoThumbnailTarget;

public class ShowFragment extends Fragment implements SensorEventListener, ArEventHandler {

    private String firstParam;
    private String secondParam;
    private OnFragmentInteractionListener interactionListener;

    private ImageButton shutterIcon;

    private ImageButton galleryButton;
    private LinearLayout bottomBar, controlBar, slideContainer, extraBar;

    private ImageButton backButton, cameraButton, rotateButton, flipButton;
    private CircleImageView thumbnailView;
    private LinearLayout thumbnailContainer;
    private RelativeLayout rootOverlay,overlayLayout,hintLayout;
    private ImageView slideImageRight;
    private ArrayList<String> capturedPaths;
    private WeakReference<CircleImageView> thumbnailRef;
    private ImageView backgroundImage, slideImageLeft;
    private ImageView hintImage;
    private TextView promptText, tipsText;
    private LinearLayout promptLayout;

    private Animation pulseAnimation, shakeAnimation, bounceAnimation, slideInAnimation;

    private AnimatorSet slideAnimator;
    private ImageView sideImage,slideImageMid;

    /**
     * Both are volatile, so a write made in one event callback is visible to any thread that reads
     * it later. onCreate starts them at Found and Hiding.
     */
    private volatile ArState arState = ArState.Init;
    private volatile UiMode uiMode = UiMode.Init;
    private boolean hasPhotos = false;
    private boolean promptShown = false;
    private volatile boolean recording = false;
    /**
     * The initializer applies only to overlayEnabled, so sliding starts false by default.
     */
    private boolean sliding,overlayEnabled = true;
    private boolean bottomVisible = true;
    /**
     * Boxed Boolean that starts false. It is set by the two permission methods and by
     * onRequestPermissionsResult, and read through getStoragePermitted.
     */
    private Boolean storagePermitted = false;
    private String videoPath;

    /**
     * Set by onUntrackLost and cleared in onCreateView after that method switches to the camera
     * button. onHiddenChanged and onResume leave the buttons alone while it is true.
     */
    public static boolean untrackPending;
    /**
     * Static, so it is shared by every instance. It is written through setPendingCapture and read
     * and cleared only in stopCapture, where together with recordCounter it decides whether a
     * finished clip is kept.
     */
    private static boolean pendingCapture;
    private boolean pendingFlag = false;
    /**
     * A value of -1 means the recording counter has not started yet. startSlideAnimation and
     * stopCapture reset it to -1, and incrementRecordCounter advances it.
     */
    private volatile int recordCounter;
    /**
     * Static, so it holds the shutter button from the most recent onCreateView of any instance.
     * This lets getShutterButton work without an instance.
     */
    private static ImageButton shutterButton;
    private int thumbWidth;
    static  int toastCount = 0;
    private int thumbHeight;
    /**
     * While false, pauseUi and showUi only update hidden and leave every view as it is.
     * stopCapture sets it back to true.
     */
    private static boolean uiEnabled = true;
    /**
     * Written by pauseUi (true) and showUi (false). onArFound and onUntrackLost pause the UI again
     * when it is true, and onResume calls showUi only when it is false.
     */
    public  static boolean hidden = false;

    /**
     * A single listener, built with this fragment, serves every clickable view bound in
     * onCreateView.
     */
    private View.OnClickListener clickListener = new ShowClickListener(this);

    private SensorManager sensorManager;
    private Sensor rotationSensor;
    /**
     * Angle in degrees at which the last rotation ended, used as the start angle of the next one.
     */
    private float lastAngle;
    private float rotationAngle;
    /**
     * True while the icons are turned to +90 or -90 degrees.
     */
    boolean rotated = false;



    /**
     * Deletes the file at path only when it exists. stopCapture uses it to drop a clip that was
     * stopped too early.
     */
    private void deleteFile(String path){
        File file = new File(path);
        if (file.exists()){
            ArLog.d("ShowFragment","removeFile: "+path);
            file.delete();
        }
    }



    /**
     * Held in a field because Picasso keeps Target instances only weakly, so a target with no
     * other reference could be collected before its load completes.
     */
    private Target videoCallback ;


    /**
     * Loads a thumbnail for path, choosing by suffix with String.matches, which tests the whole
     * string case-sensitively. A name such as "a.MP4" matches neither branch and is only logged.
     * For a video, the icon path is built from the file name: "/x/clip.mp4" gives name "clip.mp4",
     * photoName "clip" and icon "<external storage>/Pictures/SightPlus/icon/clip.jpg".
     */
    private void showLastCapture(String path){
        if (path.matches(".+\\.mp4")){
            String name = path.substring(path.lastIndexOf("/")+1);
            String photoName = name.substring(0,name.lastIndexOf("."));
            ArLog.d("ShowFragment","photo Name : "+photoName);
            String folder =  Environment.getExternalStorageDirectory().getPath()+"/Pictures/SightPlus/icon/"+ photoName;
            String newIconPath = folder +".jpg";
            ArLog.d("ShowFragment","full Name : "+newIconPath);
            File file = new File(newIconPath);

            if (file.exists()){
                // The thumbnail is made visible only while the back button shows, meaning the view
                // exists and the controls are on screen.
                if (backButton != null && backButton.getVisibility() == View.VISIBLE){
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailContainer.setVisibility(View.VISIBLE);
                }
                // A cached icon is cropped and scaled to the shutter icon's intrinsic size, which
                // onCreateView stores in thumbWidth and thumbHeight.
                Picasso.with(getActivity()).load(
                            "file://" + newIconPath)
                            .centerCrop().resize(thumbWidth, thumbHeight).into(thumbnailView);
                ArLog.d("ShowFragment","file for video exist");
            }else {
                // no cached icon yet: render a frame of the video and store it as the icon
                Picasso loader = new Picasso.Builder(getActivity().getApplicationContext()).addRequestHandler(new MediaRequestHandler(MediaRequestHandler.Mime.MP4, 1)).build();
                ArLog.d("ShowFragment","file for video not exist : "+newIconPath);
                // The weak reference lets the target find the thumbnail view later without keeping
                // the view alive.
                thumbnailRef = new WeakReference<>(thumbnailView);
                videoCallback = new VideoIconTarget(this, folder, file);
                 loader.load(
                        "file://" + path)
                        .into(videoCallback);
            }
            ArLog.e("ShowFragment", "last is mp4");
            return;
        } else if (path.matches(".+\\.jpg")){
            // Photos go through LastPhotoTarget at the same size but without centerCrop.
            thumbnailRef = new WeakReference<>(thumbnailView);

            loadCallback = new LastPhotoTarget(this);
            Picasso.with(getActivity())
                    .load("file://" + path)
                    .resize(thumbWidth, thumbHeight).into(loadCallback);

            ArLog.e("ShowFragment", "last is jpg");
            return;
        }
        ArLog.e("ShowFragment", "last is not jpg");
    }


    /**
     * Values in the arguments Bundle survive fragment recreation. onCreate copies them into
     * firstParam and secondParam.
     */
    public static ShowFragment newInstance(String param1, String param2) {
        ShowFragment fragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held for the same reason as videoCallback. It is replaced by each photo, video or
     * last-capture load.
     */
    private Target loadCallback;

    /**
     * Asks the media scanner to index photoPath; the null MIME array lets the scanner infer the
     * type from the extension. It then makes sure a .nomedia marker exists in the icon folder.
     * createNewFile does nothing when the marker already exists, and throws IOException (printed
     * here) when the icon folder does not exist.
     */
    private void scanMedia(final String  photoPath) {

        final String  folderPath =  Environment.getExternalStorageDirectory().getPath()+"/Pictures/SightPlus/";
        MediaScannerConnection.scanFile(SightPlusApplication.getContext(),
                new String[] { photoPath }, null, null);

        // keeps the generated icons out of the media gallery
        String noMedia = folderPath + "icon/"+".nomedia";
        File file = new File(noMedia);
        try {
            file.createNewFile();
        } catch ( IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the recording tip only while the "tips" preference is absent or "0", then stores "1".
     * A first call therefore shows the tip, and any later call hides it.
     */
    private void showTips(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String tips = sp.getString("tips", null);
        // Any stored value other than "0", such as the "1" written below, hides the tip.
        if (tips != null && !tips.equals("0")){

            tipsText.setVisibility(View.GONE);
            return;
        }
        tipsText.setVisibility(View.VISIBLE);
        Animation recordTips = AnimationUtils.loadAnimation(getActivity(), R.anim.show_record_tips_animation);
        tipsText.setAnimation(recordTips);
        sp.edit().putString("tips", "1").apply();
    }

    /**
     * The static accessors below expose private fields to the helper classes that receive this
     * fragment. Each setter returns the value it just assigned.
     */
    public static int getRecordCounter(ShowFragment instance) {
        return instance.recordCounter;
    }

    public static int setRecordCounter(ShowFragment instance, int count) {
        return instance.recordCounter = count;
    }

    public static AnimatorSet getSlideAnimator(ShowFragment instance) {
        return instance.slideAnimator;
    }

    public static Animation getSlideInAnimation(ShowFragment instance) {
        return instance.slideInAnimation;
    }

    /**
     * Takes no instance because shutterButton is static.
     */
    public static ImageButton getShutterButton() {
        return shutterButton;
    }

    public static ImageButton getBackButton(ShowFragment instance) {
        return instance.backButton;
    }

    public static ImageView getHintImage(ShowFragment instance) {
        return instance.hintImage;
    }

    public static LinearLayout getThumbnailContainer(ShowFragment instance) {
        return instance.thumbnailContainer;
    }

    public static RelativeLayout getOverlayLayout(ShowFragment instance) {
        return instance.overlayLayout;
    }

    public static TextView getTipsText(ShowFragment instance) {
        return instance.tipsText;
    }

    public static CircleImageView getThumbnailView(ShowFragment instance) {
        return instance.thumbnailView;
    }

    public static ArState getArState(ShowFragment instance) {
        return instance.arState;
    }

    public static ArState setArState(ShowFragment instance, ArState arState) {
        return instance.arState = arState;
    }

    public static UiMode getUiMode(ShowFragment instance) {
        return instance.uiMode;
    }

    public static UiMode setUiMode(ShowFragment instance, UiMode uiMode) {
        return instance.uiMode = uiMode;
    }

    public static Boolean getStoragePermitted(ShowFragment instance) {
        return instance.storagePermitted;
    }

    public static WeakReference getThumbnailRef(ShowFragment instance) {
        return instance.thumbnailRef;
    }

    /**
     * Runs showPrompt on the caller's thread, including its 1500 ms sleep.
     */
    public static void triggerPrompt(ShowFragment instance) {
        instance.showPrompt();
    }

    public static boolean isPromptShown(ShowFragment instance) {
        return instance.promptShown;
    }

    public static boolean setPromptShown(ShowFragment instance, boolean promptShown) {
        return instance.promptShown = promptShown;
    }

    public static boolean setUiEnabled(boolean enabled) {
        return ShowFragment.uiEnabled = enabled;
    }

    /**
     * Post-increment, so the value before the step is returned. With a counter of -1, it returns
     * -1 and leaves 0.
     */
    public static int incrementRecordCounter(ShowFragment instance) {
        return instance.recordCounter++;
    }

    public static Animation getShakeAnimation(ShowFragment instance) {
        return instance.shakeAnimation;
    }

    public static ImageButton getGalleryButton(ShowFragment instance) {
        return instance.galleryButton;
    }

    public static ImageView getSlideImageRight(ShowFragment instance) {
        return instance.slideImageRight;
    }

    public static LinearLayout getBottomBar(ShowFragment instance) {
        return instance.bottomBar;
    }

    public static RelativeLayout getRootOverlay(ShowFragment instance) {
        return instance.rootOverlay;
    }

    public static TextView getPromptText(ShowFragment instance) {
        return instance.promptText;
    }

    public static void triggerTips(ShowFragment instance) {
        instance.showTips();
    }

    public static boolean isRecording(ShowFragment instance) {
        return instance.recording;
    }

    public static boolean setRecording(ShowFragment instance, boolean flag) {
        return instance.recording = flag;
    }

    public static boolean setPendingCapture(boolean pendingCapture) {
        return ShowFragment.pendingCapture = pendingCapture;
    }

    public static Animation getBounceAnimation(ShowFragment instance) {
        return instance.bounceAnimation;
    }

    public static ImageButton getShutterIcon(ShowFragment instance) {
        return instance.shutterIcon;
    }

    public static ImageView getSlideImageLeft(ShowFragment instance) {
        return instance.slideImageLeft;
    }

    public static LinearLayout getExtraBar(ShowFragment instance) {
        return instance.extraBar;
    }

    public static boolean isBottomVisible(ShowFragment instance) {
        return instance.bottomVisible;
    }

    public static boolean setOverlayEnabled(ShowFragment instance, boolean flag) {
        return instance.overlayEnabled = flag;
    }

    public static Animation getPulseAnimation(ShowFragment instance) {
        return instance.pulseAnimation;
    }

    public static ImageButton getCameraButton(ShowFragment instance) {
        return instance.cameraButton;
    }

    public static ImageView getSideImage(ShowFragment instance) {
        return instance.sideImage;
    }

    public static LinearLayout getPromptLayout(ShowFragment instance) {
        return instance.promptLayout;
    }

    public static boolean isSliding(ShowFragment instance) {
        return instance.sliding;
    }

    public static boolean setBottomVisible(ShowFragment instance, boolean flag) {
        return instance.bottomVisible = flag;
    }

    public static ImageView getSlideImageMid(ShowFragment instance) {
        return instance.slideImageMid;
    }

    public static LinearLayout getSlideContainer(ShowFragment instance) {
        return instance.slideContainer;
    }

    public static boolean isHasPhotos(ShowFragment instance) {
        return instance.hasPhotos;
    }

    public static boolean setSliding(ShowFragment instance, boolean flag) {
        return instance.sliding = flag;
    }

    public static ImageView getBackgroundImage(ShowFragment instance) {
        return instance.backgroundImage;
    }

    public static LinearLayout getControlBar(ShowFragment instance) {
        return instance.controlBar;
    }

    public static boolean isOverlayEnabled(ShowFragment instance) {
        return instance.overlayEnabled;
    }


    /**
     * Advances at most one prompt key per call, and "prompt_play" is checked first. With both keys
     * at "1", the first call moves play to "2" and the second moves scan to "2". A key is advanced
     * even when the application flags then keep the overlay hidden.
     */
    private void showPrompt(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String playVideo = sp.getString("prompt_play", null);
        String scanAR = sp.getString("prompt_scan", null);


        if ((playVideo != null && playVideo.equals("1")) || (scanAR != null && scanAR.equals("1"))){
            if (playVideo != null && playVideo.equals("1")){
                sp.edit().putString("prompt_play", "2").apply();
            }else if(scanAR != null && scanAR.equals("1")){
                sp.edit().putString("prompt_scan", "2").apply();
            }
            try {
                // Blocks the calling thread for 1.5 s before the overlay is dimmed.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (SightPlusApplication.isPromptEnabled() && SightPlusApplication.isPromptReady()){
                // The overlay is dimmed to 80% opacity over a dark background, and the prompt
                // layout is shown on top of it.
                overlayLayout.setBackgroundResource(android.R.color.background_dark);
                overlayLayout.setAlpha(0.8f);
                promptLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sets drawables from the "baby" preference. The value "open" selects the *_child resources
     * and returns early, and any other value, including absent, selects the defaults. It returns
     * at once when the fragment is not attached, because preferences need an Activity.
     */
    private void applyTheme(){

        if (getActivity() == null){return;}
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String theme = sp.getString("baby", null);


        if (theme != null && theme.equals("open")){

            cameraButton.setImageResource(R.drawable.show_camera_button_child);
            flipButton.setImageResource(R.drawable.scan_baby_badge_child);
            backButton.setImageResource(R.drawable.show_back_button_child);
            rotateButton.setImageResource(R.drawable.show_rotate_button_child);
            thumbnailContainer.setBackgroundResource(R.drawable.show_thumbnail_container_child);

            galleryButton.setImageResource(R.drawable.show_gallery_button_child);
            shutterIcon.setImageResource(R.drawable.show_thumbnail_container_child);

            slideImageMid.setBackgroundResource(R.drawable.show_slide_image_mid_child);
            slideImageLeft.setBackgroundResource(R.drawable.show_slide_image_side_child);
            slideImageRight.setBackgroundResource(R.drawable.show_slide_image_side_child);

            sideImage.setBackgroundResource(R.drawable.show_side_image_child);
            backgroundImage.setBackgroundResource(R.drawable.show_side_image_child);

            shutterButton.setImageResource(R.drawable.show_camera_button_child);
            controlBar.setBackgroundResource(R.drawable.show_control_bar_child);

            bottomBar.setBackgroundResource(R.drawable.show_bottom_bar_child);

            return;
        }
        cameraButton.setImageResource(R.drawable.show_camera_button);
        flipButton.setImageResource(R.drawable.show_flip_button);
        backButton.setImageResource(R.drawable.show_back_button);
        rotateButton.setImageResource(R.drawable.show_rotate_button);
        thumbnailContainer.setBackgroundResource(R.drawable.show_thumbnail_container);
        thumbnailView.setBackgroundResource(R.drawable.show_thumbnail_container);

        galleryButton.setImageResource(R.drawable.show_gallery_button);
        shutterIcon.setImageResource(R.drawable.show_shutter_icon);

        slideImageMid.setBackgroundResource(R.drawable.show_slide_image_mid);
        slideImageLeft.setBackgroundResource(R.drawable.show_slide_image_side);
        slideImageRight.setBackgroundResource(R.drawable.show_slide_image_side);

        sideImage.setBackgroundResource(R.drawable.show_side_image);
        backgroundImage.setBackgroundResource(R.drawable.show_side_image);

        shutterButton.setImageResource(R.drawable.show_camera_button);
        controlBar.setBackgroundResource(R.drawable.show_control_bar);


        bottomBar.setBackgroundResource(R.drawable.show_bottom_bar);
    }


    /**
     * Sets Lost first. When no capture or recording is in progress, it resets to Init and presses
     * back to leave the screen. Otherwise arState stays Lost, and stopCapture later performs the
     * back press once the capture ends. The controls are shown either way, with the bottom bar
     * hidden.
     */
    public void onArLost() {
        ArLog.d("ShowFragment", "onEventArLost");
        arState = ArState.Lost;
        if (uiMode !=  UiMode.Capturing && !recording) {
            arState = ArState.Init;
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        }
        showUi();
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * A null path is ignored. Otherwise the path is appended to capturedPaths, thumbnailed through
     * PhotoThumbnailTarget, announced with a toast and passed to scanMedia.
     */
    public void onPhotoMessage(String photoPath) {
        ArLog.d("ShowFragment", "onMessagePhoto: "+photoPath);
        if (photoPath != null) {

            if (!hasPhotos){
                hasPhotos = true;

            }

            capturedPaths.add(photoPath);
            thumbnailRef = new WeakReference<>(thumbnailView);
            loadCallback = new PhotoThumbnailTarget(this);

            Picasso.with(getActivity()).load("file://" + photoPath).resize(thumbWidth, thumbHeight).into(loadCallback);
            Toaster.showToast(getActivity(), R.string.show_saved_to_gallery);
            scanMedia(photoPath);
        }
    }

    /**
     * Records Untrack and sets untrackPending, so a view created later starts with the camera
     * button.
     */
    public void onUntrackLost() {
        ArLog.d("ShowFragment", "onEventArLostUntrack");
        arState = ArState.Untrack;
        untrackPending = true;
        // Without a view yet (null back button) nothing here runs; onCreateView takes the flag.
        if (backButton != null && backButton.getVisibility() == View.VISIBLE){
            // The camera button replaces the shutter only in the Capture or Hiding modes, leaving
            // the layout alone during Capturing.
            if (uiMode == UiMode.Capture ||  uiMode == UiMode.Hiding){
                cameraButton.setVisibility(View.VISIBLE);
                shutterButton.setVisibility(View.GONE);
            }

            if (SightPlusApplication.isPromptEnabled()){
                showPrompt();
            }
            if (hidden){
                pauseUi();
            }
        }
    }

    /**
     * A capture is accepted in Capture mode, or in Hiding mode while recording. Other requests are
     * only logged. An accepted request moves uiMode to Capturing, swaps the gallery icon for its
     * capturing drawable, hides the thumbnail and shutter controls, and starts the slide
     * animation.
     */
    public void startCapture(String path) {
        if (!(uiMode == UiMode.Capture || (uiMode == UiMode.Hiding && recording))){
            ArLog.d("ShowFragment", " capture request while UMode = "+uiMode + " recording: " + recording);
        }else {
            uiMode = UiMode.Capturing;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String theme = sp.getString("baby", null);
            if (theme != null && theme.equals("open")){
                galleryButton.setImageResource(R.drawable.show_gallery_button_capturing_child);
            }else {
                galleryButton.setImageResource(R.drawable.show_gallery_button_capturing);
            }
            // Under Untrack, the camera button is exchanged for the shutter button, and the
            // shutter button is hidden again just below with the rest of the controls.
            if (arState == ArState.Untrack){
                cameraButton.setVisibility(View.GONE);
                shutterButton.setVisibility(View.VISIBLE);
            }


            if (hasPhotos) {
                thumbnailView.setVisibility(View.GONE);
                thumbnailContainer.setVisibility(View.GONE);
            }

            shutterIcon.clearAnimation();
            shutterIcon.setVisibility(View.GONE);
            shutterButton.setVisibility(View.GONE);
            startSlideAnimation();
        }
        // Stored whether or not the request was accepted, so stopCapture always works on the
        // latest path.
        videoPath = path;
    }

    /**
     * Untrack, Init and Lost all move to Found. From Untrack, the shutter button is restored only
     * in Capture mode. tipsText is checked for null because this can arrive before onCreateView.
     */
    public void onArFound() {
        if (arState == ArState.Untrack ){
            arState = ArState.Found;
            if (uiMode == UiMode.Capture) {
                cameraButton.setVisibility(View.GONE);
                shutterButton.setVisibility(View.VISIBLE);
            }
        }else if (arState == ArState.Init || arState == ArState.Lost) {
            arState = ArState.Found;
        }
        if (tipsText != null){
            tipsText.setVisibility(View.GONE);
        }

        if (hidden){
            pauseUi();
        }
    }

    /**
     * Ends a recording. "PrepareFailed" only shows a failure toast and leaves uiMode, buttons and
     * videoPath unchanged. Otherwise the saved toast is shown. If uiMode is still Capturing, the
     * controls are restored, and a Lost state leads to a back press. The clip is then either
     * discarded (pendingCapture with recordCounter at -1 or below), left alone (null path or an
     * error) or added to capturedPaths, thumbnailed and scanned.
     */
    public void stopCapture(String error) {
        // Re-enables pauseUi and showUi for every later call.
        uiEnabled = true;
        if (!recording) {
            ArLog.e("ShowFragment", "captureStop while recording is false");
        } else {recording = false;}

        if (error != null && error.equals("PrepareFailed")) {
            Toaster.showToast(SightPlusApplication.getContext(), R.string.show_record_failed);
        } else {
            Toaster.showToast(getActivity(), R.string.show_saved_to_gallery);
            if (uiMode == UiMode.Capturing) {
                ArLog.e("ShowFragment", "error: unexcepted finish video capture");
                uiMode = UiMode.Capture;
                galleryButton.setImageResource(R.drawable.show_gallery_button);
                // This is the back press that onArLost deferred while a capture was running.
                if (arState == ArState.Lost) {
                    arState = ArState.Init;
                    uiMode =  UiMode.Capture;
                    getActivity().onBackPressed();

                } else if (arState ==  ArState.Untrack) {
                    cameraButton.setVisibility(View.VISIBLE);
                    shutterButton.setVisibility(View.GONE);
                }
                if (hasPhotos) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailContainer.setVisibility(View.VISIBLE);
                }
                shutterIcon.setVisibility(View.VISIBLE);
                shutterButton.setVisibility(View.VISIBLE);
            } else {
                ArLog.d("ShowFragment", " stopCapture as expect");
            }
            // recording stopped before the counter started: discard the clip
            if (pendingCapture && recordCounter  <= -1){
                if (toastCount == 0){
                    Toaster.showToast(getActivity().getApplicationContext(), R.string.show_record_too_short);
                    toastCount = 0;
                }
                if (videoPath != null){
                    deleteFile(videoPath);
                }
                pendingCapture = false;
                return;
            }

            // Resets to "not started" for the next recording.
            recordCounter = -1;
            if (videoPath == null) {
                ArLog.e("ShowFragment", " capture stop path = null");
                return;
            }
            if (error != null) {
                ArLog.e("ShowFragment", "captureStop error: " + error);
            } else {
                // Only a kept clip recorded with pendingCapture set shows the one-time tip.
                if (pendingCapture){
                    showTips();
                }
                pendingCapture = false;
                capturedPaths.add(videoPath);
                thumbnailRef = new WeakReference<>(thumbnailView);
                loadCallback = new VideoThumbnailTarget(this);

                // A separate Picasso instance is built with the MP4 request handler, so the video
                // URI can be decoded into an image for VideoThumbnailTarget.
                Picasso loader = new Picasso.Builder(getActivity().getApplicationContext()).addRequestHandler(new MediaRequestHandler(MediaRequestHandler.Mime.MP4, 3)).build();

                loader.load(
                        "file://" + videoPath)
                        .into(loadCallback);
                scanMedia(videoPath);

                // Cleared only after success, so an error leaves the path in place.
                videoPath = null;
            }
        }
    }



    /**
     * Resets the content through UnityReceiver and returns tracking to Init without touching any
     * view.
     */
    public void resetAr() {
        UnityReceiver.resetContent();
        arState = ArState.Init;
    }

    /**
     * Acts only when recording in Capture mode: it clears recording and shows the error text as a
     * custom toast. Any other combination is only logged.
     */
    public void onCaptureFailed(String error) {
        ArLog.d("ShowFragment", "onEventCaptureFailed");
        if (recording && uiMode == UiMode.Capture) {
            recording = false;
            Toaster.showCustomToast(getActivity().getApplicationContext(), error);

        }else {
            ArLog.e("ShowFragment", " onEventCaptureFailed while recording :  "+recording+" UMode : "+uiMode+ "\n error: "+error);
        }
    }


    public void hidePhotos() {
        thumbnailView.setVisibility(View.GONE);
        thumbnailContainer.setVisibility(View.GONE);
    }


    /**
     * Plays the arrow slide for 3000 ms, then the background slide for 9000 ms, so 12 s in total.
     * With density 2 and an arrow 100 px wide, yWidth is 100 - 20 = 80, and the right arrow is
     * moved 80 px left. With a background 300 px wide, the background is moved 300 - 80 - 20 = 200
     * px left. Both listeners receive the original positions and sizes.
     */
    public void startSlideAnimation() {
        slideAnimator = new AnimatorSet();
        slideContainer.setVisibility(View.VISIBLE);
        slideImageMid.setVisibility(View.VISIBLE);
        float x = slideImageRight.getX();
        float density = getResources().getDisplayMetrics().density;
        float yWidth = slideImageRight.getWidth() - (10 * density);


        ArLog.d("ShowFragment", " position: "+x+" yWidht: "+yWidth);

        slideImageLeft.setVisibility(View.VISIBLE);
        slideImageRight.setX(slideImageRight.getX()- yWidth);
        slideImageRight.setVisibility(View.VISIBLE);

        ArLog.d("ShowFragment", " position: "+slideImageRight.getX()+" yWidht: "+yWidth);


        // sliding and recordCounter are reset before the animators start, so listeners see a fresh
        // run.
        sliding = false;
        recordCounter = -1;

        // translationX is animated from the shifted X value down to 0.
        ObjectAnimator leftSlideAnimator = ObjectAnimator.ofFloat(slideImageRight, "translationX", new float[]{slideImageRight.getX(), 0.0f});
        leftSlideAnimator.setDuration(3000);
        leftSlideAnimator.addListener(new SlideArrowListener(this, x, yWidth, density));

        final float backgroundWidth = backgroundImage.getWidth();
        float backgroundX=backgroundImage.getX();
        backgroundImage.setX(backgroundX - (backgroundWidth - yWidth - density * 10));
        ArLog.d("ShowFragment", "gInProgress: postion: " + backgroundImage.getX() + " width: " + backgroundImage.getWidth() + " request: " + backgroundX);
        ObjectAnimator originAnimator = ObjectAnimator.ofFloat(backgroundImage, "translationX", new float[]{backgroundImage.getX(), 0.0f});
        originAnimator.setDuration(9000);
        originAnimator.addListener(new SlideBackgroundListener(this, backgroundX, backgroundWidth));
        // playSequentially starts the background animator only after the arrow animator has ended.
        slideAnimator.playSequentially(leftSlideAnimator, originAnimator);
        slideAnimator.start();


    }



    /**
     * hidden is set before the guard, so a later onResume keeps the controls hidden even when this
     * call changed no views. A null shutterIcon means the view has not been created yet.
     */
    public void pauseUi(){
        hidden = true;
        if (!uiEnabled || shutterIcon == null){return;}
        hintLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        thumbnailContainer.setVisibility(View.GONE);
        shutterButton.setVisibility(View.GONE);
    }

    /**
     * Shows the control bar and hint layout. The thumbnail is shown only when capturedPaths is
     * non-empty, and this method never hides it. Found shows the shutter button; any other state
     * shows the camera button.
     */
    public void showUi(){
        hidden = false;
        if (!uiEnabled){return;}

        hintLayout.setVisibility(View.VISIBLE);

        controlBar.setVisibility(View.VISIBLE);
        if (capturedPaths != null && capturedPaths.size() > 0){
            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailContainer.setVisibility(View.VISIBLE);
        }

        if (arState == ArState.Found){
            cameraButton.setVisibility(View.GONE);
            shutterButton.setVisibility(View.VISIBLE);
        }else{
            cameraButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.GONE);
        }
    }


    /**
     * Marks storage as permitted when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * requests the permission with code 110, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestStoragePermission(){
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    110);
        } else {
            storagePermitted = true;
        }
    }

    /**
     * Performs the same check and request, with the same code 110.
     */
    public void ensureStoragePermission(){
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    110);
        } else {
            storagePermitted = true;
        }
    }
    /**
     * Empty because only gravity values are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Fails with a descriptive ClassCastException when the host Activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            interactionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Every new instance starts as Found in Hiding mode with the prompt not yet shown, whatever
     * arguments it was given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
        arState = ArState.Found;
        uiMode =  UiMode.Hiding;
        promptShown = false;

    }

    /**
     * Binds views and routes every click to clickListener. It loads the animations and takes the
     * thumbnail size from the shutter icon's drawable. It then applies a pending untrack,
     * registers the gravity listener and shows the newest entry from the application's gallery
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_show, container, false);


        backButton = (ImageButton) view.findViewById(R.id.creental);
        cameraButton = (ImageButton) view.findViewById(R.id.capture);
        rotateButton = (ImageButton) view.findViewById(R.id.rotate);
        flipButton = (ImageButton) view.findViewById(R.id.flip);

        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);
        galleryButton = (ImageButton) view.findViewById(R.id.gallery_button);
        shutterIcon = (ImageButton) view.findViewById(R.id.shutter_icon);
        ArLog.d("ShowFragment", " size width: "+shutterIcon.getDrawable().getIntrinsicWidth());
        ArLog.d("ShowFragment", " size height: "+shutterIcon.getDrawable().getIntrinsicHeight());
        thumbnailContainer = (LinearLayout) view.findViewById(R.id.thumbnail);


        controlBar = (LinearLayout) view.findViewById(R.id.control);
        extraBar = (LinearLayout) view.findViewById(R.id.extra_control_layout);
        thumbnailView = (CircleImageView) view.findViewById(R.id.thumb_icon);

        // The intrinsic drawable size sets the size for every Picasso resize in this class.
        thumbHeight = shutterIcon.getDrawable().getIntrinsicHeight();
        thumbWidth = shutterIcon.getDrawable().getIntrinsicWidth();
        thumbnailView.requestLayout();

        pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_pulse_animation);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_shake_animation);
        bounceAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_bounce_animation);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_slide_in_animation);


        slideContainer = (LinearLayout) view.findViewById(R.id.slide_container);
        slideImageMid = (ImageView) view.findViewById(R.id.slide_arrow_mid);
        slideImageRight = (ImageView) view.findViewById(R.id.slide_arrow_right);
        backgroundImage = (ImageView) view.findViewById(R.id.bg_image);
        slideImageLeft = (ImageView) view.findViewById(R.id.slide_arrow_left);
        sideImage = (ImageView) view.findViewById(R.id.side_image);

        overlayLayout = (RelativeLayout) view.findViewById(R.id.overlay);
        promptLayout = (LinearLayout) view.findViewById(R.id.recording_prompt_layout);
        hintImage = (ImageView) view.findViewById(R.id.recording_prompt_next);
        promptText = (TextView) view.findViewById(R.id.prompt_text);


        tipsText = (TextView) view.findViewById(R.id.record_tips);
        shutterButton = (ImageButton) view.findViewById(R.id.shutter_button);
        hintLayout = (RelativeLayout) view.findViewById(R.id.button_layout);
        rootOverlay = (RelativeLayout) view.findViewById(R.id.both_layout);


        backButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        rotateButton.setOnClickListener(clickListener);
        flipButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        shutterIcon.setOnClickListener(clickListener);
        thumbnailView.setOnClickListener(clickListener);
        promptLayout.setOnClickListener(clickListener);
        overlayLayout.setOnClickListener(clickListener);
        shutterButton.setOnClickListener(clickListener);

        // Applies an onUntrackLost that arrived before this view existed, then clears the flag.
        if (untrackPending){
            cameraButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.GONE);
            arState = ArState.Untrack;
            untrackPending = false;
        }

        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        // The gravity sensor drives onSensorChanged. SENSOR_DELAY_GAME is the rate used for icon
        // rotation.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        sensorManager.registerListener(this,rotationSensor,SensorManager.SENSOR_DELAY_GAME);

        capturedPaths = ((SightPlusApplication)getActivity().getApplication()).getGalleryList();
        if(capturedPaths.size()>0) {
            hasPhotos = true;
        }

        // The last list entry is taken as the most recent capture.
        if (capturedPaths.size() != 0){
            showLastCapture(capturedPaths.get(capturedPaths.size()-1));
        }
        return view;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registered the icons' sensor listener with this view
        sensorManager.unregisterListener(this);
    }

    /**
     * Drops the host reference set in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }


    /**
     * The parameter hides the static field of the same name, so the static hidden is not changed
     * here. Becoming visible clears a leftover recording flag and refreshes or hides the
     * thumbnail. In both directions, the tip is hidden, the shutter button is restored unless
     * untrackPending is set, and the theme is reapplied.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            ArLog.d("ShowFragment","show fragment will show ");
            if (recording) {
                ArLog.e("ShowFragment", "show fragment to show while recording is true");
                recording = false;
            }
            if (capturedPaths.size() == 0){
                hasPhotos = false;
                thumbnailView.setVisibility(View.GONE);
                thumbnailContainer.setVisibility(View.GONE);
            }else {
                if (!hasPhotos){
                    ArLog.e("ShowFragment", "gallry exsit should not be false");
                }
                showLastCapture(capturedPaths.get(capturedPaths.size()-1));
            }
        }

        tipsText.setVisibility(View.GONE);

        if (!untrackPending){
            bottomBar.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            shutterButton.setVisibility(View.VISIBLE);
        }

        applyTheme();
    }

    /**
     * Only one permission is ever requested, so the first result decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty results
        if (grantResults.length == 0) {
            storagePermitted = false;
            return;
        }
        Log.i("TAG",grantResults[0]+"");
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storagePermitted = true;
        } else {
            storagePermitted = false;
        }
    }


    /**
     * Refreshes the thumbnail from capturedPaths, hides the tip and bottom bar, restores the
     * shutter button unless an untrack is pending, and reapplies the theme. The full controls are
     * shown only when the static hidden flag is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (capturedPaths.size() == 0){
            hasPhotos = false;
            thumbnailView.setVisibility(View.GONE);
            thumbnailContainer.setVisibility(View.GONE);
        }else {
            showLastCapture(capturedPaths.get(capturedPaths.size()-1));
        }

        tipsText.setVisibility(View.GONE);
        if (!untrackPending){
            cameraButton.setVisibility(View.GONE);
            shutterButton.setVisibility(View.VISIBLE);
        }

        bottomBar.setVisibility(View.GONE);
        applyTheme();

        if (!hidden){
            showUi();
        }
    }


    // turns the control icons to follow the device orientation
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity components are in m/s², about 9.8 along the axis pointing down, so 5 marks a
        // clear tilt. Lying on the left side gives x around 9.8, so the icons turn to 90. From 90,
        // a tilt straight to x below -5 does nothing, because returning to 0 first needs the
        // device upright, with y above 5 and x between -5 and 5.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            final float SHAKE_THRESHOLD = 5;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            if (rotated){
                if (!(y > SHAKE_THRESHOLD && x < SHAKE_THRESHOLD && x > -SHAKE_THRESHOLD)){
                    return;
                }
                rotationAngle = 0.0f;
                rotated = false;
            }else if (x > SHAKE_THRESHOLD){
                rotationAngle = 90.0f;
                rotated = true;
            }else if (x < -SHAKE_THRESHOLD){
                rotationAngle = -90.0f;
                rotated = true;
            }else {
                return;
            }
            // Rotates about each view's centre, and fillAfter keeps the end angle after the 500 ms
            // run. The flip and rotate buttons share one animation, and the shutter and gallery
            // icons get a second one.
            RotateAnimation panelRotation = new RotateAnimation(lastAngle, rotationAngle, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            panelRotation.setDuration(500);
            panelRotation.setFillAfter(true);
            flipButton.startAnimation(panelRotation);
            rotateButton.startAnimation(panelRotation);
            RotateAnimation iconRotation = new RotateAnimation(lastAngle, rotationAngle, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            iconRotation.setDuration(500);
            iconRotation.setFillAfter(true);
            // Views that are GONE are skipped, so they keep their previous pose.
            if (shutterIcon.getVisibility() != View.GONE){
                shutterIcon.startAnimation(iconRotation);
            }
            if (galleryButton.getVisibility() != View.GONE){
                galleryButton.startAnimation(iconRotation);
            }
            // The next rotation starts from the angle just reached.
            lastAngle = rotationAngle;
        }
    }
}
