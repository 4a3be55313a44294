/*
 * Exercises the share screen against a stub server that a JUnit rule holds. Each test writes a
 * small file under the pictures folder and starts the screen with an intent whose sharetype extra
 * picks the flow. It then polls either the screen's finishing state or the share log before
 * reading what the stub recorded. Published records collect in server.store.activities, and every
 * test here publishes once, so it reads index 0. Uploaded bytes collect in server.store.uploads,
 * keyed by the last path segment of the returned URL. Sharing to a platform is checked only
 * through the text logged under the sharing tag.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import cn.garretix.sightplus.ResponseModel.ShowDetailEntity;
import cn.garretix.sightplus.model.MimeInfo;
import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import unnamed.DBManager;
import unnamed.MimeInfoManager;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own rule
     * instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Writes the four bytes 1, 2, 3, 4 to Pictures/SightPlus/name on the shadow external storage
     * and returns the path, creating the folder first because the write fails without it; the
     * upload checks compare against exactly these four bytes.
     */
    private String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/SightPlus/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file.getPath();
    }

    @Test
    public void guestUploadsAPhotoAndGetsItsLinkBack() throws Exception {
        String path = photo("dino.jpg");
        MimeInfo info = new MimeInfo();
        info.setName(path);
        info.setDesc("Dino park");
        info.setIeId("ie7");
        // The info is saved under the photo's path before the screen starts, which is how the
        // published record gets the name Dino park and ie id ie7 without any typing.
        MimeInfoManager.getInstance(RuntimeEnvironment.getApplication()).saveMimeInfo(info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedActivity.class)
                .putExtra("sharetype", "4").putExtra("path", path);
        Activity activity = Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        // With sharetype 4 the screen uploads, publishes and finishes with no tap, and that work
        // runs asynchronously, so the test only polls for isFinishing.
        StubServerRule.await(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Map<String, Object> published = server.store.activities.get(0);
        // No token was stored for the user, so this is a guest publish and the owner field comes
        // back empty.
        assertEquals("", published.get("owner"));
        assertEquals("Dino park", published.get("arName"));
        assertEquals("ie7", published.get("ieId"));
        String photoUrl = (String) published.get("photo");
        // The upload key is the text after the last slash of the photo URL, so a URL ending in
        // /abc.jpg is looked up as abc.jpg.
        assertArrayEquals(new byte[]{1, 2, 3, 4},
                server.store.uploads.get(photoUrl.substring(photoUrl.lastIndexOf('/') + 1)));
        assertEquals(published.get("link"), shadow.getResultIntent().getStringExtra("link"));
        assertEquals("Dino park", shadow.getResultIntent().getStringExtra("arname"));
        // a guest's activity is kept on the device
        assertEquals(published.get("id"), DBManager.getInstance(activity).getActInfos().get(0).getId());
    }

    /**
     * Returns the newest message under the sharing log tag, or an empty string when nothing is
     * logged yet, so the contains checks used in await return false instead of failing on an empty
     * list.
     */
    private static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void userPublishesAPrivatePhotoWithTextThenSharesItToMoments() throws Exception {
        ((SightPlusApplication) RuntimeEnvironment.getApplication()).user().put("token", "tok-1");
        // With the token set just above, owner comes back as tok-1; sharetype 1 with a path waits
        // for the text, privacy and platform taps before anything is sent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedActivity.class)
                .putExtra("sharetype", "1").putExtra("path", photo("park.jpg"));
        Activity activity = Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.shared_editText)).setText("Sunny day");
        // Tapping btn_privated is what makes the published record carry isPrivate 1.
        activity.findViewById(R.id.btn_privated).performClick();
        activity.findViewById(R.id.share_pengyou).performClick();
        activity.findViewById(R.id.share_send).performClick();
        // This flow shares instead of finishing, so the test polls the share log for the
        // onekeyshare entry.
        StubServerRule.await(() -> lastShare().contains("onekeyshare"));

        Map<String, Object> published = server.store.activities.get(0);
        assertEquals("tok-1", published.get("owner"));
        assertEquals("Sunny day", published.get("desc"));
        assertEquals("1", published.get("isPrivate"));
        // The stored link keeps a {lang} placeholder, which the shared URL fills with en; the
        // trailing space in the later check stops a longer URL with the same prefix from matching.
        String link = ((String) published.get("link")).replace("{lang}", "en");
        assertTrue(lastShare(), lastShare().contains("platform=WechatMoments title=Sunny day"));
        assertTrue(lastShare(), lastShare().contains("url=" + link + " "));
    }

    @Test
    public void showIsReSharedAtOnceToTheTappedPlatform() {
        // Builds a show entry from JSON that holds only id, photo and shareUrl; the shared URL is
        // shareUrl with {lang} replaced by en.
        ShowDetailEntity.ResultEntity show = new Gson().fromJson(
                "{\"id\":\"55\",\"photo\":\"http://img.example/55.jpg\",\"shareUrl\":\"http://s.example/{lang}/show/55\"}",
                ShowDetailEntity.ResultEntity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedActivity.class)
                .putExtra("sharetype", "5").putExtra("showData", (android.os.Parcelable) show);
        Activity activity = Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
        // With sharetype 5 a single platform tap shares at once, with no send button and no
        // publish, and the entry's photo URL goes out as imageUrl.
        activity.findViewById(R.id.share_weibo).performClick();

        assertTrue(lastShare(), lastShare().contains("platform=SinaWeibo"));
        assertTrue(lastShare(), lastShare().contains("url=http://s.example/en/show/55 "));
        assertTrue(lastShare(), lastShare().contains("imageUrl=http://img.example/55.jpg"));
    }

    @Test
    public void aClipIsUploadedWithItsCoverAndPublishedWithBoth() throws Exception {
        // The clip is written by the photo helper, so its upload must equal the bytes 1, 2, 3, 4,
        // while the cover holds 9, 9 and the two stay distinguishable.
        String clip = photo("run.mp4");
        // The cover is found under icon/ with the clip's base name and a jpg extension, so run.mp4
        // pairs with icon/run.jpg.
        File cover = new File(Environment.getExternalStorageDirectory(), "Pictures/SightPlus/icon/run.jpg");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{9, 9});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedActivity.class)
                .putExtra("sharetype", "4").putExtra("path", clip);
        Activity activity = Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
        StubServerRule.await(() -> activity.isFinishing());

        Map<String, Object> published = server.store.activities.get(0);
        String video = (String) published.get("video");
        String image = (String) published.get("photo");
        assertTrue(video, video.endsWith(".mp4"));
        // Both the video and the cover photo are looked up by the last segment of their published
        // URLs, which proves that each file was uploaded and published under its own field.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.store.uploads.get(video.substring(video.lastIndexOf('/') + 1)));
        assertArrayEquals(new byte[]{9, 9}, server.store.uploads.get(image.substring(image.lastIndexOf('/') + 1)));
    }
}
