/*
 * Inflates the browse screen in a bare activity, feeds it one campaign and clicks through it. The
 * row's button must post an OpenInBrowserEvent with the campaign's site URL, and a tap on the row
 * must swap its title for its detail. The help action must show the help screen over the list, and
 * back must post a CloseScreenEvent. The test object subscribes to both EventBusHolder buses and
 * records what arrives in order.
 */
package cn.garretix.sightplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.event.ui.CloseScreenEvent;
import cn.garretix.sightplus.event.ui.OpenInBrowserEvent;
import cn.garretix.sightplus.model.Campaign;
import unnamed.EventBusHolder;

@RunWith(RobolectricTestRunner.class)
public class BrowseScreenTest {
    /**
     * Filled from both buses in arrival order. The asserts read index 0 and then 1, so the order
     * of the clicks matters.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Both handlers only record the event, so the test can check which event was posted and in
     * what order.
     */
    public void onEvent(OpenInBrowserEvent event) {
        events.add(event);
    }

    public void onEvent(CloseScreenEvent event) {
        events.add(event);
    }

    /**
     * The buses are static, so without unregistering, this test object would stay subscribed into
     * later tests.
     */
    @After
    public void tearDown() {
        EventBusHolder.bus.unregister(this);
        EventBusHolder.uiBus.unregister(this);
    }

    @Test
    public void aCampaignRowOpensItsSiteAndExpandsOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null parent, inflate returns the layout's root itself, which is why the cast to
        // BrowseScreen holds.
        BrowseScreen screen = (BrowseScreen) LayoutInflater.from(activity).inflate(R.layout.browse_screen, null);
        activity.setContentView(screen);
        Campaign campaign = new Campaign();
        campaign.title = "Spring show";
        campaign.description = "Flowers in AR";
        campaign.openType = 3;
        campaign.siteUrl = "http://www.arguide.example/spring";
        screen.setData(List.of(campaign));
        ListView list = screen.findViewById(R.id.list);
        // Runs pending main-looper work so the list has built its rows before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered only now, so nothing from setup is in events and index 0 below belongs to the
        // button click.
        EventBusHolder.bus.register(this);
        EventBusHolder.uiBus.register(this);

        // The campaign's row is child 1. The item click below also uses position and id 1.
        CampaignListItem row = (CampaignListItem) list.getChildAt(1);
        row.findViewById(R.id.campaignButton).performClick();
        assertEquals("http://www.arguide.example/spring", ((OpenInBrowserEvent) events.get(0)).url);

        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is read again after idling instead of reusing the old reference, since the tap
        // may have rebound or replaced the view.
        row = (CampaignListItem) list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.campaignDetail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.campaignTitle).getVisibility());

        screen.findViewById(R.id.action_help).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.help_screen).getVisibility());
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
        screen.findViewById(R.id.action_back).performClick();
        // Index 1 means the row tap and the help click recorded neither event type; only the
        // button and back did.
        assertTrue(events.get(1) instanceof CloseScreenEvent);
    }
}
