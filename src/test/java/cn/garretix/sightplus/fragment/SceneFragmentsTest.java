/*
 * Tests the scene picker, SceneEntryFragment, over the newer ScanFragment, and the record bar,
 * SceneRecordFragment, of ShowFragment, all inside FoundActivity. The stub server supplies two AR
 * categories and one scene, "Lion". Setup signs in through ProfileUtil and adds the bottom
 * container the AR screens use. It then adds the scan page, opens the picker, and waits until the
 * lion item is present. Messages to Unity are read from log lines under the tag "UnityPlayer".
 * Download, capture start and capture stop replies are called directly on the fragments.
 */
package cn.garretix.sightplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Store.map;

import android.Manifest;
import android.content.Intent;
import android.app.FragmentManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.SettingsFeedbackActivity;
import cn.garretix.sightplus.domain.ar.ScanFragment;
import cn.garretix.sightplus.domain.ar.ShowFragment;
import cn.garretix.sightplus.general.utils.ARHistroryHelper;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.StubServerRule;

/**
 * The newer AR screens (no screen of this program opens them): the scene picker over the newer scan
 * page, with the catalogue from the server, and the record bar of the newer show page.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private FoundActivity home;
    private FragmentManager fm;
    /**
     * The lion scene's ieId, which is also the tag of its item in the picker.
     */
    private String lion;

    @Before
    public void scanPageWithThePicker() throws Exception {
        server.store.arCategories.add(map("id", "5", "name", "Animals", "show_more", "0"));
        server.store.arCategories.add(map("id", "6", "name", "Cars", "show_more", "1"));
        lion = (String) server.store.addAr("5", "Lion", "111111").get("ieId");
        Map<String, Object> me = server.store.addUser("13700000000", "picker", "secret1");
        // Signs in by writing the new user's id and token into the profile.
        ProfileUtil.updateFromJSON(SightPlusApplication.getApplication(),
                new JSONObject().put("id", me.get("id")).put("token", me.get("token")));

        home = Robolectric.buildActivity(FoundActivity.class,
                new Intent().putExtra("frag", "me")).setup().get();
        // the home has no bottom container of its own: the one the AR screens name is added here
        FrameLayout bottom = new FrameLayout(home);
        // Gives the added frame the id that the AR screens look up.
        bottom.setId(R.id.fragBottomContainer);
        ((ViewGroup) home.findViewById(R.id.fragContainer).getParent()).addView(bottom);
        fm = home.getFragmentManager();
        ScanFragment scan = ScanFragment.newInstance(null, null);
        // The "main_scan" tag is how the feedback test finds this page later.
        fm.beginTransaction().add(R.id.fragContainer, scan, "main_scan").commit();
        fm.executePendingTransactions();
        scan.showScanView();
        // The lion item exists only after the catalogue has loaded, so every test starts from a
        // filled picker.
        StubServerRule.await(() -> entry().getView().findViewWithTag(lion) != null);
    }

    private SceneEntryFragment entry() {
        return (SceneEntryFragment) fm.findFragmentByTag("TAG_ENTRY");
    }

    /**
     * Matches by suffix, so whatever comes before the message in the log line is ignored. Returns
     * false when nothing was logged under the tag.
     */
    private static boolean unityGot(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.endsWith(message)) return true;
        }
        return false;
    }

    @Test
    public void catalogueOpensOnItsSecondCategoryAndADownloadedSceneOpensInTheShowPage() {
        assertTrue(unityGot("StartScanning()"));
        LinearLayout tabs = (LinearLayout) entry().getView().findViewById(R.id.tabsContaier);
        // Four tabs: history, favorites, and one per category.
        assertEquals("history, favorites and the two categories", 4, tabs.getChildCount());
        assertEquals("Animals", ((TextView) tabs.findViewWithTag("5").findViewById(R.id.tvTitle)).getText());
        assertTrue(tabs.findViewWithTag("5").isSelected());

        View item = entry().getView().findViewWithTag(lion);
        // The first tap on a scene that is not yet downloaded asks Unity to download it.
        item.performClick();
        assertTrue(unityGot("DownloadContent(" + lion + ")"));
        // A second tap during the download must not open the show page.
        item.performClick();
        assertFalse("a download in progress ignores taps", fm.findFragmentByTag("main_show") != null);

        // Reports the lion download as successful. The completed map then records 2 for lion.
        entry().setDownloadResult(lion, "True");
        assertEquals(Integer.valueOf(2), ARHistroryHelper.readARCompletedMap(home).get(lion));
        // Once downloaded, the same tap shows the scene at once and opens "main_show".
        item.performClick();
        assertTrue(unityGot("ShowARImmediately(" + lion + ")"));
        assertTrue(fm.findFragmentByTag("main_show").isVisible());
        // The opened scene goes on top of the history stack.
        assertEquals(lion, ARHistroryHelper.readStack(home).peek().getIeId());
        assertEquals("1", SightPlusApplication.getApplication().curModelType);
    }

    @Test
    public void aClipStoppedByHandUnderThreeSecondsIsDeleted() throws Exception {
        View item = entry().getView().findViewWithTag(lion);
        item.performClick();
        entry().setDownloadResult(lion, "True");
        item.performClick();
        ShowFragment show = (ShowFragment) fm.findFragmentByTag("main_show");
        // showRecord puts up the record bar under "TAG_RECORD_SCAN" and hides the picker.
        show.showRecord();
        SceneRecordFragment record = (SceneRecordFragment) fm.findFragmentByTag("TAG_RECORD_SCAN");
        assertTrue(record.isVisible());
        assertFalse("the picker gives way to the record bar", entry().isVisible());

        // Grants storage and audio permission and mounts external storage before the first tap on
        // the record button.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View button = record.getView().findViewById(R.id.btnRecord);
        button.performClick();
        assertTrue(unityGot("StartCapture()"));
        // Unity's reply that capture has started is delivered by hand.
        record.onCaptureStart("clip");
        // A real file is created so that its deletion can be observed.
        File clip = File.createTempFile("clip", ".mp4");
        button.performClick();
        assertTrue(unityGot("StopCapture()"));
        // The stop comes straight after the start with no error, so the clip is under three
        // seconds and gets deleted.
        record.onCaptureStop(null, clip.getPath(), "clip");

        assertFalse(clip.exists());
        assertEquals(home.getString(R.string.video_longer),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
        // After the stop the button is no longer selected, so it is ready to record again.
        assertFalse(button.isSelected());

        // a recording whose capture fails to prepare leaves the button ready to start again
        button.performClick();
        assertTrue(button.isSelected());
        // A null path with error "PrepareFailed" must also unselect the button.
        record.onCaptureStop("PrepareFailed", null, "clip");
        assertFalse(button.isSelected());
    }

    @Test
    public void cameraFailurePanelSendsFeedback() {
        // Taps feedback on the scan page's camera failure panel, which starts the feedback screen.
        fm.findFragmentByTag("main_scan").getView().findViewById(R.id.btn_camear_feedback).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Builds the feedback activity from the exact intent the scan page started.
        SettingsFeedbackActivity feedback = Robolectric.buildActivity(SettingsFeedbackActivity.class, started).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("camera stays black");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The activity finishes once the send is done, after which the stored feedback is checked.
        StubServerRule.await(feedback::isFinishing);
        assertEquals("camera stays black", server.store.feedback.get(0).get("content"));
    }
}
