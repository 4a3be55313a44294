/*
 * Shows the app's gallery list in a ViewPager, starting at the last item, with a page counter, an
 * optional QR-code share panel and a full-screen video player laid over the same layout. onCreate
 * looks up every view and wires the click, page-change and touch listeners. Those listeners live
 * in other classes and reach this activity's private state through the static accessors below.
 * Full-screen mode means the window's FLAG_FULLSCREEN bit is set and the top and footer bars are
 * hidden; toggleFullscreen, exitFullscreen, playVideo and onBackPressed each read or change that
 * pair together. A result for request 201 in onActivityResult becomes a QR code through
 * showShareLink and showQrCode.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.QRUtils;
import cn.garretix.sightplus.util.StatusBarUtil;

import java.util.ArrayList;

import unnamed.GalleryButtonClickListener;
import unnamed.GalleryDefaultClickListener;
import unnamed.GalleryPageChangeListener;
import unnamed.GalleryPagerAdapter;
import unnamed.VideoErrorListener;
import unnamed.VideoTouchListener;

public class GalleryActivity extends Activity {

    /**
     * Shared by all instances and handed to the listener classes through getLogTag.
     */
    private static String logTag = GalleryActivity.class.getSimpleName();
    private static int MAX_PAGE_NUM = 5;
    private VideoView videoView;
    private ViewPager viewPager;
    private TextView pageText;
    private RelativeLayout top, footer, emptyLayout;
    private LinearLayout controlLayout;
    private ImageButton fullscreenButton, closeBottonButton, qrCodeButton;
    private ImageView qrImageView;
    private LinearLayout qrImageLayout;
    private TextView errorTextView;
    private GalleryPagerAdapter adapter;
    /**
     * Holds the QR panel state; the listener classes read it through isQrSwitch and change it
     * through setQrSwitch, and onActivityResult inverts it when no link comes back.
     */
    private boolean qrSwitch = false;
    private TextView emptyText;
    private ArrayList<String> galleryArray;
    private SharedPreferences pref;
    private String arname;
    private String link;
    private TextView statusText;
    private Button bottomButton;
    private View.OnClickListener defaultListener = new GalleryDefaultClickListener(this);
    private View.OnClickListener buttonListener = new GalleryButtonClickListener(this);

    // Accessors used by the listener and adapter classes
    public static ViewPager getViewPager(GalleryActivity activity) {
        return activity.viewPager;
    }

    public static ImageButton getQrCodeButton(GalleryActivity activity) {
        return activity.qrCodeButton;
    }

    public static ImageView getQrImageView(GalleryActivity activity) {
        return activity.qrImageView;
    }

    public static LinearLayout getQrImageLayout(GalleryActivity activity) {
        return activity.qrImageLayout;
    }

    public static TextView getPageText(GalleryActivity activity) {
        return activity.pageText;
    }

    public static GalleryPagerAdapter getAdapter(GalleryActivity activity) {
        return activity.adapter;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static String getLink(GalleryActivity activity) {
        return activity.link;
    }

    public static ArrayList getGalleryArray(GalleryActivity activity) {
        return activity.galleryArray;
    }

    public static void callExitFullscreen(GalleryActivity activity) {
        activity.exitFullscreen();
    }

    public static boolean isQrSwitch(GalleryActivity activity) {
        return activity.qrSwitch;
    }

    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    public static boolean setQrSwitch(GalleryActivity activity, boolean qrSwitch) {
        activity.qrSwitch = qrSwitch;
        return qrSwitch;
    }

    public static TextView getStatusText(GalleryActivity activity) {
        return activity.statusText;
    }

    public static String getArname(GalleryActivity activity) {
        return activity.arname;
    }

    /**
     * Sizes the QR image as a square 8/13 of the screen width and draws the encoded link into it.
     * For a 1080-pixel-wide screen, 1080 * 8 = 8640, and 8640 / 13 gives 664 by integer division,
     * so the view is 664 by 664. The same width goes to the encoder, so the bitmap matches the
     * view.
     */
    protected void showQrCode(String link) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int containerWidth = metrics.widthPixels * 8 / 13;
        ViewGroup.LayoutParams lp = qrImageView.getLayoutParams();
        lp.width = containerWidth;
        lp.height = containerWidth;
        qrImageView.setLayoutParams(lp);
        try{
            Bitmap qrBitmap = QRUtils.encodeToQR(link, containerWidth);
            qrImageView.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            errorTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Flips FLAG_FULLSCREEN and keeps the top and footer bars in step with it: the bars are hidden
     * while the flag is set and shown while it is clear. The changed attributes only take effect
     * once they are passed back through setAttributes at the end.
     */
    public void toggleFullscreen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if ((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            top.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        } else {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            top.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }
        getWindow().setAttributes(attr);
    }

    /**
     * Leaves video playback: it clears the full-screen flag whatever its state, brings back the
     * bars and the control row, and hides the video view.
     */
    private void exitFullscreen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        top.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        getWindow().setAttributes(attr);
        videoView.setVisibility(View.GONE);
    }

    /**
     * Enters full screen and also hides the control row, which exitFullscreen brings back. Passing
     * a null media controller means no on-screen playback controls appear. When the video ends,
     * the completion listener returns to the gallery through exitFullscreen, and errors go to
     * VideoErrorListener.
     */
    public void playVideo(String url) {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        top.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        getWindow().setAttributes(attr);
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(null);
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
    }

    /**
     * Shows a returned share link as a QR code; any "{lang}" in it is replaced with the app language
     * first, so the encoded code and the stored link match.
     */
    public void showShareLink(String link, String arName) {
        // A null or empty link leaves the QR panel and status text unchanged. arName is checked
        // separately, so a result can set the name without a link.
        if (link != null && link.length() > 0) {
            String templink = link.replace("{lang}", SightPlusApplication.getInstance().getLanguage());
            qrImageLayout.setVisibility(View.VISIBLE);
            showQrCode(templink);
            this.link = templink;
            statusText.setText(R.string.gallery_hint_qr_code);
        }
        if (arName != null && arName.length() > 0) {
            this.arname = arName;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 201 with RESULT_OK shows a QR code.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            showShareLink(data.getStringExtra("link"), data.getStringExtra("arname"));
        } else {
            // Any other result hides the QR panel and restores the button icon. qrSwitch is
            // inverted rather than set to a fixed value, so the outcome depends on its state when
            // the result arrives.
            qrImageLayout.setVisibility(View.GONE);
            qrCodeButton.setImageResource(R.drawable.ic_qr_after);
            this.qrSwitch = !this.qrSwitch;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible footer or empty-state layout means the gallery is not in full screen, so back
        // leaves the activity. MainActivity is started first with caller "gallery" unless the
        // extra "gallery" is exactly "me"; a missing extra also leads there.
        if (footer.getVisibility() == View.VISIBLE
                || emptyLayout.getVisibility() == View.VISIBLE) {
            String camState = getIntent().getStringExtra("gallery");
            if (camState == null || !camState.equals("me")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("caller", "gallery");
                startActivity(intent);
            }
            this.finish();
        } else {
            // Otherwise the screen is full screen: while a video is visible, back closes the
            // player; if not, it toggles the flag off and brings the bars back.
            if (videoView.getVisibility() == View.VISIBLE) {
                exitFullscreen();
            } else {
                toggleFullscreen();
            }
            ArLog.d(logTag, "GalleryActivity is Fullscreen, back to nonFullscreen");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 改变状态栏字体颜色
        StatusBarUtil.StatusBarLightMode(this);

        // finish() only marks the activity to close, so the rest of onCreate still runs when the
        // extra "finish" is "true".
        String isFinish = getIntent().getStringExtra("finish");
        if (isFinish != null && isFinish.equals("true"))
            finish();

        setContentView(R.layout.activity_gallery);
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        pageText = (TextView) findViewById(R.id.GalleryActivityText);
        fullscreenButton = (ImageButton) findViewById(R.id.Gallery);
        closeBottonButton = (ImageButton) findViewById(R.id.CloseBottom);
        top = (RelativeLayout) findViewById(R.id.RelativeLayout);
        footer = (RelativeLayout) findViewById(R.id.layFooter);
        controlLayout = (LinearLayout) findViewById(R.id.fullscreen);
        qrCodeButton = (ImageButton) findViewById(R.id.qr_code);
        qrImageView = (ImageView) findViewById(R.id.qr_image_view);
        errorTextView = (TextView) findViewById(R.id.qr_error);
        qrImageLayout = (LinearLayout) findViewById(R.id.qr_image);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_gallery);
        emptyText = (TextView) findViewById(R.id.EmptyText);
        statusText = (TextView) findViewById(R.id.status);
        bottomButton = (Button) findViewById(R.id.bottom_button);
        pref = PreferenceManager.getDefaultSharedPreferences(GalleryActivity.this);

        // The QR button is shown only when the preference "qrcode" holds exactly "open"; a missing
        // key gives null and hides it.
        String qrCode = pref.getString("qrcode", null);
        if (qrCode != null && qrCode.equals("open")) {
            qrCodeButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeButton.setVisibility(View.GONE);
        }

        // These views share one listener, which receives the clicked view and so can tell them
        // apart.
        closeBottonButton.setOnClickListener(buttonListener);
        fullscreenButton.setOnClickListener(buttonListener);
        footer.setOnClickListener(buttonListener);
        qrCodeButton.setOnClickListener(buttonListener);
        emptyText.setOnClickListener(buttonListener);
        bottomButton.setOnClickListener(buttonListener);

        videoView = (VideoView) findViewById(R.id.VideoView);

        videoView.setOnTouchListener(new VideoTouchListener(this));
        // Aligning to all four parent edges makes the video fill the layout.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (videoView != null) {
            videoView.setLayoutParams(videoParams);
        }

        // The application's gallery list is kept in galleryArray and handed, as the same object,
        // to the adapter.
        galleryArray = ((SightPlusApplication) getApplication()).getGalleryList();
        adapter = new GalleryPagerAdapter(this, getFragmentManager(), galleryArray);
        int total = galleryArray.size();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new GalleryPageChangeListener(this));

        // Starts on the last item with the counter at "total/total": with 3 items the text is
        // "3/3" and the current item is index 2.
        pageText.setText(total + "/" + total);
        viewPager.setCurrentItem(total - 1);

        Bundle bundle = getIntent().getExtras();
        // With no items, the empty layout is shown, the footer and the close and QR buttons are
        // hidden, and the counter text is replaced by the zero-image string.
        if (total < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            closeBottonButton.setVisibility(View.GONE);
            pageText.setText(R.string.zero_image);
            footer.setVisibility(View.GONE);
            qrCodeButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SightPlusApplication) getApplication()).setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SightPlusApplication) getApplication()).setCurrentActivity(this);
    }

    /**
     * A played video that ends closes the player.
     */
    static class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private final GalleryActivity activity;

        VideoCompletionListener(GalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            callExitFullscreen(activity);
        }
    }
}
