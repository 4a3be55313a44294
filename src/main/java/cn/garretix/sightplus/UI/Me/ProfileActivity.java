/*
 * Handles the profile screen's edits: an inline nickname change and an avatar change that takes
 * three steps across activity results. Picking from the gallery returns with request code 2, which
 * starts the crop screen. The crop screen writes a 120x120 JPEG to a fixed file on external
 * storage and returns with request code 1. That file is then read, turned into a base64 data URL
 * and posted with the user's token. The crop output Uri is the only state carried across
 * recreation. Listener and callback objects get at the views and the private steps through the
 * static accessors.
 */
package cn.garretix.sightplus.UI.Me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.net.FJRequestHandler;
import cn.garretix.sightplus.net.RequestUtil;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.StatusBarUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AvatarErrorCallback;
import unnamed.AvatarLoadCallback;
import unnamed.AvatarSuccessCallback;
import unnamed.NickNameUpdateCallback;
import unnamed.ProfileClickListener;
import unnamed.ProfileSuccessCallback;
import cn.garretix.sightplus.SightPlusApplication.User;

/**
 * Profile screen that shows username, nickname, signature and avatar from the user cached
 * in the application. The nickname is edited inline, and a new avatar is picked from the gallery,
 * cropped and uploaded. The signature is refreshed when its editor returns.
 */
public class ProfileActivity extends Activity {
    private ImageView avatarView;
    private RelativeLayout nickNameRow;
    private TextView nickNameText;
    private EditText nickNameInput;
    /**
     * Fixed file on external storage that the crop screen writes into; each new crop overwrites
     * it.
     */
    private File avatarFile;
    private TextView signatureText;
    /**
     * Where the crop result is read from; it is stored in the saved state because the activity may
     * be destroyed while the crop screen is in front.
     */
    private Uri cropOutputUri;
    /**
     * One listener serves the row clicks and the nickname input's editor action.
     */
    private ProfileClickListener clickListener = new ProfileClickListener(this, null);
    private RequestUtil.FJRequestSuccessCallback profileSuccessCallback = new ProfileSuccessCallback(this);    //用户昵称的请求
    private RequestUtil.FJRequestSuccessCallback avatarSuccessCallback = new AvatarSuccessCallback(this);    //头像请求结果
    private AvatarErrorCallback avatarErrorCallback = new AvatarErrorCallback(this, null);
    private AvatarLoadCallback avatarLoadCallback = new AvatarLoadCallback(this, null);
    private static final String logTag = ProfileActivity.class.getSimpleName();

    public ProfileActivity() {
    }

    // Accessors used by the listener and callback classes
    public static EditText getNickNameInput(ProfileActivity activity) {
        return activity.nickNameInput;
    }

    public static ImageView getAvatarView(ProfileActivity activity) {
        return activity.avatarView;
    }

    public static RelativeLayout getNickNameRow(ProfileActivity activity) {
        return activity.nickNameRow;
    }

    public static TextView getNickNameText(ProfileActivity activity) {
        return activity.nickNameText;
    }

    public static RequestUtil.FJRequestSuccessCallback getProfileSuccessCallback(ProfileActivity activity) {
        return activity.profileSuccessCallback;
    }

    public static void pickImage(ProfileActivity activity) {
        activity.launchImagePicker();
    }

    public static void submitNickName(ProfileActivity activity, String nickName) {
        activity.uploadNickName(nickName);
    }

    public static void openNicknameEditor(ProfileActivity activity) {
        activity.showNicknameEditor();
    }

    public static void loadAvatar(ProfileActivity activity, String url) {
        activity.loadAvatarFromUrl(url);
    }

    /**
     * INVISIBLE rather than GONE keeps the text's layout space, so the row does not shift when the
     * input takes its place. FOCUS_BEFORE_DESCENDANTS lets the row give up focus to the input, and
     * the cursor is moved to the end before the keyboard is shown.
     */
    private void showNicknameEditor() {
        this.nickNameText.setVisibility(View.INVISIBLE);
        this.nickNameInput.setText(this.nickNameText.getText());
        this.nickNameInput.setVisibility(View.VISIBLE);
        this.nickNameRow.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.nickNameInput.requestFocus();
        this.nickNameInput.setSelection(this.nickNameInput.length());
        InputMethodManager imm = (InputMethodManager) this.nickNameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.nickNameInput, 0);
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and returns it as a JPEG data URL.
     * Base64.DEFAULT inserts line breaks, for example every 76 output characters, so a 3000-byte
     * file gives 4000 base64 characters plus breaks. Returns null if the file cannot be opened or
     * read.
     */
    private static String encodeImageAsDataUrl(String path) {
        String dataUrl = null;
        BufferedInputStream reader = null;
        byte[] buff = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            reader = new BufferedInputStream(new FileInputStream(path));
            // The loop body is empty: the update clause writes each chunk, and read returns -1 at
            // end of file to stop.
            for (int bytesRead = 0; (bytesRead = reader.read(buff, 0, buff.length)) != -1; baos.write(buff, 0, bytesRead)) {
                ;
            }

            // The JPEG media type matches the outputFormat requested from the crop screen.
            dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return dataUrl;
    }

    /**
     * If the target file does not exist and cannot be created, the method returns without
     * launching the crop screen, so the user sees nothing happen.
     */
    private void startCropImage(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        this.avatarFile = new File(Environment.getExternalStorageDirectory().getPath() + "/sightplus_avatar.jpg");
        if(!this.avatarFile.exists()) {
            try {
                this.avatarFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        this.cropOutputUri = Uri.fromFile(this.avatarFile);
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is a square 120x120 image, which matches the 1:1 aspect set above.
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // With return-data false, the cropped image is written to the output Uri rather than
        // returned in the result intent; onActivityResult reads it back from cropOutputUri.
        intent.putExtra("return-data", false);
        intent.putExtra("output", this.cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        this.startActivityForResult(intent, 1);
    }

    /**
     * The same callback object handles success, error and exception. It is given the submitted
     * nickname, because the response alone does not carry it back.
     */
    private void uploadNickName(String nickName) {
        Map data = new HashMap();
        data.put("token", ((SightPlusApplication) this.getApplication()).user().getToken());
        data.put("nickName", nickName);
        NickNameUpdateCallback callback = new NickNameUpdateCallback(this, nickName);
        (new FJRequestHandler.Builder(this.getApplication(), this, "https://passport.profile-service.example/mobile/update-profile")).data(data).successCallback(callback).errorCallback(callback).exceptionCallback(callback).progressMessage(this.getString(R.string.profile_saving_nickname)).request();
    }

    /**
     * The url must not be null; an empty string means the user has no avatar and shows the default
     * image.
     */
    private void loadAvatarFromUrl(String url) {
        if(url.length() > 0) {
            // The same callback is passed as both the success and the error listener of the image
            // request.
            RequestUtil.newImageRequest(this.getApplicationContext(), url, this.avatarLoadCallback, this.avatarLoadCallback);
        } else {
            this.avatarView.setImageResource(R.drawable.profile_avatar_default);
        }

    }

    /**
     * Request code 2 marks the gallery result, which onActivityResult turns into a crop request.
     */
    private void launchImagePicker() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.startActivityForResult(intentFromGallery, 2);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {    // recreated while the crop screen was open
            this.cropOutputUri = savedInstanceState.getParcelable("cropOutputUri");
        }
        // Light status-bar mode is applied before the layout is set.
        StatusBarUtil.StatusBarLightMode(ProfileActivity.this);
        this.setContentView(R.layout.activity_profile);
        View avatarRow = this.findViewById(R.id.rl_profile_avatar);    //选择头像的动作按钮
        this.nickNameRow = (RelativeLayout) this.findViewById(R.id.rl_profile_nick_name);    //昵称修改行
        View nickNameArrow = this.findViewById(R.id.iv_profile_nick_name_arrow);    //昵称修改箭头
        View signatureRow = this.findViewById(R.id.rl_profile_signature);    //签名修改行
        TextView header = (TextView) this.findViewById(R.id.header_title);    //标题
        this.avatarView = (ImageView) this.findViewById(R.id.iv_profile_avatar);    //头像显示
        TextView userNameText = (TextView) this.findViewById(R.id.tv_profile_username);    //用户名显示
        this.nickNameText = (TextView) this.findViewById(R.id.tv_profile_nick_name);    //用户昵称显示
        this.signatureText = (TextView) this.findViewById(R.id.tv_profile_signature);    //用户签名显示
        this.nickNameInput = (EditText) this.findViewById(R.id.et_profile_nick_name);    //修改昵称输入
        header.setText(this.getString(R.string.profile_title));
        // Every field shown comes from the user cached in the application; nothing is fetched
        // here.
        User profile = ((SightPlusApplication) this.getApplication()).user();
        userNameText.setText(profile.getUsername());
        this.nickNameText.setText(profile.getNickname());
        this.signatureText.setText(profile.getSignature());
        this.loadAvatarFromUrl(profile.getAvatar());
        avatarRow.setOnClickListener(this.clickListener);    //一些列点击事件的处理
        this.nickNameRow.setOnClickListener(this.clickListener);
        nickNameArrow.setOnClickListener(this.clickListener);
        signatureRow.setOnClickListener(this.clickListener);
        // Pressing the keyboard action in the nickname input goes to the same listener as the row
        // clicks.
        this.nickNameInput.setOnEditorActionListener(this.clickListener);    //为修改昵称的输入区加上监听
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null Uri is stored as well when no crop has been started.
        outState.putParcelable("cropOutputUri", this.cropOutputUri);
    }

    /**
     * Request codes: 2 is the gallery pick, 1 is the finished crop, and 3 is the signature editor.
     * A cancelled pick or crop does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArLog.d(logTag, "onResult 0 requestCode: " + requestCode + " resultCode: " + resultCode);
        if(requestCode == 1 && resultCode == RESULT_OK) {
            User profile = ((SightPlusApplication) this.getApplication()).user();
            // Depends on cropOutputUri set by startCropImage or restored in onCreate. If the file
            // cannot be read, the avatar value posted is null.
            String imageDataUrl = encodeImageAsDataUrl(this.cropOutputUri.getPath());
            Map data1 = new HashMap();
            data1.put("token", profile.getToken());
            data1.put("avatar", imageDataUrl);
            // Success goes to the avatar success callback, while errors and exceptions share one
            // avatar error callback.
            new FJRequestHandler.Builder(this.getApplication(), this, "https://passport.profile-service.example/mobile/update-profile").data(data1).progressMessage(this.getString(R.string.profile_uploading_avatar)).successCallback(this.avatarSuccessCallback).errorCallback(this.avatarErrorCallback).exceptionCallback(this.avatarErrorCallback).request();
        } else if(requestCode == 2) {    //请求图片，启动裁剪界面
            if(resultCode == RESULT_OK) {
                this.startCropImage(data.getData());
            }
        } else if(requestCode == 3 && resultCode == 1) {    //签名界面的返回返回，更新签名
            User profile = ((SightPlusApplication) this.getApplication()).user();
            this.signatureText.setText(profile.getSignature());
        }

    }

}
