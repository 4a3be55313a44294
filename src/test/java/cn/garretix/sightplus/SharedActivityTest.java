package cn.garretix.sightplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cn.garretix.sightplus.model.MimeInfo;
import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import unnamed.DBManager;
import unnamed.MimeInfoManager;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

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
        MimeInfoManager.getInstance(RuntimeEnvironment.getApplication()).saveMimeInfo(info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedActivity.class)
                .putExtra("sharetype", "4").putExtra("path", path);
        Activity activity = Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        StubServerRule.await(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Map<String, Object> published = server.store.activities.get(0);
        assertEquals("", published.get("owner"));
        assertEquals("Dino park", published.get("arName"));
        assertEquals("ie7", published.get("ieId"));
        String photoUrl = (String) published.get("photo");
        assertArrayEquals(new byte[]{1, 2, 3, 4},
                server.store.uploads.get(photoUrl.substring(photoUrl.lastIndexOf('/') + 1)));
        assertEquals(published.get("link"), shadow.getResultIntent().getStringExtra("link"));
        assertEquals("Dino park", shadow.getResultIntent().getStringExtra("arname"));
        // a guest's activity is kept on the device
        assertEquals(published.get("id"), DBManager.getInstance(activity).getActInfos().get(0).getId());
    }
}
