/*
 * Personal-center screen that shows either a login prompt or the signed-in user's nickname and
 * avatar. Below that are rows for praise, local gallery, help and settings. Each user field comes
 * from the application's in-memory user, or from ProfileUtil's stored user info when that value is
 * empty. onCreateView binds the views, wires one shared click listener and runs both refresh
 * methods. onResume and the results from the login, profile and settings screens refresh the user
 * section again. The host is captured in onAttach and cast to FoundActivity for its badges, so
 * this fragment must be hosted there.
 */
package cn.garretix.sightplus.domain.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.AppVersionResponse;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.general.utils.GlideUtils;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.StatusBarUtil;
import cn.garretix.sightplus.general.utils.UpdateChecker;
import cn.garretix.sightplus.general.widget.ItemLayoutGroup;

import com.calletix.kendal.commonframe.base.BaseFragment;

import unnamed.Analytics;

public class MeFragment extends BaseFragment {

    private ItemLayoutGroup praiseItem, galleryItem, helpItem, settingItem;
    private ImageView avatarView;
    private LinearLayout loginButton,loggedInLayout;
    private TextView nicknameView;
    private LinearLayout profileLayout;

    private Activity activity;
    /**
     * One listener serves all five rows and dispatches on view id. Login here is judged only by a
     * non-empty in-memory token, without the stored fallback that refreshUserInfo uses.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SightPlusApplication.User user = ((SightPlusApplication) activity.getApplication()).user();
            switch (v.getId()) {

                case R.id.click_profile:
                    if (user.getToken().length() > 0) {
                        // Code 201 returns to onActivityResult, which refreshes only on RESULT_OK.
                        NavigateUtils.navigateToPersonMain(activity, 201);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // Started from this fragment so that code 200 reaches its
                        // onActivityResult, which then refreshes whatever the result code.
                        startActivityForResult(intent, 200);
                    }
                    break;
                case R.id.me_praise_click:
                    if (user.getToken().length() > 0) {
                        NavigateUtils.navigateToMyPraise(activity);
                    } else {
                        // This path goes through NavigateUtils rather than this fragment's
                        // startActivityForResult, so a refresh afterwards comes from onResume.
                        NavigateUtils.navigateToLogin(activity, -1);
                    }
                    break;
                case R.id.me_gallery_click:

                    // Gallery is the only row that logs an analytics event, and it needs no login.
                    Analytics.onEvent(activity, "MeAlbumButton", "click");

                    NavigateUtils.navigateToLocalGallery(activity);
                    break;
                case R.id.me_help_click:
                    // The application's current language fills the single %s, which selects the
                    // help page for that language.
                    String url = String.format("http://mobile-app.example/help1/%s/index.html", SightPlusApplication.getApplication().getLanguage());
                    NavigateUtils.navigateToWebViewActivity(activity, url);
                    break;
                case R.id.me_setting_click:
                    // Code 300 returns to onActivityResult, which restores the login prompt when
                    // the extras say logout.
                    NavigateUtils.navigateToSettingActivity(activity, 300);
                    break;
            }
        }
    };

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */

    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the click listener, both refresh methods and the status bar calls, all of which
        // run after attach.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        avatarView = (ImageView) view.findViewById(R.id.me_cv_toux);
        loginButton = (LinearLayout) view.findViewById(R.id.me_login_click);
        loggedInLayout = (LinearLayout) view.findViewById(R.id.me_login_after);

        profileLayout = (LinearLayout) view.findViewById(R.id.click_profile);
        nicknameView = (TextView) view.findViewById(R.id.me_nickname);
        praiseItem = (ItemLayoutGroup) view.findViewById(R.id.me_praise_click);
        galleryItem = (ItemLayoutGroup) view.findViewById(R.id.me_gallery_click);
        helpItem = (ItemLayoutGroup) view.findViewById(R.id.me_help_click);
        settingItem = (ItemLayoutGroup) view.findViewById(R.id.me_setting_click);
        praiseItem.setOnClickListener(clickListener);
        galleryItem.setOnClickListener(clickListener);
        helpItem.setOnClickListener(clickListener);
        settingItem.setOnClickListener(clickListener);
        // Cleared first. refreshUserInfo below sets it again from the password status, the token
        // and the update check.
        settingItem.setNoticeRedVisible(false);
        profileLayout.setOnClickListener(clickListener);

        // refreshHomeStatus only updates the host's notice, while refreshUserInfo fills the views
        // bound above, so it must run after binding.
        refreshHomeStatus();

        refreshUserInfo();
        return view;
    }

    /**
     * Casts the host to FoundActivity, so this fragment must be hosted there. The host's setting
     * notice is updated only when a token is present and is otherwise left as it was.
     */
    private void refreshHomeStatus() {
        final SightPlusApplication app = (SightPlusApplication) activity.getApplication();
        final SightPlusApplication.User user = app.user();
        String pwdStatus;

        if (user != null) {
            pwdStatus = TextUtils.isEmpty(user.getPwdStatus()) ? ProfileUtil.getUserInfo(app, "pwdStatus") : user.getPwdStatus();
            String token = TextUtils.isEmpty(user.getToken()) ? ProfileUtil.getUserInfo(app, "token") : user.getToken();
            // Example: an empty in-memory token, a stored token and a stored pwdStatus of 1 show
            // the host's notice. Any other pwdStatus hides it.
            if (token != null && token.length() > 0){
                ((FoundActivity)activity).setSettingNoticeVisible("1".equals(pwdStatus));
            }
        }
    }

    private void refreshUserInfo() {
        SightPlusApplication app = (SightPlusApplication) activity.getApplication();
        SightPlusApplication.User user = app.user();

        if (user != null) {
            // Each field falls back to its stored value only when the in-memory value is null or
            // empty.
            String phoneNumber = TextUtils.isEmpty(user.getUsername()) ? ProfileUtil.getUserInfo(app, "username") : user.getUsername();
            String pwdStatus = TextUtils.isEmpty(user.getPwdStatus()) ? ProfileUtil.getUserInfo(app, "pwdStatus") : user.getPwdStatus();
            String token = TextUtils.isEmpty(user.getToken()) ? ProfileUtil.getUserInfo(app, "token") : user.getToken();
            String nickName = TextUtils.isEmpty(user.getNickname()) ? ProfileUtil.getUserInfo(app, "nickname") : user.getNickname();
            String msgCount = TextUtils.isEmpty(user.getUnreadCount()) ? ProfileUtil.getUserInfo(app, "unreadCount") : user.getUnreadCount();
            // The setting badge is on only for pwdStatus 1 with a non-empty token. The update
            // check further down can still switch it on afterwards.
            if ("1".equals(pwdStatus)) {
                if (!TextUtils.isEmpty(token)
                        && token.length() > 0) {
                    settingItem.setNoticeRedVisible(true);
                }else {
                    settingItem.setNoticeRedVisible(false);
                }
            } else {
                settingItem.setNoticeRedVisible(false);
            }
            // In the signed-in branch, any unread count other than the string 0, including null,
            // lights the host's message badge.
            if (token != null && token.length() > 0) {
                // 是否有未读消息
                ((FoundActivity)activity).setMessageNoticeVisible("0".equals(msgCount) ? false : true);

                loginButton.setVisibility(View.GONE);
                loggedInLayout.setVisibility(View.VISIBLE);

                String guest = getString(R.string.guest);
                // With an empty nickname, a known phone number gives the generic user label and no
                // number gives the guest label.
                if (nickName == null || nickName.length() <= 0) {
                    if (phoneNumber != null && phoneNumber.length() > 0) {
                        nickName = getString(R.string.sight_plus_user);
                    } else {
                        nickName = guest;
                    }
                }
                nicknameView.setText(nickName);
                loadAvatar(user);
            } else {
                // In the signed-out state, an empty image path is passed together with the default
                // avatar drawable.
                GlideUtils.setCircleTargetImage(activity, "", null, avatarView, R.drawable.me_tx_man);

                loginButton.setVisibility(View.VISIBLE);
                loggedInLayout.setVisibility(View.GONE);
            }

            //app更新
            AppVersionResponse.AppVersionInfo appVersion = ((SightPlusApplication)(activity.getApplication())).getAppVersion();
            // Runs for signed-in and signed-out users alike. It can only switch the setting badge
            // on, never off.
            if (appVersion != null) {
                UpdateChecker checker = new UpdateChecker(activity.getApplicationContext(), appVersion);
                if (checker.hasUpdate()) {
                    settingItem.setNoticeRedVisible(true);
                }
            }
        }
    }

    private void loadAvatar(SightPlusApplication.User user) {
        GlideUtils.setCircleTargetImage(activity, user.getAvatar(), user.getAvatarKey(), avatarView, R.drawable.me_tx_man);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made in other screens appear without a result
        // callback. The host notice set by refreshHomeStatus is not updated here.
        refreshUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the transparent, light-mode status bar on every visibility change, whether the
        // fragment is hidden or shown.
        StatusBarUtil.transparencyBar(activity);
        StatusBarUtil.StatusBarLightMode(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            refreshUserInfo();
        }
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
        if(requestCode == 300){
            if(data != null){
                //登出后修改界面状态显示值
                Bundle bundle = data.getExtras();
                // Only the header and the avatar background are reset. The nickname text and the
                // badges keep their values until the next refreshUserInfo.
                if(bundle!=null && bundle.getString("reason").equals("logout"))
                {
                    loggedInLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);

                    avatarView.setBackgroundResource(R.drawable.me_tx_man);

                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the background drawable's callback before teardown, so the drawable keeps no
        // reference to this image view.
        if (avatarView != null && avatarView.getBackground() != null) {
            avatarView.getBackground().setCallback(null);
        }

        super.onDestroyView();
    }

}
