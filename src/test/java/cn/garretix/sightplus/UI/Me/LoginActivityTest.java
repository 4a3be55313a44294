/*
 * Exercises LoginActivity's login and sign-up tabs against the stub server. It covers phone and
 * password login, the local check that stops a bad number before any request, and third-party
 * login through the WeChat and QQ buttons. It also covers the area-code picker and the password
 * visibility toggle. Most tests use the activity opened by the @Before method on the login tab,
 * with one account seeded in the stub store. Results are read back from the application's saved
 * user, the activity's result and started screens, and the requests the stub received.
 */
package cn.garretix.sightplus.UI.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Opened fresh before each test by openLoginTab, after the account is in the store.
     */
    private LoginActivity activity;

    @Before
    public void openLoginTab() {
        // Copied into a LinkedHashMap because Map.of is immutable and qqLoginOfABoundAccountLogsIn
        // adds fields to this same record.
        Map<String, Object> user = new LinkedHashMap<>(Map.of("id", "42", "mobile", "13900000000", "password", "right-pass",
                "token", "tok-42", "nickname", "Ann", "avatar", "", "pwdStatus", "0", "unreadCount", "0"));
        server.store.users.put("13900000000", user);
        // A "register_or_login" extra of 1 opens the login tab;
        // signUpSendsTheCodeAndOpensTheCodeScreen builds the activity without it.
        activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("register_or_login", 1)).setup().get();
    }

    /**
     * Fills both fields and clicks without waiting; callers await the outcome they check.
     */
    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.username_input)).setText(phone);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void phoneAndPasswordLogInAndLoadTheProfile() {
        login("13900000000", "right-pass");
        StubServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("tok-42", SightPlusApplication.getApplication().user().getToken());
        assertEquals("Ann", SightPlusApplication.getApplication().user().getNickname());
        // A successful login is followed by one profile request, and the checked nickname matches
        // the seeded record.
        assertEquals(1, server.received("/mobile/get-profile").size());
        assertTrue("the password and the token go over TLS",
                server.received("/mobile/login").get(0).secure && server.received("/mobile/get-profile").get(0).secure);
    }

    @Test
    public void wrongPasswordIsRefusedAndABadNumberIsNotSent() {
        assertFalse("empty fields keep the button off", activity.findViewById(R.id.login_button).isEnabled());
        // "12345" is refused locally with input_right_phone and nothing is sent; both asserts run
        // with no wait, so the check happens on the click itself.
        login("12345", "right-pass");
        assertEquals(activity.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("/mobile/login").size());

        login("13900000000", "wrong-pass");
        // Waits for the login request and for a toast other than the bad-number one, which is the
        // refusal of the wrong password.
        StubServerRule.await(() -> server.received("/mobile/login").size() == 1 && !activity.getString(R.string.input_right_phone).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", SightPlusApplication.getApplication().user().getToken());
    }

    @Test
    public void weChatLoginOfAnUnboundAccountAsksForThePhone() {
        activity.findViewById(R.id.ib_login_weixin).performClick();
        // peek leaves the started intent in place, so the get on the next line can take it.
        StubServerRule.await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmPhoneActivity.class.getName(), next.getComponent().getClassName());
        // Type "1" tells ConfirmPhoneActivity to bind this WeChat login to a phone; the same value
        // is the "type" parameter of the third-party login request.
        assertEquals("1", next.getStringExtra("type"));
        assertEquals("Wechat-user", next.getStringExtra("openId"));
        assertEquals("1", server.received("/mobile/third-party-login").get(0).p("type"));
    }

    @Test
    public void theAreaCodeComesFromTheSavedListAndSetsTheNumberLength() {
        // Three lists of area codes saved as JSON under "state_code"; only list2 has a second
        // entry, "+852".
        String codes = "{\"list1\":{\"1\":[\"+86\",\"China\"]},\"list3\":{\"1\":[\"+86\",\"China\"]},"
                + "\"list2\":{\"1\":[\"+86\",\"China\"],\"2\":[\"+852\",\"Hong Kong\"]}}";
        cn.garretix.sightplus.general.utils.PreferenceUtils.putString(activity, "state_code", codes);
        // A new activity is built after the save, so the saved list is already in place at its
        // setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("register_or_login", 1)).setup().get();
        login.findViewById(R.id.login_choose_state).performClick();
        android.widget.ListView list = (android.widget.ListView) Shadows.shadowOf(login.getApplication())
                .getLatestPopupWindow().getContentView();
        // Position 1 is the "+852" entry, the only list item at that position.
        list.performItemClick(null, 1, 1);
        assertEquals("+852", ((android.widget.TextView) login.findViewById(R.id.login_choose_state)).getText().toString());
        EditText phone = (EditText) login.findViewById(R.id.username_input);
        // Fourteen digits are typed; the field keeps thirteen once "+852" is chosen.
        phone.setText("98765432101234");
        assertEquals(13, phone.getText().length());
    }

    @Test
    public void signUpSendsTheCodeAndOpensTheCodeScreen() {
        // Without the "register_or_login" extra the screen is on sign-up, so the button asks for a
        // register code instead of logging in.
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.username_input)).setText("13900000001");
        ((EditText) signUp.findViewById(R.id.password_input)).setText("new-pass");
        signUp.findViewById(R.id.login_button).performClick();
        StubServerRule.await(() -> Shadows.shadowOf(signUp).peekNextStartedActivityForResult() != null);
        Intent next = Shadows.shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals("13900000001", next.getStringExtra("phone"));
        // With no area picked, "86" is passed on.
        assertEquals("86", next.getStringExtra("area"));
        assertEquals(1, server.received("/mobile/send-register-sms-code").size());
    }

    @Test
    public void qqLoginOfABoundAccountLogsIn() {
        // "2:QQ-user" follows the stub's "type:openId" key and ties the QQ button's login to the
        // seeded account.
        server.store.bindings.put("2:QQ-user", "13900000000");
        Map<String, Object> user = server.store.users.get("13900000000");
        // Adds the bind flags and isExistPwd to the seeded record; isExistPwd is an integer, the
        // flags are strings.
        user.putAll(Map.of("is_wx_bind", "0", "is_qq_bind", "1", "is_sina_bind", "0", "isExistPwd", 1));
        activity.findViewById(R.id.ib_login_qq).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("tok-42", SightPlusApplication.getApplication().user().getToken());
    }

    @Test
    public void thePasswordEyeShowsOnlyWithTextAndTogglesTheMasking() {
        EditText password = (EditText) activity.findViewById(R.id.password_input);
        android.view.View eye = activity.findViewById(R.id.password_show);
        // The eye starts INVISIBLE while the field is empty.
        assertEquals(android.view.View.INVISIBLE, eye.getVisibility());
        password.setText("secret");
        assertEquals(android.view.View.VISIBLE, eye.getVisibility());
        eye.performClick();
        // 0x91 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the text shows;
        // 0x81 below is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD, masked again.
        assertEquals(0x91, password.getInputType());
        eye.performClick();
        assertEquals(0x81, password.getInputType());
    }
}
