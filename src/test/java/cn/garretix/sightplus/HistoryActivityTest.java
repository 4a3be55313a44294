/*
 * Checks that the history list shows a viewed AR item and that tapping it relaunches MainActivity
 * to play that item's code.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.sightplus.ResponseModel.ArInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArInfoAdapter;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void openingAViewedArItemPlaysItsCode() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.HistoryList);
        ArInfoAdapter adapter = (ArInfoAdapter) list.getAdapter();
        // The entry is parsed from JSON with Gson and added straight to the list's adapter, so the
        // test does not depend on any stored history.
        adapter.add(new Gson().fromJson("{\"id\":\"7\",\"code\":\"123456\",\"title\":\"Dino park\"}", ArInfo.class));

        TextView title = adapter.getView(0, null, list).findViewById(R.id.history_title);
        assertEquals("Dino park", title.getText().toString());
        shadowOf(list).performItemClick(0);
        // The launch uses the same extras as a code launch: type "1" plus the code, which
        // MainActivity then plays.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("type"));
        assertEquals("123456", play.getStringExtra("code"));
    }
}
