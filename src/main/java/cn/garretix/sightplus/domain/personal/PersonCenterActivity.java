/*
 * Builds a two-tab fans and follows screen for either the logged-in user or another user, chosen
 * by intent extras. onCreate reads the extras and registers a broadcast receiver. initView builds
 * both list fragments with the same target id and sets the header name through reloadUserInfo,
 * which the receiver calls again on every broadcast. prepareShowDetail hides the header and pager,
 * and onBackPressed brings them back once the fragment back stack is empty.
 */
package cn.garretix.sightplus.domain.personal;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.personal.fans.FansFragment;
import cn.garretix.sightplus.domain.personal.follows.FollowsFragment;
import cn.garretix.sightplus.general.utils.FragmentAdapter;

import com.calletix.kendal.commonframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's fans and follows, one tab each under the user's header. centerType 1 is the logged-in
 * user's own center, 2 another user's (extras "userId", "nickName"). A follow change in a list
 * ("status_change" broadcast) refreshes the header.
 */
public class PersonCenterActivity extends BaseActivity {
    /**
     * Defaults to 1 when the extra is absent. Every check below tests only for 2, so any other
     * value acts like 1.
     */
    public int centerType = 1;
    private String targetUserId;
    private String targetNickName;
    private TextView nameView;
    private AppBarLayout appBarLayout;

    /**
     * Kept in a final field so the same instance is registered in onCreate and unregistered in
     * onDestroy. Unregistering an instance that was never registered throws
     * IllegalArgumentException.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadUserInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so centerType and the target fields are set
        // before any base-class setup runs.
        Intent intent = getIntent();
        centerType = intent.getIntExtra("centerType", 1);
        targetUserId = intent.getStringExtra("userId");
        targetNickName = intent.getStringExtra("nickName");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        // Every "status_change" broadcast calls reloadUserInfo for as long as the activity lives,
        // until onDestroy unregisters it.
        registerReceiver(statusReceiver, new IntentFilter("status_change"));
    }

    @Override
    protected void initView() {
        super.initView();
        appBarLayout = (AppBarLayout) findViewById(R.id.person_center_appbar);
        nameView = (TextView) findViewById(R.id.person_center_name);
        // Example: centerType 2 with userId "42" gives target "42". centerType 1, or 2 with no
        // userId, gives "", which both fragments receive as their target.
        String target = centerType == 2 && targetUserId != null ? targetUserId : "";
        List<Fragment> pages = new ArrayList<>();
        // Fans is page 0 and follows is page 1. The tab titles set by index below depend on this
        // order.
        pages.add(new FansFragment(appBarLayout, target, "", "", ""));
        pages.add(new FollowsFragment(appBarLayout, target, "", "", ""));
        FragmentAdapter adapter = new FragmentAdapter(getFragmentManager());
        adapter.setList(pages);
        ViewPager pager = (ViewPager) findViewById(R.id.person_center_pager);
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) findViewById(R.id.person_center_tabs);
        // setupWithViewPager makes one tab per adapter page, so tabs 0 and 1 exist only because
        // exactly two pages were added.
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(0).setText(R.string.fans);
        tabs.getTabAt(1).setText(R.string.follows);
        // Runs last, after nameView has been looked up, because reloadUserInfo writes into it.
        reloadUserInfo();
    }

    /**
     * Shows whose center this is; after a login from a list the own center shows the new user.
     */
    public void reloadUserInfo() {
        // For centerType 2 the name comes from the intent extra, so it never follows a change of
        // the logged-in user. Only the own center shows the current user's nickname.
        SightPlusApplication.User user = ((SightPlusApplication) getApplication()).user();
        String name = centerType == 2 ? targetNickName : user.getNickname();
        // A null or empty name falls back to the guest string. The title is then copied from the
        // view, so header and title always show the same text.
        nameView.setText(name == null || name.length() == 0 ? getString(R.string.guest) : name);
        baseHelper().setTitle(nameView.getText().toString());
    }

    /**
     * A show opened from the lists covers the center.
     */
    public void prepareShowDetail() {
        // Only hides views. onBackPressed shows them again once the fragment back stack is empty.
        appBarLayout.setVisibility(View.GONE);
        findViewById(R.id.person_center_pager).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super.onBackPressed, so the count already reflects any entry it popped.
        // Example: with one show open the count is 1, back pops it to 0, and the header and pager
        // reappear.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            appBarLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.person_center_pager).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
