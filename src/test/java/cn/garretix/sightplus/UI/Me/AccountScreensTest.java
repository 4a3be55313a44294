/*
 * Runs the account screens against a stub server: logout in settings, completing the profile,
 * editing the nickname in place, two sign-up flows, the registration verify step and binding a
 * mobile number. The stub records every request and keeps users, tokens and SMS codes in
 * server.store. A test logs in by adding a stub user and writing that user's id and token into the
 * local profile. It then taps through the screen and polls with StubServerRule.await for the
 * asynchronous reply. Finally it checks both the stub's user map and the local user. The map that
 * logIn returns reflects the changes the server applies, which is why assertions read it after the
 * requests.
 */
package cn.garretix.sightplus.UI.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.register.NewRegisterActivity;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * JUnit creates a new test object for each test, so every test gets its own rule instance and
     * store.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Adds user 13300000000 to the stub and copies its id and token into the local profile with
     * nickname Old and an empty avatar, so the screens start logged in.
     */
    private Map<String, Object> logIn() throws Exception {
        Map<String, Object> me = server.store.addUser("13300000000", "member", "secret1");
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(), new JSONObject().put("id", me.get("id"))
                .put("token", me.get("token")).put("nickname", "Old").put("username", "member").put("avatar", ""));
        return me;
    }

    /**
     * Sets the text of an EditText found by id on the given screen, without any key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheMeTab() throws Exception {
        Map<String, Object> me = logIn();
        String token = (String) me.get("token");
        // setupActivity runs create, start and resume, so the logout button is laid out and wired
        // before the click.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settings_logout).performClick();
        // Logout finishes asynchronously, and the screen finishing marks that its reply was
        // handled.
        StubServerRule.await(settings::isFinishing);
        assertEquals("", SightPlusApplication.getApplication().user().getToken());
        assertEquals("logout", Shadows.shadowOf(settings).getResultIntent().getStringExtra("reason"));
        // On logout the stub replaces the token stored in the user's record, so the old token no
        // longer matches it.
        assertTrue("the old token is refused", !token.equals(me.get("token")));
        // The stub records whether each request arrived over TLS, and the first logout request
        // must have.
        assertTrue("sent over TLS", server.received("/mobile/loginout").get(0).secure);
    }

    @Test
    public void completingTheProfileSendsTheCameraAvatarWithTheNickname() throws Exception {
        Map<String, Object> me = logIn();
        PerfectInfoActivity activity = Robolectric.setupActivity(PerfectInfoActivity.class);
        activity.findViewById(R.id.civ_perfect_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 in the avatar dialog starts the camera for a result; the result returns a 4x4
        // bitmap under the data extra, where a capture intent without an output file puts its
        // thumbnail.
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadow.receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        type(activity, R.id.et_nick_name, "Neo");
        // Choosing woman_group is what makes the stub record gender 2.
        activity.findViewById(R.id.woman_group).performClick();
        activity.findViewById(R.id.btn_complete).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals("Neo", me.get("nickname"));
        assertEquals("2", me.get("gender"));
        // The avatar is uploaded with the profile, and the stub stores it as a URL under its
        // avatar files path.
        assertTrue(String.valueOf(me.get("avatar")).startsWith("http://files.app-host.example/avatar/"));
        assertEquals("Neo", SightPlusApplication.getApplication().user().getNickname());
    }

    @Test
    public void completingTheProfileAfterACancelledGalleryPickEndsTheScreen() throws Exception {
        Map<String, Object> me = logIn();
        PerfectInfoActivity activity = Robolectric.setupActivity(PerfectInfoActivity.class);
        activity.findViewById(R.id.civ_perfect_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Position 0 opens the gallery, and a cancelled result with null data still lets
        // completing the profile send the nickname and finish.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        type(activity, R.id.et_nick_name, "Neo");
        activity.findViewById(R.id.btn_complete).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals("Neo", me.get("nickname"));
    }

    @Test
    public void aTakenNicknameIsRefusedWithItsMessage() throws Exception {
        logIn();
        // Another stub user already holds the nickname Neo, so the check is refused:
        // update-profile is never sent, a toast appears and the screen stays open.
        server.store.addUser("13300000001", "Neo", "secret1");
        PerfectInfoActivity activity = Robolectric.setupActivity(PerfectInfoActivity.class);
        type(activity, R.id.et_nick_name, "Neo");
        activity.findViewById(R.id.btn_complete).performClick();
        StubServerRule.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, server.received("/mobile/update-profile").size());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theNicknameIsEditedInPlace() throws Exception {
        Map<String, Object> me = logIn();
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("member", ((TextView) activity.findViewById(R.id.tv_profile_username)).getText().toString());
        // Tapping the row reveals the nickname field; the DONE editor action then sends the
        // change.
        activity.findViewById(R.id.rl_profile_nick_name).performClick();
        EditText input = (EditText) activity.findViewById(R.id.et_profile_nick_name);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Trinity");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The local nickname changes only after the server replies, so the test polls it before
        // checking the stub and the label.
        StubServerRule.await(() -> "Trinity".equals(SightPlusApplication.getApplication().user().getNickname()));
        assertEquals("Trinity", me.get("nickname"));
        assertEquals("Trinity", ((TextView) activity.findViewById(R.id.tv_profile_nick_name)).getText().toString());
    }

    @Test
    public void olderSignUpChecksTheUsernameThenAsksForThePhone() {
        server.store.addUser("13300000002", "takenname", "secret1");
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.username_input, "short");
        type(activity, R.id.password_input, "secret1");
        // The username short causes no username-exists request, so this first attempt is refused
        // before anything reaches the server.
        activity.findViewById(R.id.btn_register_next).performClick();
        assertEquals(0, server.received("/mobile-v3/username-exists").size());

        type(activity, R.id.username_input, "takenname");
        activity.findViewById(R.id.btn_register_next).performClick();
        // takenname exists in the store, so this single check fails and no next screen starts; the
        // next attempt with freshname passes and opens the phone step.
        StubServerRule.await(() -> server.received("/mobile-v3/username-exists").size() == 1);
        type(activity, R.id.username_input, "freshname");
        activity.findViewById(R.id.btn_register_next).performClick();
        StubServerRule.await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("freshname", next.getStringExtra("username"));
    }

    @Test
    public void verifyStepRegistersAndATakenUsernameSendsTheUserBack() {
        // The same intent is reused: the first run uses the taken name, and its username extra is
        // replaced before the second run.
        Intent intent = new Intent().putExtra("username", "takenname").putExtra("password", "secret1");
        server.store.addUser("13300000003", "takenname", "secret1");
        RegisterVerifyActivity activity = Robolectric.buildActivity(RegisterVerifyActivity.class, intent).setup().get();
        type(activity, R.id.verify_mobile_input, "13300000004");
        activity.findViewById(R.id.verify_send_code).performClick();
        // Sending the code puts it into the stub's SMS map under the number, where the test reads
        // it back.
        StubServerRule.await(() -> server.store.smsCodes.containsKey("13300000004"));
        type(activity, R.id.verify_code_input, server.store.smsCodes.get("13300000004"));
        activity.findViewById(R.id.register_user_terms_checkbox).performClick();
        activity.findViewById(R.id.nav_action).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals("the taken username (101006) ends the step without an account", 1, server.store.users.size());

        intent.putExtra("username", "newmember");
        RegisterVerifyActivity again = Robolectric.buildActivity(RegisterVerifyActivity.class, intent).setup().get();
        // The second run skips the send step by putting a known code into the stub store directly.
        server.store.smsCodes.put("13300000004", "1234");
        type(again, R.id.verify_mobile_input, "13300000004");
        type(again, R.id.verify_code_input, "1234");
        again.findViewById(R.id.register_user_terms_checkbox).performClick();
        again.findViewById(R.id.nav_action).performClick();
        StubServerRule.await(again::isFinishing);
        // Result code 1 equals Activity.RESULT_FIRST_USER, and the local user now carries the new
        // username.
        assertEquals(1, Shadows.shadowOf(again).getResultCode());
        assertEquals("newmember", SightPlusApplication.getApplication().user().getUsername());
    }

    @Test
    public void aMobileIsBoundWithItsCode() throws Exception {
        Map<String, Object> me = logIn();
        ProfileMobileVerifyActivity activity = Robolectric.setupActivity(ProfileMobileVerifyActivity.class);
        type(activity, R.id.verify_mobile_input, "13300000009");
        activity.findViewById(R.id.verify_send_code).performClick();
        StubServerRule.await(() -> server.store.smsCodes.containsKey("13300000009"));
        // Waiting for the send button to disable ensures the countdown reply is handled before
        // Done is tapped.
        StubServerRule.await(() -> !activity.findViewById(R.id.verify_send_code).isEnabled());
        type(activity, R.id.verify_code_input, server.store.smsCodes.get("13300000009"));
        // The Done button comes from the shared title bar in another module, hence that module's R
        // class.
        activity.findViewById(com.calletix.kendal.commonframe.R.id.rightBtn).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals("13300000009", me.get("mobile"));
    }

    @Test
    public void aRefusedBindLeavesTheScreenOpenForAnotherNumber() throws Exception {
        logIn();
        server.store.addUser("13300000008", "other", "secret1");
        ProfileMobileVerifyActivity activity = Robolectric.setupActivity(ProfileMobileVerifyActivity.class);
        type(activity, R.id.verify_mobile_input, "13300000008");
        activity.findViewById(R.id.verify_send_code).performClick();
        // the code's reply (countdown) first, as a user sees it: a reply after Done would read as the bind's
        StubServerRule.await(() -> !activity.findViewById(R.id.verify_send_code).isEnabled());
        type(activity, R.id.verify_code_input, server.store.smsCodes.get("13300000008"));
        activity.findViewById(com.calletix.kendal.commonframe.R.id.rightBtn).performClick();
        // 13300000008 belongs to another stub user, so the bind is refused and a toast shows that
        // the reply arrived.
        StubServerRule.await(() -> ShadowToast.getLatestToast() != null);
        type(activity, R.id.verify_mobile_input, "13300000009");
        activity.findViewById(R.id.verify_send_code).performClick();
        // Waits for either outcome, so a screen that finished is caught by the next assertion
        // instead of by a timeout; the local mobile stays empty.
        StubServerRule.await(() -> activity.isFinishing() || !activity.findViewById(R.id.verify_send_code).isEnabled());
        assertTrue(!activity.isFinishing());
        assertEquals("", SightPlusApplication.getApplication().user().get("mobile"));
    }

    @Test
    public void newSignUpChecksTheUsernameThenAsksForThePhone() {
        NewRegisterActivity activity = Robolectric.setupActivity(NewRegisterActivity.class);
        type(activity, R.id.username_input, "freshname");
        type(activity, R.id.password_input, "secret1");
        activity.findViewById(R.id.btn_register_next).performClick();
        // Entering a username and password and tapping next starts the next screen for a result
        // with the username as an extra.
        StubServerRule.await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("freshname", Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("username"));
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheAvatarAsJpeg() throws Exception {
        Map<String, Object> me = logIn();
        // A controller is kept so that the activity can be recreated while the crop screen is
        // open.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        controller.get().findViewById(R.id.rl_profile_avatar).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The gallery pick returns a content URI, and the screen then starts a crop intent whose
        // output extra names the file to write.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        android.net.Uri output = crop.getParcelableExtra("output");
        // Writes an 8x8 JPEG to the crop output path, as the crop screen would.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the screen is recreated (e.g. rotated) while the crop screen is open
        controller.recreate();
        // The result reaches the recreated instance with request code 1 and null data, and the
        // upload still happens, so the output location survives recreation.
        Shadows.shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        StubServerRule.await(() -> String.valueOf(me.get("avatar")).startsWith("http://files.app-host.example/avatar/"));
        // The first update-profile request carries the avatar as a base64 JPEG data URL.
        assertTrue(server.received("/mobile/update-profile").get(0).p("avatar").startsWith("data:image/jpeg;base64,"));
        // The local user's avatar is updated to the URL the stub stored, after the asynchronous
        // reply.
        StubServerRule.await(() -> me.get("avatar").equals(SightPlusApplication.getApplication().user().getAvatar()));
    }
}
