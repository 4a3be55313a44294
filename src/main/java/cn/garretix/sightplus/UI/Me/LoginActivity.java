/*
 * Runs the combined sign-up and login screen: a two-tab layout switches one phone-and-password
 * form between registering, which first requests an SMS code, and logging in, while separate
 * buttons start WeChat, QQ, Weibo or phone-based third-party login. User input is checked here and
 * handed to LoginPresenter, which reports back through the LoginContract.LoginView callbacks in
 * this class. Those callbacks show toasts, store the returned profile through ProfileUtil, and
 * finish with RESULT_OK. isSignUpMode, set by tab selection, decides which submit path runs, and
 * the text of the area-code label supplies the code sent with every request. A broadcast receiver
 * and CodeCountDown track an SMS countdown that is still running, so a repeated sign-up for the
 * same number can skip sending a new code.
 */
package cn.garretix.sightplus.UI.Me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.GetSmsResponse;
import cn.garretix.sightplus.domain.login.LoginResponse;
import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.domain.login.StateBean;
import cn.garretix.sightplus.domain.register.PasswordFragment;
import cn.garretix.sightplus.domain.register.UserExistResponse;
import cn.garretix.sightplus.general.net.RequestWrapper;
import cn.garretix.sightplus.general.utils.PushAliasRegistrar;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.EncryptUtil;
import cn.garretix.sightplus.general.utils.LanguageUtils;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.PhoneUtils;
import cn.garretix.sightplus.general.utils.PreferenceUtils;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;
import cn.garretix.sightplus.general.utils.SoftHideKeyBoardUtil;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.ReboundScrollView;
import cn.garretix.sightplus.model.IsFirstBind;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.calletix.kendal.commonframe.base.BaseActivity;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusHolder;
import unnamed.LoginContract;
import unnamed.LoginPresenter;
import unnamed.ProfileUpdatedEvent;
import unnamed.StateCodePopup;
import unnamed.StateCodePopupHelper;
import unnamed.ThirdPartyLoginListener;
import unnamed.ThirdPartyLoginRequest;

public class LoginActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, TextWatcher
        , View.OnTouchListener, TextView.OnEditorActionListener, LoginContract.LoginView {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText      usernameInput;
    private EditText      passwordInput;
    private TextView      loginButton;
    private TextView      forgetPasswordView;
    private TextView      stateLabelView;
    private TextView      stateChooseView;
    private TabLayout     tabLayout;
    /**
     * One instance handles every click and IME action registered in initView, dispatching on the
     * view id.
     */
    private LoginClickListener clickListener = new LoginClickListener();
    /**
     * Holds the "other_login" preferences; the editor is written only in onBindChecked, with
     * third-party binding flags.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    /**
     * Restarted from the broadcast receiver and cancelled either when its shortcut is used in
     * onSubmitClicked or in onDestroy.
     */
    private CodeCountDown   countDownTimer;
    /**
     * Seconds left on the SMS countdown; -1 means no countdown is running, which is also the value
     * restored by onFinish, by a zero broadcast and by onDestroy.
     */
    private int             remainSeconds = -1;
    /**
     * Phone number the running countdown belongs to; onSubmitClicked uses the shortcut only when
     * it equals the typed username.
     */
    private String          remainNumber;
    private String            phoneNumber;
    private String            phoneAreaCode;
    private StateCodePopup     stateCodePopup;
    /**
     * Starts true to match tab 0, which TabLayout selects on its own without firing onTabSelected.
     */
    private boolean         isSignUpMode = true;
    private LoginPresenter    presenter    = new LoginPresenter(this);
    /**
     * A platform code ("1" to "4") set by the click handler, sent with the third-party login and
     * forwarded to the bind screen.
     */
    private String            loginType;
    /**
     * openId and token are kept from the last third-party callback so onBindChecked can pass them
     * to ConfirmPhoneActivity.
     */
    private String            openId;
    private String            token;
    private PasswordFragment  passwordFragment;
    private ReboundScrollView scrollView;
    /**
     * Last scroll position applied while the keyboard was open; used as a fallback when the root
     * height reads as zero or less.
     */
    private int         scrollOffset;

    /**
     * Filled once by parseStateCodes with entries in the form "code name", one list per display
     * language.
     */
    ArrayList<String> stateCodesZh=new ArrayList<>();
    ArrayList<String> stateCodesEn=new ArrayList<>();
    ArrayList<String> stateCodesZhTw=new ArrayList<>();

    /**
     * Area code without its leading character, updated by the picker; the requests themselves read
     * the label text instead.
     */
    public String countryCode = "86";

    /**
     * Tab index requested by the caller, or -1 when the intent carries no "register_or_login"
     * extra.
     */
    private int registerOrLoginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_login);
        baseHelper().setTitleBarVisible(false);
        SoftHideKeyBoardUtil.assistActivity(this, scrollView, loginButton);
    }

    private void readLoginType() {
        Intent intent = getIntent();
        // -1 is the default when the extra is missing and means no tab is forced.
        registerOrLoginType = intent.getIntExtra("register_or_login", -1);
    }

    @Override
    protected void initView() {
        super.initView();


        readLoginType();
        //初始化所有的view
        loginButton = (TextView) findViewById(R.id.login_button);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
        ImageButton backIcon = (ImageButton) findViewById(R.id.login_back);
        usernameInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        TextView usernameLabel = (TextView) findViewById(R.id.username_label);
        TextView passwordLabel = (TextView) findViewById(R.id.password_label);
        stateLabelView = (TextView)findViewById(R.id.login_choose_state);


        ImageButton loginWxButton    = (ImageButton) findViewById(R.id.ib_login_weixin);
        ImageButton loginQQButton    = (ImageButton) findViewById(R.id.ib_login_qq);
        ImageButton loginWeiboButton = (ImageButton) findViewById(R.id.ib_login_weibo);
        ImageButton loginPhoneButton = (ImageButton) findViewById(R.id.ib_login_phone);
        stateChooseView = (TextView) findViewById(R.id.login_choose_state);
        scrollView = (ReboundScrollView) findViewById(R.id.login_scrollview);

        // Its mode follows isSignUpMode, which still holds its default of true here; a forced tab
        // selection below can switch the mode again.
        passwordFragment = (PasswordFragment) getFragmentManager().findFragmentById(R.id.login_password);
        if(isSignUpMode) {
            passwordFragment.setSignUpMode();
        } else {
            passwordFragment.setLoginMode();
        }
        //读取上次存储的用户名
        String lastLoginNum = SharedPreferencesUtil.getString(this, RequestWrapper.LOGIN_NUM);
        if (TextUtils.isEmpty(lastLoginNum) == false) {
            usernameInput.setText(lastLoginNum);
            usernameInput.setSelection(lastLoginNum.length());
        }
        //控件变化的监听器
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        //设置按钮初始状态
        loginButton.setEnabled(false);
        loginButton.setBackgroundResource(R.drawable.shape_login_button_disable);
        //设置标签初始状态
        usernameLabel.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        //输入项目的属性
        usernameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_GO);

        //tab栏设置，登陆注册切换
        tabLayout = (TabLayout) findViewById(R.id.login_tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tabLayout模式
        // The order of the tabs fixes the meaning of the indices, 0 for sign-up and 1 for login,
        // which onTabSelected and the register_or_login extra both depend on.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sign_up)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.login)));
        // The listener is attached after the tabs are added, so the automatic selection of tab 0
        // is never reported; the default isSignUpMode covers that case.
        tabLayout.setOnTabSelectedListener(this);//设置tab状态的监听

        //传入了选项卡索引时，自动选中该选项卡
        if (registerOrLoginType != -1) {
            (tabLayout.getTabAt(registerOrLoginType)).select();
        }
        // The bold style is applied explicitly because the initial selection fired no callback; -1
        // falls back to tab 0.
        updateTabStyle(tabLayout,  true, registerOrLoginType == -1 ? 0 : registerOrLoginType);

        //注册提示文字中的注册部分着色
        String noAccount = getString(R.string.login_no_account);
        String signUp = getString(R.string.sign_up);
        SpannableString signUpLink = new SpannableString(noAccount + signUp);
        signUpLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),
                noAccount.length(), noAccount.length() + signUp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //注册点击与输入法动作监听
        usernameInput.setOnEditorActionListener(clickListener);
        passwordInput.setOnEditorActionListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordView.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        stateChooseView.setOnClickListener(clickListener);

        loginWxButton.setOnClickListener(clickListener);
        loginQQButton.setOnClickListener(clickListener);
        loginWeiboButton.setOnClickListener(clickListener);
        loginPhoneButton.setOnClickListener(clickListener);

        // Opened before any third-party flow can complete, because onBindChecked writes through
        // editor.
        preferences =this.getSharedPreferences("other_login", Context.MODE_PRIVATE);
        editor = preferences.edit();

        //地区选择下拉列表设置
        initStateCodePicker();
        adjustScrollForKeyboard(scrollView, loginButton);

        // Paired with the unregisterReceiver call in onDestroy.
        registerSmsReceiver();

    }

    private void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("register_come_to_next_page_without_send_sms");
        registerReceiver(smsBroadcastReceiver, filter);
    }


    /**
     * Watches every global layout of rootView and scrolls it away when the visible window shrinks
     * by more than a quarter of the root height, which is taken as the keyboard being open. When
     * the window grows back, it scrolls back to the top.
     */
    public void adjustScrollForKeyboard(final View rootView, final View comingView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // Estimates the keyboard height; for example, a root height of 2000 with a visible
                // bottom of 1100 gives 900, which is more than 500, so the keyboard counts as
                // open.
                int heightDiff = rootView.getRootView().getHeight() - (visibleFrame.bottom);
                if (heightDiff > rootView.getRootView().getHeight() / 4) { // 键盘弹起，一般高度不会小于手机高度的1/4

                    int[] location = new int[2];
                    comingView.getLocationInWindow(location);
                    int py = location[1];
                    int ph = comingView.getHeight();

                    int over = py + ph - visibleFrame.bottom;
                    // The scroll target is the full root height. If that reads as zero or less,
                    // the previous scrollOffset is used, and if there is none, 1 is used.
                    int scrollTarget = rootView.getRootView().getHeight();
                    if (scrollTarget <= 0 && scrollOffset != 0) {
                        scrollTarget = scrollOffset;
                    }
                    if (scrollTarget <= 0 && scrollOffset == 0) {
                        scrollTarget = 1;
                    }
                    if (scrollTarget <= 0) {
                        scrollTarget = 150;
                    }
                    rootView.scrollTo(0, scrollTarget);
                    // Remembered so a later layout pass with an unusable height can reuse it.
                    scrollOffset = scrollTarget;

                } else {
                    // keyboard probably just became hidden
                    rootView.scrollTo(0, 0);
                }
            }
        });
    }



    /**
     * 地区区号弹框
     */
    private void initStateCodePicker() {
        //解析code
        String body = PreferenceUtils.getString(this, "state_code", null);
        // Reads the state-code JSON that is stored under "state_code"; when nothing is stored the
        // three lists stay empty.
        parseStateCodes(body);


        ArrayList<String> list = null;

        // The popup is built once. When the language matches none of the branches it stays null,
        // and showStatePopup then does nothing.
        if(stateCodePopup == null){
            //这里是提供多语言本地数据
            if (LanguageUtils.isZh(this)){
                // A language value of 0 selects the simplified-Chinese list and 1 the
                // traditional-Chinese list; any other value leaves list null and no popup is
                // created.
                switch (LanguageUtils.language(this)) {
                    case 0:
                        list = stateCodesZh;
                        break;
                    case 1:
                        list = stateCodesZhTw;
                        break;
                    default:
                        break;
                }
            }else if("en".equals(LanguageUtils.getLanguage(this))){
                list = stateCodesEn;
            }
            if (list != null) {

                stateCodePopup = StateCodePopupHelper.create(list, this, new StateCodePopupHelper.OnStateSelectedListener() {
                    @Override
                    public void onSelected(String state, String code, String title) {
                        // Drops the first character of the chosen entry; for example, "+86" gives
                        // "86".
                        countryCode = removePlusPrefix(state);
                        stateLabelView.setText(state);
                        // The username length cap follows the area code: 11 characters for 86 and
                        // 13 for any other code.
                        if ("86".equals(countryCode)) {
                            usernameInput.setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(11)
                            });
                        } else {
                            usernameInput.setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(13)
                            });
                        }
                    }
                });
            }

        }

    }

    /**
     * Turns the stored JSON into display entries. Each of the three maps is keyed "1" to its size,
     * and each value is a list of [code, name]. The keys must run contiguously from "1", because
     * the loops look them up by counting rather than by iterating the map, and this order becomes
     * the order shown in the picker.
     */
    private void parseStateCodes(String body) {


        if (body != null) {
            Gson gson = new Gson();
            StateBean.SteteCodeBean bean = gson.fromJson(body, StateBean.SteteCodeBean.class);
            HashMap<String, ArrayList<String>> list1 = bean.list1;//简体中文
            HashMap<String, ArrayList<String>> list2 = bean.list2;//英文
            HashMap<String, ArrayList<String>> list3 = bean.list3;//繁体中文

            for (int i = 1; i <= list1.size(); i++) {
                ArrayList<String> codes = list1.get("" + i);
                String number = codes.get(0);
                String name = codes.get(1);
                // For example, the value ["+86", "name"] becomes the entry "+86 name".
                stateCodesZh.add(number+" "+name);
            }
            for (int i = 1; i <= list2.size(); i++) {
                ArrayList<String> codes = list2.get("" + i);
                String number = codes.get(0);
                String name = codes.get(1);
                stateCodesEn.add(number+" "+name);

            }
            for (int i = 1; i <= list3.size(); i++) {
                ArrayList<String> codes = list3.get("" + i);
                String number = codes.get(0);
                String name = codes.get(1);
                stateCodesZhTw.add(number+" "+name);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 is handled; every other result leaves the screen open.
        switch (resultCode) {
            case 1:
                //从绑定或确认页面返回时关闭界面
                if (requestCode == 1
                        || requestCode == 2
                        || requestCode == 3) {
                    finish();
                }
                break;
        }
    }

    /**
     * Starts the platform authorisation; the result comes back through ThirdPartyLoginCallback.
     */
    private void thirdPartyLogin(String platformType) {
        ThirdPartyLoginRequest partyLoginRequest = new ThirdPartyLoginRequest();
        partyLoginRequest.setPlatform(platformType);
        partyLoginRequest.setCallback(new ThirdPartyLoginCallback());
        partyLoginRequest.start(this);
    }

    class ThirdPartyLoginCallback implements ThirdPartyLoginListener {
        @Override
        public boolean onResult(Object[] data, HashMap<String, Object> userInfo) {
            // Reads openId from index 1 and token from index 2 of the result array, then continues
            // with the server login.
            loginWithOpenId((String) data[1], (String) data[2]);
            return true;
        }
    }

    /**
     * Stores the credentials before the request so that onBindChecked can forward them if the
     * account turns out to be unbound.
     */
    private void loginWithOpenId(String openId, String token) {
        this.openId = openId;
        this.token = token;
        String sign = computeSign(openId, token);

        presenter.loginWithThirdParty(openId, token, loginType, sign);
    }

    private String computeSign(String openId, String token) {
        String fixKey = "YOUR_VERIFICATION_KEY";
        // Builds openId=['<openId>']token=['<token>']verficationCode=['<fixKey>'] and hashes it
        // with MD5; for example, an openId of "a" and a token of "b" produce
        // "openId=['a']token=['b']verficationCode=[...]" before hashing.
        String temp = "openId=['" + openId + "']token=['" + token + "']" + "verficationCode=['" + fixKey + "']";
        return EncryptUtil.toMD5(temp);
    }

    /**
     * Keeps only the remainSeconds counter current. It draws nothing, because onSubmitClicked only
     * needs to know whether time is left.
     */
    class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down; for example, 44,990 ms gives 44.
            remainSeconds = (int) millisUntilFinished / 1000;
            ArLog.d(TAG, "time left:" + remainSeconds);
        }

        @Override
        public void onFinish() {
            // Resets to the "no countdown" sentinel, which turns off the shortcut in
            // onSubmitClicked.
            remainSeconds = -1;
        }
    }



    //接收剩余倒计时和号码，更新界面数据
    private BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 means the extra was absent; in that case the timer is neither reset nor
                // restarted.
                int time = intent.getIntExtra("time_remain", -1);
                remainNumber = intent.getStringExtra("number_remain");
                // Zero means the countdown has expired, so the shortcut is turned off.
                if (time == 0) {
                    remainSeconds = -1;
                }
                if (time != -1 && time > 0) {
                    ArLog.d(TAG, "accident back:" + time);
                    // For example, a time of 45 starts a 45,000 ms timer that ticks every second.
                    countDownTimer = new CodeCountDown(time * 1000, 1000);
                    countDownTimer.start();
                }

            }
        }
    };


    //触摸
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard on a move or lift and returns true, so it consumes every event it
        // receives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                baseHelper().hideKeyboard();
                break;
        }
        return  true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false so that default handling applies; the form fields are wired to
        // LoginClickListener instead.
        return  false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the raw text, so a field holding only spaces still enables the button; trimming
        // happens only at submit.
        if(usernameInput.getText().toString().length() > 0 && passwordInput.getText().toString().length() > 0){
            loginButton.setBackgroundResource(R.drawable.selector_login_button);
            loginButton.setEnabled(true);
        }else{
            loginButton.setBackgroundResource(R.drawable.shape_login_button_disable);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Index 0 is sign-up and 1 is login, matching the order in which the tabs were added.
        int position = tab.getPosition();//得到点击的索引

        updateTabStyle(tabLayout,  true,position);//更新tab字体样式
        switch (position) {
            case 0:
                isSignUpMode = true;
                loginButton.setText(getString(R.string.sign_up));
                // INVISIBLE rather than GONE keeps the link's space, so the layout does not jump
                // when the tabs switch.
                forgetPasswordView.setVisibility(View.INVISIBLE);//忘记密码不可见，保持占位
                // Guarded because the fragment lookup in initView can return null.
                if(passwordFragment != null) {
                    passwordFragment.setSignUpMode();
                }
                break;
            case 1:
                isSignUpMode = false;
                loginButton.setText(getString(R.string.login));
                forgetPasswordView.setVisibility(View.VISIBLE);
                if(passwordFragment != null) {
                    passwordFragment.setLoginMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        // Returns the tab that lost selection to the normal typeface and colour.
        updateTabStyle(tabLayout,  false, tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * Sets the text views of tab pos to bold and the normal colour, or to plain and the no_net1
     * colour. It reaches the views through TabLayout's children: child 0 is the strip, and its
     * child pos is the tab view. Any cast or lookup failure is caught and printed, which leaves
     * the style unchanged.
     */
    public void updateTabStyle(TabLayout tabLayout, boolean isBold, int pos) {
        try {
            LinearLayout linearLayout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0))
                    .getChildAt(pos);
            if (linearLayout != null && linearLayout.getChildCount() > 0) {
                int childCount = linearLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = linearLayout.getChildAt(i);
                    // Only AppCompatTextView children are styled; icons and other children are
                    // skipped.
                    if (childAt != null && (childAt instanceof AppCompatTextView)) {
                        if (isBold) {
                            ((AppCompatTextView) childAt).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            ((AppCompatTextView) childAt).setTextColor(Color.parseColor(getString(R.color.button_normal)));

                        } else {
                            ((AppCompatTextView) childAt).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            ((AppCompatTextView) childAt).setTextColor(Color.parseColor(getString(R.color.no_net1)));

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSmsSent(BaseModel model) {
        // A non-null model means the code was sent. The form values and the area code are passed
        // to the confirm screen with request code 1, which onActivityResult watches.
        baseHelper().dismissLoading();
        if (model != null) {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // The area code comes from the label text, which is the same view as stateLabelView,
            // so it reflects the picker's last choice.
            phoneAreaCode = stateChooseView.getText().toString();
            phoneAreaCode = removePlusPrefix(phoneAreaCode);
            NavigateUtils.navigateToConfirmPhone(this, username, password, phoneAreaCode, 1);

        }
    }

    @Override
    public void onSmsFailed(BaseModel model) {
        baseHelper().dismissLoading();
        if (model != null) {
            // The presenter is expected to deliver a GetSmsResponse here; its errorCode is turned
            // into a message by Toaster.
            GetSmsResponse smsResponse = (GetSmsResponse) model;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), smsResponse.errorCode));
        } else {
            baseHelper().showToast(getString(R.string.msg_network_not_arailable));
        }
    }

    @Override
    public void onUserExistResponse(BaseModel model) {
        baseHelper().dismissLoading();
        if (model != null) {
            UserExistResponse response = (UserExistResponse) model;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), response.errorCode));
        } else {
            baseHelper().showToast(getString(R.string.msg_network_not_arailable));
        }
    }

    @Override
    public void requestUserCheck() {
        // Uses a local number, so the phoneNumber field saved on login success is left untouched.
        String phoneNumber = usernameInput.getText().toString().trim();
        phoneAreaCode = stateChooseView.getText().toString();
        phoneAreaCode = removePlusPrefix(phoneAreaCode);
        presenter.checkUserExists(phoneNumber, phoneAreaCode);
    }

    @Override
    public void onLoginSuccess(BaseModel model) {

        // The loading dialog stays open on purpose; it is dismissed in onProfileLoaded or
        // onProfileFailed after the follow-up profile request.
        if (model != null) {
            LoginResponse response = (LoginResponse) model;
            // Saves the number set by submitLoginForm; initView reads it back to pre-fill the
            // field next time.
            SharedPreferencesUtil.insertString(this, RequestWrapper.LOGIN_NUM, phoneNumber);
            try {
                Gson gson = new Gson();
                // The result goes through Gson to a JSON string and then to a JSONObject, because
                // ProfileUtil.updateFromJSON takes a JSONObject.
                String json = gson.toJson(response.result);
                JSONObject object = new JSONObject(json);
                ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), object);
                // Its outcome arrives in onProfileLoaded, which finishes the screen, or in
                // onProfileFailed.
                presenter.loadProfile((SightPlusApplication) getApplication());
                PushAliasRegistrar.getInstance().addAlias(response.result.getId());
                EventBusHolder.bus.post(new ProfileUpdatedEvent(true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoginFailed(BaseModel model) {
        // A null model is treated as a network failure and shows the generic message.
        baseHelper().dismissLoading();
        if (model != null) {
            LoginResponse response = (LoginResponse) model;
            String errorCode = response.errorCode;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), errorCode));
        } else {
            baseHelper().showToast(getString(R.string.msg_network_not_arailable));
        }
    }

    @Override
    public void onProfileLoaded(BaseModel model) {
        baseHelper().dismissLoading();
        if (model != null) {
            ProFileResponse fileResponse = (ProFileResponse) model;
            Gson gson = new Gson();
            String    json   = gson.toJson(fileResponse.result);
            try {
                JSONObject object = new JSONObject(json);
                ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), object);
                // RESULT_OK and finish happen only after a successful parse; a JSONException
                // leaves the screen open with only the dialog dismissed.
                setResult(RESULT_OK);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProfileFailed(BaseModel model) {
        baseHelper().dismissLoading();
        // With a null model only the dialog is dismissed and no toast is shown.
        if (model != null) {
            ProFileResponse response = (ProFileResponse) model;
            String errorCode = response.errorCode;
            baseHelper().showToast(Toaster.getMessage(getApplicationContext(), errorCode));
        }
    }

    @Override
    public void onBindChecked(BaseModel model) {
        if (model != null) {

            IsFirstBind isFirstBind = (IsFirstBind) model;
            if(isFirstBind == null||isFirstBind.getResult()==null){
                Intent intent = new Intent(LoginActivity.this, ConfirmPhoneActivity.class);
                // Missing credentials are sent as empty strings, so the confirm screen always
                // receives both extras.
                intent.putExtra("openId", this.openId == null ? "" : this.openId);
                intent.putExtra("token", this.token == null ? "" : this.token);
                intent.putExtra("type", this.loginType);
                startActivityForResult(intent, 3);



            }else{

                // The profile JSON is built field by field from the bind result, using the keys
                // that ProfileUtil.updateFromJSON reads.
                JSONObject jObject=new JSONObject();

                try {
                    // Appending "" stores the id as a string.
                    jObject.put("id", isFirstBind.getResult().getId()+"");

                    jObject.put("username", isFirstBind.getResult().getUsername());
                    jObject.put("token", isFirstBind.getResult().getToken());
                    jObject.put("avatar", isFirstBind.getResult().getAvatar());
                    jObject.put("nickname", isFirstBind.getResult().getNickname());
                    jObject.put("mobile", isFirstBind.getResult().getMobile());
                    jObject.put("is_wx_bind", isFirstBind.getResult().getIs_wx_bind());
                    jObject.put("is_qq_bind", isFirstBind.getResult().getIs_qq_bind());
                    jObject.put("is_sina_bind", isFirstBind.getResult().getIs_sina_bind());
                    jObject.put("isExistPwd",isFirstBind.getResult().getIsExistPwd());

                    jObject.put("gender", isFirstBind.getResult().getGender());
                    jObject.put("signature", isFirstBind.getResult().getSignature());
                    jObject.put("birthDay", isFirstBind.getResult().getBirthDay());

                    ProfileUtil.updateFromJSON((SightPlusApplication) getApplication(), jObject);


                    // Flags are only ever set to true here, so a flag written by an earlier login
                    // stays set.
                    if(isFirstBind.getResult().getIs_wx_bind().equals("1")){
                        editor.putBoolean("WX", true);
                    }
                    if(isFirstBind.getResult().getIs_qq_bind().equals("1")){
                        editor.putBoolean("QQ", true);
                    }
                    if(isFirstBind.getResult().getIs_sina_bind().equals("1")){
                        editor.putBoolean("Sina", true);
                    }
                    if(isFirstBind.getResult().getIsExistPwd()==1){
                        editor.putBoolean("isWxistPwd", true);
                    }

                    // apply() writes asynchronously, so finishing right after it does not block
                    // the UI thread.
                    editor.apply();
                    PushAliasRegistrar.getInstance().addAlias(isFirstBind.getResult().getId());
                    EventBusHolder.bus.post(new ProfileUpdatedEvent(true));
                    setResult(RESULT_OK);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Routes clicks by view id and handles IME actions for both input fields. The third-party
     * buttons set loginType before starting, because the later server calls read it.
     */
    class LoginClickListener implements View.OnClickListener, TextView.OnEditorActionListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.login_choose_state:
                    showStatePopup(v);
                    break;
                case R.id.login_back:
                    baseHelper().hideKeyboard();
                    finish();
                    break;
                case R.id.login_button:
                    onSubmitClicked();
                    break;
                case R.id.login_forget_password:
                    NavigateUtils.navigateToCheckPhone(LoginActivity.this, "TYPE_FROM_FORGET_PASS", 1);
                    break;
                case R.id.ib_login_weixin:
                    // The platform codes are 1 for WeChat, 2 for QQ, 3 for Weibo and 4 for phone.
                    loginType = "1";
                    thirdPartyLogin(Wechat.NAME);
                    break;
                case R.id.ib_login_qq:
                    loginType = "2";
                    thirdPartyLogin(QQ.NAME);
                    break;
                case R.id.ib_login_weibo:
                    loginType = "3";
                    thirdPartyLogin(SinaWeibo.NAME);
                    break;
                case R.id.ib_login_phone:
                    loginType = "4";
                    // The phone login skips third-party authorisation and opens the confirm screen
                    // directly with request code 3.
                    NavigateUtils.navigateToConfirmPhone(LoginActivity.this, loginType, 3);
                    break;
            }

            ArLog.d(TAG," v click: " + v.getId());

        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_NEXT) {//如果点击键盘下一步按钮
                passwordInput.requestFocus();         //输入焦点聚焦到密码框
            } else if (actionId == EditorInfo.IME_ACTION_GO ) {//点击确定按钮时，判断输入是否符合要求
                baseHelper().hideKeyboard();//收起键盘
                if (isSignUpMode) {
                    submitRegisterForm();
                } else {
                    submitLoginForm();
                }
            }

            // Returns true for every action, so the IME's default behaviour never runs.
            return true;
        }
    }

    /**
     * Applies the countdown shortcut when signing up and otherwise validates and submits the form
     * for the current tab.
     */
    private void onSubmitClicked() {
        baseHelper().hideKeyboard();//收起键盘

        if (isSignUpMode) {

            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // For example, if remainSeconds is 30 and remainNumber equals the typed username, the
            // user jumps to code entry with 30 seconds left instead of requesting a new SMS.
            if(remainSeconds!=-1 && remainSeconds>0 && !TextUtils.isEmpty(remainNumber) && TextUtils.equals(remainNumber,username)){
                phoneAreaCode = stateChooseView.getText().toString();
                phoneAreaCode = removePlusPrefix(phoneAreaCode);
                NavigateUtils.navigateToComfirmCodeWithoutSms(LoginActivity.this, username, password,
                        phoneAreaCode, 1,remainSeconds);
                // Cancelling the timer and clearing remainSeconds means the shortcut is used only
                // once per countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    remainSeconds = -1;
                }
            }else{
                submitRegisterForm();
            }
        } else {
            submitLoginForm();
        }


    }
    private void showStatePopup(View view) {
        // Null when no state-code list matched the language; a tap then does nothing.
        if(stateCodePopup != null){
            baseHelper().hideKeyboard();
            stateCodePopup.showAtLocation(view, Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Drops the first character of the given text; for example, "+852" becomes "852". Null returns
     * null, and an empty string makes substring throw.
     */
    public String removePlusPrefix(String phoneAreaCode) {
        if (phoneAreaCode != null) {
            return phoneAreaCode.substring(1);

        }
        return null;
    }

    /**
     * Checks the number against the area code and requires a trimmed password of at least 6
     * characters, then requests the registration SMS. For example, "abc12" is rejected as too
     * short. Only the first failure is shown.
     */
    private void submitRegisterForm() {
        /*判断注册信息的正确性*/
        String phoneNumber = usernameInput.getText().toString().trim();
        phoneAreaCode = stateChooseView.getText().toString();
        phoneAreaCode = removePlusPrefix(phoneAreaCode);
        String password = passwordInput.getText().toString().trim();
        String errorString = null;
        if (!PhoneUtils.checkPhoneNum(phoneNumber, phoneAreaCode)) {
            errorString = getString(R.string.input_right_phone);
        } else if (password.length() < 6) {
            errorString = getString(R.string.msg_login_password_too_short);
        }
        if (errorString != null) {
            baseHelper().showToast(errorString);
            return;
        }

        //显示加载框，请求发送注册验证码
        baseHelper().showLoading(getString(R.string.msg_register_loading));
        // The result arrives in onSmsSent or onSmsFailed, and both dismiss the loading dialog.
        presenter.sendRegisterSms(phoneNumber, phoneAreaCode);
    }

    private void submitLoginForm() {

        // Assigns the field rather than a local, so onLoginSuccess can save exactly the number
        // that was submitted.
        phoneNumber = usernameInput.getText().toString().trim();
        phoneAreaCode = stateChooseView.getText().toString();
        phoneAreaCode = removePlusPrefix(phoneAreaCode);
        String password = passwordInput.getText().toString().trim();
        String errorString = null;
        if (PhoneUtils.checkPhoneNum(phoneNumber, phoneAreaCode) == false) {
            errorString = getString(R.string.input_right_phone);
        } else if (password.length() < 6) {
            errorString = getString(R.string.msg_login_password_too_short);
        }
        if (errorString != null) {
            baseHelper().showToast(errorString);
            return;
        }

        //显示加载框并登录
        baseHelper().showLoading(getString(R.string.msg_login_loading));
        // The result arrives in onLoginSuccess or onLoginFailed.
        presenter.login(phoneNumber, password, phoneAreaCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The try block covers unregisterReceiver, which throws IllegalArgumentException if
            // the receiver was never registered; any exception also skips the countdown cleanup
            // below.
            unregisterReceiver(smsBroadcastReceiver);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            remainNumber = null;
            remainSeconds = -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
