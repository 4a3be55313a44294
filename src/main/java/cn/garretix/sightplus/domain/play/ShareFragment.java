/*
 * Shows a bottom-anchored sharing sheet that either shares an existing activity, AR item or show
 * item to one social platform through ShareSDK, or, for share type "4", uploads a local capture
 * and registers it as a new activity. The upload path runs sendShare, then the presenter's token
 * callbacks start Qiniu uploads, the shared completion handler counts finished uploads, and the
 * last one calls addActivity whose success callback fills in the activity's link. The five
 * platform flags are set by the button listener and read by every share routine, which turns the
 * chosen flag into a numeric platform code stored in ShareState. The error toast is limited to
 * once per fragment creation through a static counter.
 */
package cn.garretix.sightplus.domain.play;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.ReturnResponse;
import cn.garretix.sightplus.ResponseModel.Token;
import cn.garretix.sightplus.ResponseModel.addActivity;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.QiniuManager;
import cn.garretix.sightplus.util.Toaster;
import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.model.MimeInfo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ScreenUtils;
import unnamed.DBManager;
import unnamed.ShareContract;
import unnamed.SharePresenter;
import unnamed.ShareState;

/**
 * Acts as the share view for SharePresenter, receiving token and add-activity results in the
 * on...Success and on...Failure callbacks below.
 */
public class ShareFragment extends DialogFragment implements View.OnClickListener,ShareContract.ShareView{
    private String[] fileUrls;
    private String[] photoUrls;

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener; the platform buttons use
        // shareClickListener instead.
        switch (v.getId()) {
            case R.id.close_share:
                this.dismiss();
                break;
        }
    }

    /**
     * Share codes "1", "2", "3" and "5" map to the first four constants in parseShareType; code
     * "4" has no constant because it takes the upload path in setupShare.
     */
    enum ShareType{Pub_Share,Share_Active,Share_AR,Share_Show,UNKNOWN}
    private Dialog loadingDialog;

    /**
     * Builds a fragment for a local file; the "path" argument is read later by sendShare and
     * should end in .mp4 or .jpg.
     */
    public static ShareFragment newInstance(String shareType, String filePath) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sharetype",shareType);
        bundle.putString("path",filePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment for an AR item, read back under "arData" by shareArItem.
     */
    public static ShareFragment newInstance(String shareType, GetArInfoResponse.ArInfo arData) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sharetype",shareType);
        bundle.putParcelable("arData",arData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment for a show item, read back under "showData" by shareShowItem.
     */
    public static ShareFragment newInstance(String shareType, ShowListModel.ResultEntity.ItemsEntity showData) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sharetype",shareType);
        bundle.putParcelable("showData",showData);
        fragment.setArguments(bundle);
        return fragment;
    }

    Activity activity;
    private String extraInfo;

    private ShareType shareType;
    private RadioGroup shareGroup;
    private RadioButton wechatMomentsButton;
    private RadioButton wechatButton;
    private RadioButton weiboButton;
    private RadioButton qzoneButton;
    private RadioButton qqButton;
    private LinearLayout shareButtonsLayout;
    private ImageView closeButton;
    private RelativeLayout container;

    /**
     * Per-platform selection flags; the click listener resets all of them before setting one, so
     * at most one is true after a tap.
     */
    private boolean wechatMomentsSelected = false;
    private boolean wechatSelected = false;
    private boolean weiboSelected = false;
    private boolean qzoneSelected = false;
    private boolean qqSelected = false;

    private String shareTypeCode;

    /**
     * Static, so the once-only error toast is shared by every instance; onCreate resets it to 0
     * for each new fragment.
     */
    private static int toastCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through one of
        // the newInstance factories.
        this.shareTypeCode = getArguments().getString("sharetype");
        toastCount = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used for dialog creation, ShareSDK, the application cast and the
        // UI-thread handler, so these only work after attachment.
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View view = View.inflate(activity, R.layout.dialog_share, null);
        dialog.setContentView(view);
        Window win = dialog.getWindow();
        // The sheet sits at the bottom and spans the full display width.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        win.setAttributes(layoutParams);

        shareGroup = (RadioGroup) view.findViewById(R.id.linear_share);
        wechatMomentsButton = (RadioButton) view.findViewById(R.id.share_pengyou);
        wechatButton = (RadioButton) view.findViewById(R.id.share_friends);
        weiboButton = (RadioButton) view.findViewById(R.id.share_weibo);
        qzoneButton = (RadioButton) view.findViewById(R.id.share_qq_zone);
        qqButton = (RadioButton) view.findViewById(R.id.share_qq_friend);
        shareButtonsLayout = (LinearLayout) view.findViewById(R.id.relativeLayout2);
        closeButton = (ImageView) view.findViewById(R.id.close_share);
        container = (RelativeLayout) view.findViewById(R.id.share_container);
        container.setAlpha(0.9f);
        closeButton.setOnClickListener(this);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the buttons and listeners are re-applied each time the dialog
        // returns to the front.
        setupShare();
    }

    private void setupShare() {
        if (this.shareTypeCode != null) {
            currentShareTypeCode = shareTypeCode;
            // Type "4" starts the upload immediately and hides the platform buttons. This runs in
            // onResume; once the upload's loading dialog exists, a later resume starts no second
            // upload.
            if (shareTypeCode.equals("4")) {
                // If sendShare returned early before creating the dialog, loadingDialog stays null
                // and the next resume tries the upload again.
                if (loadingDialog == null) sendShare();
                shareButtonsLayout.setVisibility(View.GONE);
            } else {
                shareButtonsLayout.setVisibility(View.VISIBLE);
                parseShareType(shareTypeCode);
                switch (shareType) {
                    // For the public share type the Moments flag starts from the button's checked
                    // state in the layout, so a preset check counts as a selection.
                    case Pub_Share:
                        this.wechatMomentsSelected = wechatMomentsButton.isChecked();
                        break;
                    case Share_Active:
                    case Share_AR:
                    case Share_Show:
                        // Active, AR and show shares swap every platform button to its "_act"
                        // drawable.
                        setShareIcons();
                        break;
                    case UNKNOWN:
                        break;
                }

                wechatButton.setOnClickListener(shareClickListener);
                wechatMomentsButton.setOnClickListener(shareClickListener);
                weiboButton.setOnClickListener(shareClickListener);
                qzoneButton.setOnClickListener(shareClickListener);
                qqButton.setOnClickListener(shareClickListener);
            }
        }
    }

    protected void setShareIcons() {
        wechatMomentsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.friends_act, 0, 0);
        wechatButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weixin_act, 0, 0);
        weiboButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_act, 0, 0);
        qzoneButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qq_zone_act, 0, 0);
        qqButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qq_act, 0, 0);
    }

    /**
     * Any code other than "1", "2", "3" or "5" leaves shareType unchanged.
     */
    protected void parseShareType(String type) {
        if (type.equals("1")) {
            shareType = ShareType.Pub_Share;
        } else if (type.equals("2")) {
            shareType = ShareType.Share_Active;
        } else if (type.equals("3")) {
            shareType = ShareType.Share_AR;
        } else if (type.equals("5")) {
            shareType = ShareType.Share_Show;
        }
    }

    private void resetSelections() {
        this.wechatMomentsSelected = false;
        this.wechatSelected = false;
        this.weiboSelected = false;
        this.qzoneSelected = false;
        this.qqSelected = false;
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each platform case toggles: tapping the selected platform unchecks it and clears the
            // group, while tapping another clears all flags and selects only that one. Example:
            // with Weibo selected, tapping QQ sets qqSelected true and weiboSelected false.
            switch (v.getId()) {
                case R.id.share_friends:
                    if (wechatSelected) {
                        wechatButton.setChecked(false);
                        wechatSelected = false;
                        shareGroup.clearCheck();
                        break;
                    } else {
                        resetSelections();
                        wechatButton.setChecked(true);
                        wechatSelected = wechatButton.isChecked();
                    }
                    break;
                case R.id.share_pengyou:
                    if (wechatMomentsSelected) {
                        wechatMomentsButton.setChecked(false);
                        wechatMomentsSelected = false;
                        shareGroup.clearCheck();
                    } else {
                        wechatMomentsButton.setChecked(true);
                        resetSelections();
                        wechatMomentsSelected = wechatMomentsButton.isChecked();
                    }
                    break;
                case R.id.share_weibo:
                    if (weiboSelected) {
                        weiboButton.setChecked(false);
                        weiboSelected = false;
                        shareGroup.clearCheck();
                    } else {
                        resetSelections();
                        weiboButton.setChecked(true);
                        weiboSelected = weiboButton.isChecked();
                    }
                    break;
                case R.id.share_qq_zone:
                    if (qzoneSelected) {
                        qzoneButton.setChecked(false);
                        qzoneSelected = false;
                        shareGroup.clearCheck();
                    } else {
                        resetSelections();
                        qzoneButton.setChecked(true);
                        qzoneSelected = qzoneButton.isChecked();
                    }
                    break;
                case R.id.share_qq_friend:
                    if (qqSelected) {
                        qqButton.setChecked(false);
                        qqSelected = false;
                        shareGroup.clearCheck();
                    } else {
                        resetSelections();
                        qqButton.setChecked(true);
                        qqSelected = qqButton.isChecked();
                    }
                    break;
                // A send control, if present, starts the upload path directly.
                case R.id.share_send:
                    sendShare();
                    break;
            }

            // ShareState is cleared on every tap before any of the share routines below store a
            // new platform and item.
            ShareState.getInstance().reset();

            // For active, AR and show types a platform tap shares at once; the public type only
            // records the selection.
            if(shareType != null) {
                switch (shareType) {
                    case Share_Active:
                        shareActiveItem();
                        break;
                    case Share_AR:
                        shareArItem();
                        break;
                    case Share_Show:
                        shareShowItem();
                        break;
                }
            }
        }
    };

    /**
     * Reads the show item from the arguments; when it is missing nothing is shared and the dialog
     * stays open.
     */
    private void shareShowItem() {
        ShowListModel.ResultEntity.ItemsEntity showData = getArguments().getParcelable("showData");
        if (showData != null) {
            // Builds the platform code from the single true flag: WeChat 1, Moments 2, Weibo 3,
            // QZone 4, QQ 5. Example: only weiboSelected true gives 0 | 3 = 3.
            int socialPlatform = 0;
            if (this.wechatSelected) {
                socialPlatform = 1;
            }
            if (this.wechatMomentsSelected) {
                socialPlatform |= 2;
            }
            if (this.weiboSelected) {
                socialPlatform |= 3;
            }
            if (this.qzoneSelected) {
                socialPlatform |= 4;
            }
            if (this.qqSelected) {
                socialPlatform |= 5;
            }
                // Even when the tap cleared the selection, so the code is 0, the flags are still
                // reset and the dialog is dismissed.
                if (socialPlatform != 0) {
                    ShareState.getInstance().setPlatform(socialPlatform);
                    ShareState.getInstance().setActInfo(null);
                    // Only the act info is cleared here; the AR info in ShareState is left as
                    // reset earlier.
                    ShareState.getInstance().setShowItem(showData);
                    if (this.wechatSelected) {
                        shareShowEntity(Wechat.NAME, showData);
                    } else if (this.wechatMomentsSelected) {
                        shareShowEntity(WechatMoments.NAME, showData);
                    } else if (this.weiboSelected) {
                        shareShowEntity(SinaWeibo.NAME, showData);
                    } else if (this.qzoneSelected) {
                        shareShowEntity(QZone.NAME, showData);
                    } else if (this.qqSelected) {
                        shareShowEntity(QQ.NAME, showData);
                    }
                }
                resetSelections();
                dismiss();
        }
    }

    /**
     * Same flow as shareShowItem, but the AR item goes to ShareState and shareArInfo.
     */
    private void shareArItem() {
        GetArInfoResponse.ArInfo arInfo = getArguments().getParcelable("arData");
        if (arInfo != null) {
            int socialPlatform = 0;
            if (this.wechatSelected) {
                socialPlatform = 1;
            }
            if (this.wechatMomentsSelected) {
                socialPlatform |= 2;
            }
            if (this.weiboSelected) {
                socialPlatform |= 3;
            }
            if (this.qzoneSelected) {
                socialPlatform |= 4;
            }
            if (this.qqSelected) {
                socialPlatform |= 5;
            }
            if (socialPlatform != 0) {
                ShareState.getInstance().setPlatform(socialPlatform);
                ShareState.getInstance().setActInfo(null);
                ShareState.getInstance().setArInfo(arInfo);
                if (this.wechatSelected) {
                    shareArInfo(Wechat.NAME, arInfo);
                } else if (this.wechatMomentsSelected) {
                    shareArInfo(WechatMoments.NAME, arInfo);
                } else if (this.weiboSelected) {
                    shareArInfo(SinaWeibo.NAME, arInfo);
                } else if (this.qzoneSelected) {
                    shareArInfo(QZone.NAME, arInfo);
                } else if (this.qqSelected) {
                    shareArInfo(QQ.NAME, arInfo);
                }
            }
            resetSelections();
            dismiss();
        }
    }

    /**
     * Reads an ActInfo under "actData"; if that key holds nothing, the method does nothing and the
     * dialog stays open.
     */
    private void shareActiveItem() {
        ActInfo info = getArguments().getParcelable("actData");
        if (info != null) {
            int socialPlatform = 0;
            if (this.wechatSelected) {
                socialPlatform = 1;
            }
            if (this.wechatMomentsSelected) {
                socialPlatform |= 2;
            }
            if (this.weiboSelected) {
                socialPlatform |= 3;
            }
            // QQ is checked before QZone here, so when both flags were set the QQ share would win,
            // unlike the show and AR routines.
            if (this.qqSelected) {
                socialPlatform |= 5;
            }
            if (this.qzoneSelected) {
                socialPlatform |= 4;
            }
            if (socialPlatform != 0) {
                ShareState.getInstance().setPlatform(socialPlatform);
                ShareState.getInstance().setActInfo(info);
                ShareState.getInstance().setArInfo(null);

                if (this.wechatSelected) {
                    shareActInfo(Wechat.NAME, info);
                } else if (this.wechatMomentsSelected) {
                    shareActInfo(WechatMoments.NAME, info);
                } else if (this.weiboSelected) {
                    shareActInfo(SinaWeibo.NAME, info);
                } else if (this.qqSelected) {
                    shareActInfo(QQ.NAME, info);
                } else if (this.qzoneSelected) {
                    shareActInfo(QZone.NAME, info);
                }
            }
            resetSelections();
            dismiss();
        }
    }

    /**
     * ShareSDK is initialized before each share, and the chosen platform name sends OnekeyShare
     * straight to that platform.
     */
    private void shareActInfo(String platform, ActInfo info) {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        String description = info.getDesc();
        // getDesc() must be non-null; an empty description falls back to the album title string.
        if (description.length() == 0) {
            description = getString(R.string.ar_album_title);
        }
        String shareConent = getString(R.string.ar_album_content);

        oks.setTitle(description);
        String shareUrl = info.getLink();
        // Without a link nothing is shown, so an activity that has not been registered yet cannot
        // be shared.
        if (shareUrl != null) {
            String lang = ((SightPlusApplication) activity.getApplication()).getLanguage();
            lang = TextUtils.isEmpty(lang) ? "" : lang;
            // The "{lang}" placeholder in the link becomes the app language. Example: "a/{lang}/b"
            // with language "en" gives "a/en/b", and an empty language gives "a//b". The resulting
            // URL is reused for the title URL, URL and site URL.
            lang = shareUrl.replace("{lang}", lang);

            oks.setTitleUrl(lang);
            oks.setText(shareConent);

            // The activity's photo is passed as a local image path, whereas the AR and show shares
            // pass an image URL.
            oks.setImagePath(info.getPhoto());

            oks.setUrl(lang);
            oks.setComment(shareConent);
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(lang);
            // 启动分享 GUI
            oks.show(activity);
        }
    }

    /**
     * Shares an AR item with fixed detail title and text; the item's content becomes the comment.
     */
    private void shareArInfo(String platform, GetArInfoResponse.ArInfo info) {

        if (info == null) {
            return;
        }
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        String description = getString(R.string.ar_play_detail_title);
        String shareConent = getString(R.string.ar_play_detail_content);

        oks.setTitle(description);
        // A null share URL means nothing is shown.
        String shareUrl = info.getShareUrl();
        if (shareUrl != null) {
            String lang = ((SightPlusApplication) activity.getApplication()).getLanguage();
            lang = TextUtils.isEmpty(lang) ? "" : lang;
            lang = shareUrl.replace("{lang}", lang);

            oks.setTitleUrl(lang);
            oks.setText(shareConent);

            oks.setImageUrl(info.getPhoto());

            oks.setUrl(lang);
            oks.setComment(info.getContent());
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(lang);
            // 启动分享 GUI
            oks.show(activity);
        }
    }

    /**
     * Shares a show item with fixed title and text and the item's title as comment, then logs an
     * analytics click.
     */
    private void shareShowEntity(String platform, ShowListModel.ResultEntity.ItemsEntity show) {
        if (show == null) {
            return;
        }
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        String description = getString(R.string.ar_show_detail_title);
        String shareConent = getString(R.string.ar_show_detail_content);

        oks.setTitle(description);
        String shareUrl = show.getShareUrl();
        if (shareUrl != null) {
            String lang = ((SightPlusApplication) activity.getApplication()).getLanguage();
            lang = TextUtils.isEmpty(lang) ? "" : lang;
            lang = shareUrl.replace("{lang}", lang);

            oks.setTitleUrl(lang);
            oks.setText(shareConent);

            oks.setImageUrl(show.getPhoto());

            oks.setUrl(lang);
            oks.setComment(show.getTitle());
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(lang);
            // 启动分享 GUI
            oks.show(activity);
            // The analytics event is only sent when the share sheet was actually shown.
            reportShareClick(platform, show.getId());
        }
    }

    private void reportShareClick(String platform, String id) {
        // Maps the platform name to an event id; a name outside the five platforms gives an empty
        // id. The show id goes in as the "label" parameter.
        String eventId = platform.equals(Wechat.NAME) ? "ShowWechatButton" :
                platform.equals(WechatMoments.NAME) ? "ShowMomentsButton" :
                        platform.equals(SinaWeibo.NAME) ? "ShowWeiboButton" :
                                platform.equals(QQ.NAME) ? "ShowQQfriendsButton" :
                                        platform.equals(QZone.NAME) ? "ShowQZoneButton" : "";
        Map<String, String> params = new HashMap<>();
        params.put("label", id);
        Analytics.onEvent(activity, eventId, "click", params);
    }

    private String filePath;

    /**
     * Starts the upload path: it picks the file type, builds the ActInfo and loading dialog,
     * creates the shared completion handler and progress options, and then requests upload tokens.
     * The uploads themselves begin in the token callbacks.
     */
    public void sendShare() {
        if(getArguments() == null){
            return;
        }
        filePath= this.getArguments().getString("path");

        if(filePath == null) {
            return;
        }
        ArLog.d("ShareFragment", "shared path: " + filePath);
        final FileType fileType;
        // The whole path must match, so it needs at least one character before a lowercase ".mp4"
        // or ".jpg"; other names, including upper-case extensions, are logged and skipped.
        if (filePath.matches(".+\\.mp4")) {
            fileType = FileType.MP4;
            // A video needs two uploads, the video and its thumbnail, and a picture needs one; the
            // completion handler counts this down.
            pendingUploads = 2;
        } else if (filePath.matches(".+\\.jpg")) {
            fileType = FileType.JPG;
            pendingUploads = 1;
        } else {
            ArLog.e("ShareFragment", "want share unknown file, url: " + filePath);
            return;
        }

        final ActInfo info = new ActInfo();
        if(fileType == FileType.MP4) {
            // The thumbnail is looked up by the video's base name in the external
            // Pictures/SightPlus/icon folder. Example: ".../clip.mp4" gives photoName "clip" and
            // ".../icon/clip.jpg"; if that file is missing, the share is abandoned.
            String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
            String photoName = fileName.substring(0,fileName.lastIndexOf("."));
            ArLog.d("ShareFragment","photo Name : "+photoName);
            String photoFilePath =Environment.getExternalStorageDirectory().getPath () + "/Pictures/SightPlus/icon/"+ photoName;
            String photoFullName = photoFilePath+".jpg";
            ArLog.d("ShareFragment","full Name : "+photoFullName);
            File photoFile = new File(photoFullName);
            if(!photoFile.exists()) {
                ArLog.e("ShareFragment","photo file for video not exist");
                return;
            }
            info.setVideo(filePath);
            info.setPhoto(photoFullName);
        } else {
            info.setPhoto(filePath);
        }

        // Without an initialized database the method returns before any dialog or upload is
        // created.
        if (!DBManager.getInstance(activity.getApplicationContext()).isInited()) {
            ArLog.d("ShareFragment", "DBManager inited failed...");
            return;
        }
        MimeInfo filterInfo = DBManager.getInstance(activity.getApplicationContext()).getMimeInfo(this.filePath);
        // With no MIME record, or one without a name, the activity gets a fixed fallback name;
        // otherwise it takes the record's description.
        if(filterInfo == null || filterInfo.getName() == null) {
                ArLog.e("ShareFragment", " no related ar info for : "+filePath);
                info.setArName("视+");
        } else {
                info.setArName(filterInfo.getDesc());
        }
        loadingDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View loadingView = View.inflate(activity, R.layout.layout_gallery_loading, null);
        progressText = (TextView) loadingView.findViewById(R.id.progress);
        loadingDialog.setContentView(loadingView);
        Window win = loadingDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        // The loading dialog is fixed at 210 by 274 dp and cannot be cancelled, so only the upload
        // callbacks dismiss it.
        layoutParams.width = ScreenUtils.dp2px(activity,210);
        layoutParams.height = ScreenUtils.dp2px(activity,274);
        win.setAttributes(layoutParams);

        loadingDialog.setCancelable(false);
        loadingDialog.show();
        this.actInfo = info;
        this.fileType = fileType;
        this.fileUrls = new String[1];
        this.photoUrls = new String[1];
        // One handler instance serves both uploads, so the lock below is on this shared handler.
        this.uploadHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload only closes the loading dialog and shows the once-only toast;
                // pendingUploads is not decremented, so addActivity is never called.
                if (!info.isOK()) {
                    loadingDialog.dismiss();
                    if(toastCount == 0) {
                        toastCount++;
                        Toaster.showToast(activity.getApplicationContext(), R.string.net_response_101013);
                    }
                } else {
                    synchronized (this) {
                        // The upload that brings the count to zero triggers registration. Example:
                        // for a video, the first success leaves 1 and the second leaves 0.
                        if (--pendingUploads == 0) {
                            // all files uploaded
                            ArLog.d("ShareFragment", "will send add activity");
                            String model = Build.MODEL;
                            String version = Build.VERSION.RELEASE;

                            MimeInfo mimeInfo = DBManager.getInstance(activity.getApplicationContext()).getMimeInfo(filePath);
                            String desc, arId, tag;
                            // The MIME record is looked up again so description, AR id and tag can
                            // be sent; a missing record uses a fixed description and empty id and
                            // tag.
                            if (mimeInfo == null) {
                                desc = "视+新视界";
                                arId = "";
                                tag = "";
                            } else {
                                desc = mimeInfo.getDesc();
                                arId = mimeInfo.getIeId();
                                String mate = mimeInfo.getMeta();
                                tag = mate == null ? "" : mate;
                            }

                            String uid = ((SightPlusApplication) activity.getApplication()).user().getUserId();
                            // A user id longer than one character counts as a signed-in user;
                            // otherwise a guest activity is added. For a JPG only the photo token
                            // is requested, so fileUrls[0] stays unset.
                            if (uid.length() > 1) {
                                activityPresenter.addActivity(uid, photoUrls[0], fileUrls[0], desc, arId, tag, "", extraInfo, model, version);
                            } else {
                                activityPresenter.addGuestActivity("", photoUrls[0], fileUrls[0], desc, arId, tag, "", extraInfo, model, version);
                            }
                        }
                    }
                }

            }
        };
        // The progress handler keeps its own last percentage, which both uploads share.
        this.uploadOptions = new UploadOptions(null,null,false,new UpProgressHandler() {
            public int progressPercent = 0;
            @Override
            public void progress(String key,double percent) {
                // The fraction becomes a whole percentage, e.g. 0.456 gives 45.
                final int currentPercent = (int) (percent * 100);
                // The posted runnables compare against the percentage reported before this call.
                final int lastPercent = progressPercent;
                // For a video, only progress on the ".mp4" key is shown, so the thumbnail upload
                // does not move the counter.
                if(fileType == FileType.MP4) {
                    if (key.endsWith(".mp4")) {
                        // Text updates are posted to the main looper so the TextView is changed on
                        // the UI thread.
                        new Handler(activity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPercent > lastPercent) {
                                    progressText.setText(currentPercent + "%");
                                }
                            }
                        });
                    }
                } else {
                    new Handler(activity.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPercent > lastPercent) {
                                progressText.setText(currentPercent + "%");
                            }
                        }
                    });
                }
                // Stored after posting, so the next callback compares against this value.
                progressPercent = currentPercent;
            }
        }, null);

        // Each token request leads to onFileTokenSuccess or onPhotoTokenSuccess, which starts that
        // upload.
        if(fileType == FileType.MP4) {
            this.activityPresenter.requestVideoToken();
            this.activityPresenter.requestPhotoToken();
        } else {
            this.activityPresenter.requestPhotoToken();
        }
    }


    enum FileType{
        PNG,MP4,JPG,Unknown;
    }

    private SharePresenter activityPresenter = new SharePresenter(this);
    private UpCompletionHandler uploadHandler;
    private UploadOptions uploadOptions;
    private ActInfo actInfo;
    private String currentShareTypeCode;

    private FileType fileType;
    /**
     * Volatile, and decremented under the handler's lock; the initial 1 is replaced in sendShare
     * before any upload starts.
     */
    private volatile int pendingUploads = 1;
    TextView progressText;

    @Override
    public void onFileTokenSuccess(BaseModel baseModel) {
        if (baseModel != null) {
            ReturnResponse<Token> response = (ReturnResponse<Token>) baseModel;
            // Only requested for videos, so fileType is MP4 and the key gets ".mp4". The public
            // URL is the asset URL plus that key, and the local file at filePath is uploaded under
            // it.
            String key = appendSuffix(response.getM().getKey(), fileType);
            fileUrls[0] = response.getM().getAssetUrl() + key;
            QiniuManager.getInstance().getUploadManager().put(filePath, key, response.getM().getToken(),uploadHandler, uploadOptions);
        }
    }

    @Override
    public void onFileTokenFailure(BaseModel baseModel) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismiss();
        if(toastCount == 0) {
            toastCount++;
            Toaster.showToast(activity.getApplicationContext(), R.string.net_response_101013);
        }
        dismiss();
    }

    @Override
    public void onPhotoTokenSuccess(BaseModel baseModel) {
        if (baseModel != null) {
            ReturnResponse<Token> response = (ReturnResponse<Token>) baseModel;
            String key = response.getM().getKey();
            // The photo key always gets ".jpg" because thumbnails and pictures are both JPG.
            key = appendSuffix(key, FileType.JPG);
            photoUrls[0] = response.getM().getAssetUrl() + key;
            // This checks a local file named after the remote key and only logs; the upload below
            // uses the photo path held in actInfo.
            File photoFile = new File(key);
            if (!photoFile.exists()) {
                ArLog.d("Image", "not exist file :" + key);
            }

            QiniuManager.getInstance().getUploadManager().put(actInfo.getPhoto(), key, response.getM().getToken(),uploadHandler, uploadOptions);
        }
    }

    @Override
    public void onPhotoTokenFailure(BaseModel baseModel) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismiss();
        if(toastCount == 0) {
            toastCount++;
            Toaster.showToast(activity.getApplicationContext(), R.string.net_response_101013);
        }
        dismiss();
    }

    /**
     * Example: "abc" with MP4 gives "abc.mp4"; Unknown logs and returns the name unchanged.
     */
    private String appendSuffix(String name, FileType fileType) {
        switch (fileType) {
            case MP4:
                name += ".mp4";
                break;
            case JPG:
                name += ".jpg";
                break;
            case PNG:
                name += ".png";
                break;
            case Unknown:
                ArLog.e("ShareFragment", " shared file unknown");
                break;
        }
        return name;
    }

    @Override
    public void onAddActivitySuccess(BaseModel baseModel) {
        if (baseModel != null) {
            try {
                ReturnResponse<addActivity> response = (ReturnResponse<addActivity>) baseModel;

                // The time is formatted as year/month/day hours:minutes in the default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String cTime = formatter.format(new Date());

                ActInfo info = this.actInfo;
                if (info != null) {
                    ArLog.d("ShareFragment","time : "+ cTime);
                    info.setTime(cTime);
                    addActivity added = response.getM();
                    if (added != null) {
                        info.setId(added.getId());
                        info.setLink(added.getShareUrl());
                        info.setShare(added.getShare());

                        ArLog.d("ShareFragment", " arinfo: " + info.toString());
                        String uid = ((SightPlusApplication) activity.getApplication()).user().getUserId();
                        // The activity is only saved to the local database when the user id is
                        // empty.
                        if (uid.length() == 0) {
                            DBManager.getInstance(activity.getApplicationContext()).saveActInfo(info);
                        }
                        loadingDialog.dismiss();
                        // Same platform codes as the other share routines: Moments 2, WeChat 1,
                        // Weibo 3, QQ 5, QZone 4.
                        int socialPlatform = 0;
                        if (this.wechatMomentsSelected) {
                            socialPlatform = 2;
                        }
                        if (this.wechatSelected) {
                            socialPlatform |= 1;
                        }
                        if (this.weiboSelected) {
                            socialPlatform |= 3;
                        }
                        if (this.qqSelected) {
                            socialPlatform |= 5;
                        }
                        if (this.qzoneSelected) {
                            socialPlatform |= 4;
                        }
                        if (socialPlatform != 0) {
                            ShareState.getInstance().setPlatform(socialPlatform);
                            ShareState.getInstance().setActInfo(info);
                            ShareState.getInstance().setArInfo(null);
                            if (this.wechatSelected) {
                                shareActInfo(Wechat.NAME, info);
                            } else if (this.wechatMomentsSelected) {
                                shareActInfo(WechatMoments.NAME, info);
                            } else if (this.weiboSelected) {
                                shareActInfo(SinaWeibo.NAME, info);
                            } else if (this.qqSelected) {
                                shareActInfo(QQ.NAME, info);
                            } else if (this.qzoneSelected) {
                                shareActInfo(QZone.NAME, info);
                            }

                        } else {
                            // With nothing selected, upload type "4" passes the link and AR name
                            // to the gallery screen and closes. If the host is not a
                            // GalleryActivity, the cast throws and the catch below only prints the
                            // trace.
                            if (currentShareTypeCode != null && currentShareTypeCode.equals("4")) {
                                GalleryActivity activity = (GalleryActivity) getActivity();
                                if (activity != null) {
                                    activity.showShareLink(info.getLink(), info.getArName());
                                }
                                this.dismiss();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAddActivityFailure(BaseModel baseModel) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if(toastCount == 0) {
            toastCount++;
            Toaster.showToast(activity.getApplicationContext(), R.string.net_response_101013);
        }
        dismiss();
    }
}
