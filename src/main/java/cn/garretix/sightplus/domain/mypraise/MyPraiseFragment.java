/*
 * Shows a titled screen with a tab strip above a paged view that holds one page, the show
 * fragment. Tab taps and page swipes each update the other. initView builds the title array, the
 * fragment list and the adapter, sets the adapter on the pager and then adds the listeners.
 * onDestroy removes both child fragments through the same fragment manager. The presenter is built
 * with this fragment as its view, and the refresh callback does nothing.
 */
package cn.garretix.sightplus.domain.mypraise;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.FragmentAdapter;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MyPraiseContract;
import unnamed.MyPraisePresenter;

public class MyPraiseFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, MyPraiseContract.MyPraiseView {

    public final String logTag = getClass().getSimpleName();
    private Fragment showFragment;
    private Fragment playFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private String[] tabTitles;
    private List<Fragment> fragments;
    /**
     * Created when the fragment object is constructed, before any view exists.
     */
    private MyPraisePresenter presenter = new MyPraisePresenter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.activity_my_praise, null);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        baseHelper().setTitle(getString(R.string.my_praise));

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_my_praise);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_my_praise);
        // The adapter and the removal in onDestroy use the same fragment manager.
        pagerAdapter = new FragmentAdapter(getFragmentManager());
        tabTitles = new String[1];
        tabTitles[0] = getString(R.string.ar_show);
        fragments = new ArrayList<>();
        showFragment = MPShowFragment.newInstance(null, null);
        // Created but not shown as a tab; removed again in onDestroy
        playFragment = MPPlayFragment.newInstance(null, null);

        for (int i = 0; i < tabTitles.length; i++) { //标题个数就是tab的个数
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // One fragment for one title, so tab position 0 maps to page 0.
        fragments.add(showFragment);
        pagerAdapter.setList(fragments);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setAdapter(pagerAdapter);
        // Tab taps move the pager through onTabSelected, and the page-change listener moves the
        // selected tab on swipes.
        tabLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        baseHelper().setTitleBarVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArLog.e(logTag, "onDestroy");
        // Removal needs both fragments to exist and neither to be detached.
        // commitAllowingStateLoss lets it go through even after state was saved during teardown.
        if (playFragment != null && showFragment != null) {
            if (!playFragment.isDetached() && !showFragment.isDetached()) {
                getFragmentManager().beginTransaction().remove(showFragment).remove(playFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs and pages are added in the same order, so a tab position is a page index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRefresh() {

    }
}
