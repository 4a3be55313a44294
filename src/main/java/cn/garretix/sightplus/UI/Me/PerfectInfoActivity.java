/*
 * Collects the avatar, gender and nickname that complete a user profile and sends them through the
 * profile presenter. An avatar can come from the camera, whose thumbnail is only held as a JPEG
 * data URL until the user confirms. It can also come from the gallery, where the picked image is
 * cropped to a file and uploaded at once on its own. Confirming through the Complete button or the
 * keyboard's Go action runs uploadProfile. That method first checks a non-empty nickname and sends
 * the full update from onNickNameChecked, or sends the update directly when there is no nickname.
 * Every successful upload reloads the profile into the application session, and the fromGallery
 * flag then decides whether the reload only refreshes the avatar or closes the screen and posts
 * ProfileUpdatedEvent.
 */
package cn.garretix.sightplus.UI.Me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.domain.webview.WebViewActivity;
import cn.garretix.sightplus.general.utils.GlideUtils;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.StatusBarUtil;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.model.LoginInfo;

import com.google.gson.Gson;
import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AvatarPickerUtil;
import unnamed.EventBusHolder;
import unnamed.ProfileContract;
import unnamed.ProfilePresenter;
import unnamed.ProfileUpdatedEvent;

public class PerfectInfoActivity extends BaseActivity implements View.OnTouchListener,
        TextView.OnEditorActionListener, ProfileContract.ProfileView {

    private ImageView avatarView;
    private EditText nickNameInput;
    private TextView completeButton;
    private LinearLayout manGroup;
    private LinearLayout womanGroup;
    private ImageView cameraIcon;
    /**
     * JPEG data URL made from the camera thumbnail; it is not uploaded until the user confirms.
     */
    private String avatarData;
    private TextView agreementLink;
    private RelativeLayout rootLayout;
    /**
     * JPEG data URL of the cropped gallery image. It has already been sent once in an avatar-only
     * update and is reused by the final upload.
     */
    private String avatarDataUrl;
    /**
     * The avatar chosen for the final upload, kept while the nickname is checked.
     */
    private String avatarToUpload;
    private Uri cropOutputUri;
    /**
     * Set when the picker option is tapped, not when a result arrives, so the last option chosen
     * decides which data URL the final upload sends, even if that pick was cancelled.
     */
    private boolean fromCamera;
    /**
     * While true, the profile reload that follows an upload keeps the screen open and only
     * refreshes the avatar. Confirming sets it false, so the next reload closes the screen.
     */
    private boolean fromGallery;
    private File avatarFile;

    /**
     * Once set, later upload successes skip the avatar toast.
     */
    private boolean completePressed = false;

    private Bitmap avatarBitmap;
    LoginInfo loginInfo;
    /**
     * Sent as a string: 1 for the man group and 2 for the woman group. It stays 1 when neither
     * group is tapped.
     */
    private int gender = 1;
    private ProfilePresenter presenter = new ProfilePresenter(this);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.civ_perfect_avatar:
                    showAvatarPicker();
                    break;
                case R.id.man_group:
                    gender = 1;
                    manGroup.setBackgroundResource(R.drawable.shape_me_login_bg_pressed);
                    womanGroup.setBackgroundResource(R.drawable.shape_me_login_bg);
                    break;
                case R.id.woman_group:
                    manGroup.setBackgroundResource(R.drawable.shape_me_login_bg);
                    womanGroup.setBackgroundResource(R.drawable.shape_me_login_bg_pressed);
                    gender = 2;
                    break;
                case R.id.btn_complete:
                    baseHelper().hideKeyboard();
                    completePressed = true; // 标记，以防多次提示
                    fromGallery = false; // this upload is the final one: its reload ends the screen
                    // Avatar choice: the camera data URL when the camera was the last option
                    // tapped, otherwise the cropped gallery data URL if one exists, else null so
                    // the update carries no avatar.
                    if (fromCamera) {
                        uploadProfile(avatarData);
                    } else if (avatarDataUrl != null) {
                        uploadProfile(avatarDataUrl);
                    } else {
                        uploadProfile(null);
                    }
                    break;
                case R.id.user_agreement_link:
                    Intent intent = new Intent(PerfectInfoActivity.this, WebViewActivity.class);
                    // The current app language fills the path segment of the agreement page, which
                    // opens in WebViewActivity through the "load_url" extra.
                    String url = String.format("http://docs.example/%s/agreement.html",
                            ((SightPlusApplication) getApplication()).getLanguage());
                    intent.putExtra("load_url", url);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void showAvatarPicker() {
        AvatarPickerUtil.show(this, new AvatarPickerUtil.AvatarPickListener() {
            @Override
            public void onGalleryClicked(View view) {
                // Each tap marks one source and clears the other; the picked image arrives later
                // in onActivityResult.
                fromGallery = true;
                pickFromGallery();
                fromCamera = false;
            }

            @Override
            public void onCameraClicked(View view) {
                fromGallery = false;
                captureFromCamera();
                fromCamera = true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_perfect_info);
    }

    @Override
    protected void initView() {
        super.initView();
        baseHelper().setTitle(R.string.complete_profile);
        // loginInfo must be read before initViews, which uses it to show the avatar it carries.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginInfo = extras.getParcelable("login_info");
        }
        initViews();
    }

    private void initViews() {
        avatarView = findViewById(R.id.civ_perfect_avatar);
        nickNameInput = findViewById(R.id.et_nick_name);
        nickNameInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        nickNameInput.setOnEditorActionListener(this);
        completeButton = findViewById(R.id.btn_complete);
        manGroup = findViewById(R.id.man_group);
        womanGroup = findViewById(R.id.woman_group);
        manGroup.setOnClickListener(clickListener);
        womanGroup.setOnClickListener(clickListener);

        cameraIcon = findViewById(R.id.login_camara);
        rootLayout = findViewById(R.id.activity_perfect_info);
        rootLayout.setOnTouchListener(this);
        agreementLink = findViewById(R.id.user_agreement_link);
        agreementLink.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);

        // A login result carries its own avatar, so that avatar is shown and the camera hint is
        // hidden.
        if (loginInfo != null) {
            cameraIcon.setVisibility(View.GONE);
            GlideUtils.setListImage(SightPlusApplication.getContext(), loginInfo.getResult()
                    .getAvatar(), avatarView, R.drawable.avatar_70);
        }

        // Runs after the loginInfo image, so a non-empty session avatar replaces it and an empty
        // one resets the view to the placeholder.
        SightPlusApplication app = (SightPlusApplication) getApplication();
        showAvatar(app.user().getAvatar());
    }

    private void pickFromGallery() {
        Intent imageIntent = new Intent(Intent.ACTION_PICK);
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 sends the picked image on to the crop step in onActivityResult.
        startActivityForResult(imageIntent, 2);
    }

    private void captureFromCamera() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output file is given, so the camera app returns only a small thumbnail bitmap in the
        // "data" extra, which is handled under request code 3023.
        startActivityForResult(imageIntent, 3023);
    }

    private void cropImage(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop result goes to one fixed file at the root of external storage, and every crop
        // reuses that file.
        String path = Environment.getExternalStorageDirectory().getPath() + "/sightplus_avatar.jpg";
        avatarFile = new File(path);
        if (!avatarFile.exists()) {
            try {
                // If the file cannot be created, the method returns before starting the crop, so
                // nothing further happens for that pick.
                avatarFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Kept in a field because onActivityResult reads the cropped file back through this URI.
        cropOutputUri = Uri.fromFile(avatarFile);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Requests a 1:1 aspect and a 120 by 120 pixel output, written to cropOutputUri as JPEG
        // rather than returned in the Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // true传回一个完成的bitmap，false传回uri，大图需要后者（耗内存）
        intent.putExtra("return-data", false);
        intent.putExtra("output", cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 页面跳转结果，requestCode是请求码，data是intent对象
        // requestCode 1:从图库剪裁后的 2:图库
        switch (requestCode) {
            // Crop result: the file is decoded, encoded as a data URL and sent at once as an
            // avatar-only update with the session token and all other fields empty. data must
            // still be non-null for this to run.
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String token = ((SightPlusApplication) getApplication()).user().getToken();
                        if (cropOutputUri != null) {
                            String path = cropOutputUri.getPath();
                            if (path != null) {
                                avatarBitmap = BitmapFactory.decodeFile(path);
                                avatarDataUrl = bitmapToDataUrl(avatarBitmap);
                                baseHelper().showLoading(getString(R.string.msg_settings_avatar_loading));
                                presenter.updateProfile(token, "", "", "", "", "", "", avatarDataUrl, "");
                            }
                        }
                    }
                }
                break;
            // Gallery result: the URI of the picked image goes to the crop step instead of being
            // used directly.
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        cropImage(data.getData()); // 剪裁uri图片
                    }
                }
                break;
            // Camera result: the thumbnail is only stored and the camera hint hidden; nothing is
            // uploaded until the user confirms.
            case 3023:
                if (resultCode == RESULT_OK && data != null) {
                    avatarBitmap = data.getParcelableExtra("data");
                    if (avatarBitmap != null) {
                        avatarData = bitmapToDataUrl(avatarBitmap);
                        cameraIcon.setVisibility(View.GONE);
                    }
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and puts "data:image/jpg;base64," in front of
     * the Base64 text; Base64.DEFAULT breaks long output into lines. Returns null for a null
     * bitmap or when the stream throws.
     */
    public static String bitmapToDataUrl(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String dataUrl = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                dataUrl = "data:image/jpg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataUrl;
    }


    /**
     * url must not be null. An empty string means no avatar and shows the placeholder; any other
     * value is loaded through GlideUtils.
     */
    private void showAvatar(String url) {
        if (url.length() > 0) {
            cameraIcon.setVisibility(View.GONE);
            GlideUtils.setListImage(SightPlusApplication.getContext(), url, avatarView,
                    R.drawable.avatar_70);
        } else {
            avatarView.setImageResource(R.drawable.avatar_70);
        }
    }

    @Override
    public void onUploadSuccess(BaseModel result) {
        baseHelper().dismissLoading();
        // RESULT_OK is set before the result is checked; a later setResult(1) in onProfileLoaded
        // replaces it when the screen closes.
        setResult(RESULT_OK);

        if (result != null) {
            // The avatar toast shows only for the gallery upload made before confirming, or after
            // a keyboard Go confirm, which does not set completePressed.
            if (!completePressed) {
                baseHelper().showToast(getString(R.string.msg_profile_avatar_success));
            }
            SightPlusApplication app = (SightPlusApplication) getApplication();
            // Reloads the profile so onProfileLoaded can copy the server's data into the session
            // and decide whether to close.
            presenter.loadProfile(app); // update user
        }
    }

    @Override
    public void onUploadFailed(BaseModel errorResult) {
        baseHelper().dismissLoading();
        if (errorResult != null) {
            cropOutputUri = null;
            // The presenter must deliver a CommonResponse on failure, and Toaster turns its
            // errorCode into the message shown.
            CommonResponse error = (CommonResponse) errorResult;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), error.errorCode));
        }
    }

    @Override
    public void onProfileLoaded(BaseModel result) {
        baseHelper().dismissLoading();
        if (result != null) {
            ProFileResponse profileResponse = (ProFileResponse) result;
            // Goes through Gson and then JSONObject because ProfileUtil.updateFromJSON takes a
            // JSONObject.
            Gson gson = new Gson();
            String profileJson = gson.toJson(profileResponse.result);
            try {
                JSONObject json = new JSONObject(profileJson);
                ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), json);

                // Final upload path: result code 1 replaces RESULT_OK, the activity finishes, and
                // the event bus tells other screens about the change.
                if (!fromGallery) {
                    setResult(1);
                    finish();
                    EventBusHolder.bus.post(new ProfileUpdatedEvent(true));
                } else {
                    // Gallery upload path: only the new server avatar is shown and the screen
                    // stays open.
                    showAvatar(profileResponse.result.getAvatar());
                }

                // Reset after a gallery reload so the next reload, which follows the confirmed
                // upload, closes the screen.
                if (fromGallery) {
                    fromGallery = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProfileLoadFailed(BaseModel errorResult) {
        baseHelper().dismissLoading();
        if (errorResult != null) {
            // The failure payload here is a ProFileResponse, unlike the CommonResponse casts in
            // the upload and nickname failures.
            ProFileResponse error = (ProFileResponse) errorResult;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), error.errorCode));
        }
    }

    private void uploadProfile(String avatarData) {
        // Saved because a non-empty nickname is checked asynchronously, and onNickNameChecked
        // needs the avatar afterwards.
        avatarToUpload = avatarData;
        String nickName = nickNameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(nickName)) {
            // No loading indicator is shown yet; it appears only when the update itself is sent.
            presenter.checkNickName(nickName);
        } else {
            String token;
            // The token from the login result comes first and the session token is the fallback; a
            // null token sends nothing.
            if (loginInfo != null && loginInfo.getResult() != null) {
                token = loginInfo.getResult().getToken();
            } else {
                SightPlusApplication app = (SightPlusApplication) getApplication();
                token = app.user().getToken();
            }
            // For example, gender 2 becomes "2".
            String gender = this.gender + "";
            if (token != null) {
                baseHelper().showLoading(getString(R.string.uploading));
                presenter.updateProfile(token, "", "", "", "", "", gender, avatarData, "");
            }
        }
    }

    @Override
    public void onNickNameChecked(BaseModel result) {
        // The nickname is read again from the input here, so any edit made while the check was
        // running is what gets sent.
        if (result != null) {
            String token;
            if (loginInfo != null && loginInfo.getResult() != null) {
                token = loginInfo.getResult().getToken();
            } else {
                SightPlusApplication app = (SightPlusApplication) getApplication();
                token = app.user().getToken();
            }
            String nickName = nickNameInput.getText().toString().trim();
            String gender = this.gender + "";
            if (token != null) {
                baseHelper().showLoading(getString(R.string.uploading));
                // Same update as the no-nickname path, with the nickname filled in and the avatar
                // saved by uploadProfile.
                presenter.updateProfile(token, "", "", "", "", nickName, gender, avatarToUpload, "");
            }

        }
    }

    @Override
    public void onNickNameCheckFailed(BaseModel errorResult) {
        // No loading indicator was shown before the check, so there is nothing to dismiss here.
        if (errorResult != null) {
            CommonResponse error = (CommonResponse) errorResult;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), error.errorCode));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the root layout hide the keyboard on move or release; returning true consumes
        // every touch event given to this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                baseHelper().hideKeyboard();
                break;
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Does the same as the Complete button, except that completePressed stays false, so the
        // avatar toast can still show.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            baseHelper().hideKeyboard();
            fromGallery = false;
            if (fromCamera) {
                uploadProfile(avatarData);
            } else if (avatarDataUrl != null) {
                uploadProfile(avatarDataUrl);
            } else {
                uploadProfile(null);
            }
        }
        // Returns true for every action, including ones other than Go, so the editor never handles
        // them itself.
        return true;
    }
}
