/*
 * Robolectric tests of ActiveActivity backed by a stub server rule. A guest sees items saved in
 * the local database and can share and play one. A WeChat share of a photo loaded over the network
 * must leave the cached bitmap unrecycled. A signed-in user sees activities served from the stub
 * store. The helpers force a measure and layout so child rows exist, and they count only the items
 * inside the header adapter, so child 0 is the header and child 1 the first item.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.wxapi.WXEntryActivity;
import server.Store;
import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {
    /**
     * JUnit makes a new rule instance for each test, so each test starts with its own store of
     * users and activities.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private static ListView list(ActiveActivity activity) {
        ListView list = activity.findViewById(R.id.act_list_view);
        // A ListView outside a window creates no child rows until it is measured and laid out;
        // 1000 by 4000 pixels holds the header and the few rows these tests add. Each call lays
        // the list out again, so it reflects the current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static int rows(ActiveActivity activity) {
        // The list wraps its adapter in a HeaderViewListAdapter because it has a header, so
        // counting the wrapped adapter counts items only.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void guestSeesTheItemsKeptOnTheDeviceAndSharesOne() {
        ActInfo kept = new ActInfo();
        kept.setId("31");
        kept.setArName("Dino park");
        kept.setPhoto("/sdcard/Pictures/SightPlus/dino.jpg");
        kept.setLink("http://s.example/{lang}/activity/31");
        kept.setVideo("/sdcard/Pictures/SightPlus/dino.mp4");
        // The item is saved before the activity starts, so the activity's first load reads it from
        // the database.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).saveActInfo(kept);

        ActiveActivity activity = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        assertEquals(1, rows(activity));
        // Index 1 skips the header view at index 0.
        View row = list(activity).getChildAt(1);
        assertEquals("Dino park", ((TextView) row.findViewById(R.id.tv_act_name)).getText().toString());

        row.findViewById(R.id.iv_act_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // The share screen is expected to receive sharetype "2" and the same item, matched by its
        // id.
        assertEquals("2", share.getStringExtra("sharetype"));
        assertEquals("31", ((ActInfo) share.getParcelableExtra("actData")).getId());

        // opened without an item, the header's share buttons have nothing to share
        for (int id : new int[]{R.id.shareWeiboImage, R.id.shareWechatImage, R.id.shareQzoneImage}) {
            // No assertion follows; the test only needs these clicks to return without throwing.
            list(activity).getChildAt(0).findViewById(id).performClick();
        }

        // the item's video plays full screen; a tap pauses it, the next one plays it again
        row.performClick();
        VideoView video = activity.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        tap(video);
        assertFalse(video.isPlaying());
        tap(video);
        assertTrue(video.isPlaying());
    }

    private static void tap(View view) {
        // A DOWN followed by an UP 10 ms later at (1, 1) makes one tap. Both go through
        // dispatchTouchEvent, so the view's touch listener sees them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aWechatShareOfADownloadedPhotoLeavesTheCachedPhotoUsable() {
        ActInfo kept = new ActInfo();
        kept.setId("31");
        kept.setArName("Dino park");
        kept.setPhoto("/sdcard/Pictures/SightPlus/dino.jpg");
        DBManager.getInstance(RuntimeEnvironment.getApplication()).saveActInfo(kept);
        ActInfo shown = new ActInfo();
        shown.setId("41");
        shown.setArName("Robot");
        // This photo is an http address, so the share has to load it over the network instead of
        // reading a local file.
        shown.setPhoto("http://img.example/img/41.png");
        shown.setLink("http://s.example/{lang}/activity/41");

        // The item passed as actData is the one the header's share buttons act on.
        ActiveActivity activity = Robolectric.buildActivity(ActiveActivity.class,
                new Intent().putExtra("actData", (android.os.Parcelable) shown)).setup().get();
        list(activity).getChildAt(0).findViewById(R.id.shareWechatImage).performClick();
        // Polls until the WeChat log has a sendReq line, which shows the share request was built
        // once the photo arrived.
        StubServerRule.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the image loader hands replies out in batches
            return ShadowLog.getLogsForTag("WeChat").stream().anyMatch(l -> l.msg.startsWith("sendReq"));
        });
        VolleyManager volley = VolleyManager.getInstance(activity);
        // The bitmap cached under the hash of the photo's address is looked up again and must not
        // have been recycled by the share.
        assertFalse(volley.getBitmapFromHash(volley.getBitmapHash(shown.getPhoto())).isRecycled());
    }

    @Test
    public void userSeesTheirActivitiesFromTheServer() {
        // addUser returns the stored user map. Its token and id go into the app's user data so the
        // activity loads as that user.
        Map<String, Object> me = server.store.addUser("13800001", "me", "secret1");
        SightPlusApplication.getApplication().user().put("token", (String) me.get("token"));
        SightPlusApplication.getApplication().user().put("userId", (String) me.get("id"));
        // owner is set to this user's token, which ties the activity to the user in the store.
        server.store.activities.add(new LinkedHashMap<>(Store.map("id", "41", "owner", me.get("token"),
                "arName", "Robot", "photo", "http://img.example/41.jpg", "link", "http://s.example/{lang}/activity/41")));

        ActiveActivity activity = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        // Rows appear only after the asynchronous reply, so the test polls until exactly one item
        // row exists.
        StubServerRule.await(() -> rows(activity) == 1);
        assertEquals("Robot", ((TextView) list(activity).getChildAt(1).findViewById(R.id.tv_act_name)).getText().toString());
    }
}
