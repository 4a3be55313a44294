package cn.garretix.sightplus.domain.play;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundShowDetailFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheShowThenLikesAndCommentsOnIt() {
        Map<String, Object> author = server.store.addUser("13800002", "idol", "secret1");
        Map<String, Object> me = server.store.addUser("13800001", "me", "secret1");
        Map<String, Object> show = server.store.addShow(author, "Dino dance", null);
        SightPlusApplication.getApplication().user().put("token", (String) me.get("token"));
        SightPlusApplication.getApplication().user().put("userId", (String) me.get("id"));

        FoundActivity activity = Robolectric.buildActivity(FoundActivity.class).setup().get();
        FoundShowDetailFragment fragment = new FoundShowDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", (String) show.get("id"));
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(R.id.fragContainer, fragment, "show").commitNow();
        View root = fragment.getView();
        StubServerRule.await(() -> "Dino dance".equals(((TextView) root.findViewById(R.id.tv_title_show)).getText().toString()));

        root.findViewById(R.id.detail_show_good_ll).performClick();
        StubServerRule.await(() -> "1".equals(((TextView) root.findViewById(R.id.tv_num_show_good)).getText().toString()));
        assertEquals("1", show.get("likeCount"));

        root.findViewById(R.id.ll_detail_show_cmts).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.detail_cmts)).setText("so cool");
        input.findViewById(R.id.detail_cmts_send).performClick();
        StubServerRule.await(() -> server.store.comments.size() == 1
                && "1".equals(((TextView) root.findViewById(R.id.detail_show_cmts_number)).getText().toString()));
        assertEquals("so cool", server.store.comments.get(0).get("content"));
    }
}
