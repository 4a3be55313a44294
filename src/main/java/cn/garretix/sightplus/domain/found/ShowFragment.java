/*
 * Category tab strip above a pager holding one ShowCardFragment per category. initView puts an
 * "all" entry with id "0" first in the list and asks CategoryPresenter for categories in the app
 * language. onCategoriesLoaded, or loadCategoriesFromCache reading a serialized response from
 * disk, appends categories after "all" and rebuilds every tab and page. A ReloadEvent from a card
 * fragment's retry button asks again, but only while the list holds the "all" entry alone.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.general.utils.FragmentAdapter;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.CategoryContract;
import unnamed.CategoryPresenter;
import unnamed.EventBusHolder;
import unnamed.ReloadEvent;
import unnamed.NetRequestHelper;

/**
 * 发现类别视图
 */
public class ShowFragment extends BaseFragment implements CategoryContract.CategoryView{
    private FragmentAdapter pagerAdapter;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;

    private final String logTag = getClass().getSimpleName();
    private CategoryPresenter categoryPresenter;
    /**
     * Entry 0 is the "all" category added in initView; loaded categories are appended after it.
     */
    private List<ArTypeResponse.ResultEntity> categories;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1;
    private String param2;

    /**
     * The presenter is built in the constructor so it exists before initView sends the first
     * request.
     */
    public ShowFragment() {
        categoryPresenter = new CategoryPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
        EventBusHolder.bus.register(this);
        Analytics.onEvent(getActivity(), "ShowOpen", "click");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_found_show, container,false);

        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_show_type);
        viewPager = (ViewPager) rootView.findViewById(R.id.found_show_vp);
        // The handlers append to categories, which is created below, so the answer must arrive
        // after initView returns.
        categoryPresenter.loadCategories(SightPlusApplication.getApplication().getLanguage());

        categories = new ArrayList<>();//转换后的列表
        // Id "0" is passed to ShowCardFragment as the category of the "all" tab.
        categories.add(0,new ArTypeResponse.ResultEntity("0",getString(R.string.all)));


    }

    private void setupTabs() {
        // Each call builds a new fragment list and adapter, and removeAllTabs clears the strip, so
        // the tabs rebuild from the whole current categories list.
        fragments = new ArrayList<Fragment>();

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pagerAdapter = new FragmentAdapter(getChildFragmentManager());
            } else {
                pagerAdapter = new FragmentAdapter(getFragmentManager());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        tabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).toString()));
            // Each page gets the category id and a null source tag.
            fragments.add(ShowCardFragment.newInstance(categories.get(i).getId(),null));

        }
        pagerAdapter.setList(fragments);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(Color.GRAY, Color.parseColor("#ffffff"));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager.setAdapter(pagerAdapter);
        // Pager swipes move the selected tab, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onCategoriesLoaded(ArTypeResponse typeResponse) {
        ArLog.d("ShowFragment", typeResponse.toString());
        // Server categories are appended after the "all" entry, and all tabs are rebuilt from the
        // list.
        categories.addAll(typeResponse.getResult());
        if (categories != null && categories.size() > 0)
            setupTabs();
    }

    @Override
    public void loadCategoriesFromCache() {
        ArTypeResponse cache = null;
        try {
            // Errors reading the cached response are printed and leave cache null, and tabs are
            // still built from whatever the list holds, at least "all".
            cache = (ArTypeResponse) CacheProviders.deSerialization(
                    NetRequestHelper.getCacheFile(getActivity(), "http://mobile-appv3.calletix.com/mobile/show-category"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cache != null)
            categories.addAll(cache.getResult());
        if (categories != null && categories.size() > 0)
            setupTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.bus.unregister(this);
    }



    public void onEventMainThread(ReloadEvent event) {
        // A size of 1 means only the "all" entry is present, so the category request is sent
        // again.
        if (categories != null && categories.size() == 1) {
            categoryPresenter.loadCategories(SightPlusApplication.getApplication().getLanguage());
        }
    }
}
