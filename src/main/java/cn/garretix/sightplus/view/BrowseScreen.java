/*
 * Presents a three-tab panel of campaign list, help and about, switching tabs in place by toggling
 * visibility instead of swapping views. Inflation wires the list, its adapter and all four
 * buttons, then opens the first tab. Campaign data arrives through setData and goes straight to
 * the adapter; tapping a row asks the adapter to expand it, and the back button posts a
 * CloseScreenEvent on uiBus for another component to act on.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.garretix.sightplus.R;
import unnamed.EventBusHolder;
import cn.garretix.sightplus.event.ui.CloseScreenEvent;
import cn.garretix.sightplus.model.Campaign;

import java.util.List;

public class BrowseScreen extends Screen implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button mBack;
    private Button mBrowse;
    private Button mHelp;
    private Button mAbout;
    private ListView mList;

    private Button[] mTabs;
    private View[] mTabViews;

    private CampaignListAdapter mAdapter;

    public BrowseScreen(Context context) {
        super(context);
    }

    public BrowseScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the XML children exist, so findViewById works here; the adapter is built first
        // because setData and setAdapter both need it.
        super.onFinishInflate();

        mAdapter = new CampaignListAdapter(getContext());
        mList = (ListView) findViewById(R.id.list);
        View header = new View(getContext());
        // Converts 30 dp to pixels for the current density, truncated by the cast: density 1.5
        // gives 45 px, density 2.0 gives 60 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // Added before setAdapter, which older Android releases require for header views; it also
        // shifts every click position by one.
        mList.addHeaderView(header);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);

        mBack = (Button) findViewById(R.id.action_back);
        mBack.setOnClickListener(this);
        mBrowse = (Button) findViewById(R.id.action_browse);
        mBrowse.setOnClickListener(this);
        mHelp = (Button) findViewById(R.id.action_help);
        mHelp.setOnClickListener(this);
        mAbout = (Button) findViewById(R.id.action_about);
        mAbout.setOnClickListener(this);

        // Both arrays share indices: 0 is browse with the list, 1 help, 2 about; setTab and the
        // indices in onClick depend on this order.
        mTabs = new Button[] {mBrowse, mHelp, mAbout};
        mTabViews = new View[] {findViewById(R.id.list), findViewById(R.id.help_screen), findViewById(R.id.about_screen)};

        setTab(0);
    }

    /**
     * Only valid after inflation, since mAdapter is created in onFinishInflate.
     */
    public void setData(List<Campaign> data) {
        mAdapter.setData(data);
    }

    /**
     * Clears every tab, then re-selects only the matching index: setTab(1) hides the list and
     * about views and shows help. A value outside 0 to 2 leaves every view hidden, and INVISIBLE
     * keeps each view's layout space.
     */
    public void setTab(int tab) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(false);
            mTabViews[i].setVisibility(INVISIBLE);
            if (tab == i) {
                mTabs[i].setSelected(true);
                mTabViews[i].setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                EventBusHolder.uiBus.post(new CloseScreenEvent());
                break;
            case R.id.action_browse:
                setTab(0);
                break;
            case R.id.action_help:
                setTab(1);
                break;
            case R.id.action_about:
                setTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the spacer header, so the header itself arrives as 0 and the first
        // campaign row as 1.
        mAdapter.expand(position);
    }
}
