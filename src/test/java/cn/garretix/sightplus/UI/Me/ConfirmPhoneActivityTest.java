/*
 * Drives ConfirmPhoneActivity through four uses against the stub server from StubServerRule: SMS
 * login, sign-up, a forgotten password, and binding a WeChat login. The tests then check both
 * sides, the requests and records the stub kept and the user saved in the application. The "type"
 * extra picks the use. The helpers type into the screen's fields and click, and the tests wait on
 * stub state because the requests finish off the test thread. sendCode must run before submit in
 * the uses that ask for a code, since submit is given the code the stub stored for that number.
 */
package cn.garretix.sightplus.UI.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPhoneActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Builds the activity through setup(), so it is created, started and resumed with the given
     * extras before any field is touched.
     */
    private ConfirmPhoneActivity open(Intent intent) {
        return Robolectric.buildActivity(ConfirmPhoneActivity.class, intent).setup().get();
    }

    /**
     * Returns only once the stub has received exactly one request on path and stored a code for
     * mobile, so the caller can read server.store.smsCodes straight after.
     */
    private void sendCode(ConfirmPhoneActivity activity, String mobile, String path) {
        ((EditText) activity.findViewById(R.id.verify_mobile_input)).setText(mobile);
        activity.findViewById(R.id.verify_send_code).performClick();
        StubServerRule.await(() -> server.received(path).size() == 1 && server.store.smsCodes.containsKey(mobile));
    }

    /**
     * Clicks the title bar's right button, the screen's confirm, without waiting; callers await
     * whatever outcome they check.
     */
    private void submit(ConfirmPhoneActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.verify_code_input)).setText(code);
        activity.findViewById(com.calletix.kendal.commonframe.R.id.rightBtn).performClick();
    }

    @Test
    public void smsLoginRefusesAWrongCodeThenLogsIn() {
        Intent intent = new Intent().putExtra("type", "4");
        ConfirmPhoneActivity activity = open(intent);
        sendCode(activity, "13800000001", "/mobile/send-login-sms-code");
        String code = server.store.smsCodes.get("13800000001");

        // Picks a code sure to differ from the sent one: if the stub sent "0000", "1111" is
        // submitted, otherwise "0000".
        submit(activity, code.equals("0000") ? "1111" : "0000");
        StubServerRule.await(() -> server.received("/mobile/sms-login").size() == 1 && ShadowToast.getLatestToast() != null);
        // The refused attempt must leave the application's token empty, so no login was stored.
        assertEquals("", SightPlusApplication.getApplication().user().getToken());

        // The same screen is reused, so this accepted attempt is the second sms-login request the
        // stub records.
        submit(activity, code);
        StubServerRule.await(activity::isFinishing);
        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        Map<String, Object> user = server.store.users.get("13800000001");
        assertEquals(user.get("token"), SightPlusApplication.getApplication().user().getToken());
        assertEquals("1", SightPlusApplication.getApplication().user().getPwdStatus());
        // Index 0 is the refused request; index 1 is the accepted one.
        assertTrue("the login goes over TLS", server.received("/mobile/sms-login").get(1).secure);
    }

    @Test
    public void signUpWithTheSentCodeCreatesTheAccountAndOpensProfileCompletion() {
        // The code is put into the store by hand, because the sign-up screen is opened as if the
        // code had already been sent.
        server.store.smsCodes.put("13800000002", "4321");
        ConfirmPhoneActivity activity = open(ConfirmPhoneActivity.signUpIntent(Robolectric.setupActivity(Activity.class),
                "13800000002", "secret1", "86", -1));
        assertTrue("the code was sent before: the countdown runs", !activity.findViewById(R.id.verify_send_code).isEnabled());

        submit(activity, "4321");
        StubServerRule.await(activity::isFinishing);
        // The password passed to signUpIntent reaches the new account in the stub.
        assertEquals("secret1", server.store.users.get("13800000002").get("password"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
        // The started profile-completion screen carries the login data under "login_info".
        assertNotNull(next.getParcelableExtra("login_info"));
    }

    @Test
    public void forgottenPasswordNeedsSixCharactersAndSetsTheNewOne() {
        // Map.of is immutable, so a LinkedHashMap copy holds the seeded account.
        server.store.users.put("13800000003", new java.util.LinkedHashMap<>(Map.of("id", "7", "mobile", "13800000003", "password", "old-pass", "token", "t7")));
        ConfirmPhoneActivity activity = open(new Intent().putExtra("type", "TYPE_FROM_FORGET_PASS"));
        sendCode(activity, "13800000003", "/mobile/send-find-password-sms-code");
        ((EditText) activity.findViewById(R.id.confirm_password)).setText("short");
        // "short" has five characters, one under the six required. The count is checked with no
        // wait, so the screen must refuse it before sending anything.
        submit(activity, server.store.smsCodes.get("13800000003"));
        assertEquals(0, server.received("/mobile/reset-password").size());

        ((EditText) activity.findViewById(R.id.confirm_password)).setText("new-pass");
        // The code field still holds the sent code, so only the password changes before confirm is
        // clicked again.
        activity.findViewById(com.calletix.kendal.commonframe.R.id.rightBtn).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals("new-pass", server.store.users.get("13800000003").get("password"));
    }

    @Test
    public void aWeChatLoginIsBoundToThePhone() {
        // Type "1" with an openId and a token makes the screen bind that WeChat login to the phone
        // it verifies.
        ConfirmPhoneActivity activity = open(new Intent().putExtra("openId", "wx-1").putExtra("token", "wx-token").putExtra("type", "1"));
        sendCode(activity, "13800000004", "/mobile/send-bind-sms-code");
        submit(activity, server.store.smsCodes.get("13800000004"));
        StubServerRule.await(activity::isFinishing);
        // The stub keeps bindings under "type:openId", here "1:wx-1".
        assertEquals("13800000004", server.store.bindings.get("1:wx-1"));
        assertEquals("1", server.store.users.get("13800000004").get("is_wx_bind"));
        assertEquals(server.store.users.get("13800000004").get("token"), SightPlusApplication.getApplication().user().getToken());
    }
}
