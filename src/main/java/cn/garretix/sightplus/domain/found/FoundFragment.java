/*
 * Hosts a two-tab pager under the discovery screen, with a follow list at index 0 and a show-card
 * list at index 1. initView builds both pages and ties the pager to a TabLayout so that each one
 * follows the other. The static showState string picks the opening tab: "FRAG_RES" picks the
 * first, and any other value picks the second. selectPage may change that state before or after
 * the views exist, because initView reads it again when it runs. A search button opens the search
 * screen.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.hometab.HomeFollowFragment;
import cn.garretix.sightplus.general.utils.FragmentAdapter;
import cn.garretix.sightplus.general.utils.NavigateUtils;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FoundFragment extends BaseFragment implements View.OnClickListener {
    private String firstParam;
    private String secondParam;
    private List<Fragment> fragmentList;
    private final String simpleClassName = getClass().getSimpleName();

    private View rootView;
    private ViewPager viewPager;


    private ImageButton searchButton;


    private TabLayout tabLayout;

    private FragmentAdapter fragmentAdapter;


    /**
     * Static, so every instance shares this value and it survives the fragment being recreated;
     * selectPage writes it and initView reads it.
     */
    public static String showState = "FRAG_SHOW";


    public FoundFragment() {
    }

    private Fragment followFragment;
    private Fragment showCardFragment;

    /**
     * These pager indexes must match the order in which the fragments are added to fragmentList in
     * initView.
     */
    final private int firstTabIndex = 0;
    final private int secondTabIndex = 1;

    /**
     * Stores the two strings under the keys "param1" and "param2", which onCreate reads back.
     */
    public static FoundFragment newInstance(String param1, String param2) {
        FoundFragment fragment = new FoundFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_found, container,
                false);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tabLayout  = (TabLayout)rootView.findViewById(R.id.tablayout_found_type);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_found);
        searchButton = (ImageButton) rootView.findViewById(R.id.found_search_ar);
        showCardFragment = ShowCardFragment.newInstance("0", null);

        followFragment = HomeFollowFragment.newInstance("0", null);
        try {

            // The framework Fragment has getChildFragmentManager only from API 17, so older
            // releases fall back to the fragment's own manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
            }
            else {
                fragmentAdapter = new FragmentAdapter(getFragmentManager());
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The add order fixes the pages: follow at 0 and show cards at 1, matching the two tabs
        // added below.
        fragmentList = new ArrayList();
        fragmentList.add(followFragment);

       fragmentList.add(showCardFragment);

        fragmentAdapter.setList(fragmentList);
        // 初始化主page标签
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.follows));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.featured));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // A tab tap moves the pager, and the page change listener added after setAdapter moves the
        // tab back on swipes, so the two stay in step.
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

        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        // With the default "FRAG_SHOW" the second tab opens; only "FRAG_RES" opens the first.
        if (showState.equals("FRAG_RES")) {
            viewPager.setCurrentItem(firstTabIndex);
        }
        else {
            viewPager.setCurrentItem(secondTabIndex);
        }

        searchButton.setOnClickListener(this);
    }

    /**
     * A null page keeps the previous state. Before initView the pager is null, so the state is
     * only stored and is applied when initView runs. The second tab is chosen only once
     * showCardFragment exists.
     */
    public void selectPage(String page) {
        if (page != null) {
            showState = page;
        }
        if (viewPager != null) {
            if ("FRAG_RES".equals(showState)) {
                viewPager.setCurrentItem(firstTabIndex);
            }
            else if (showCardFragment != null) {
                viewPager.setCurrentItem(secondTabIndex);
            }

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the search button is registered with this listener.
        switch (id) {
            case R.id.found_search_ar:
                NavigateUtils.navigateToSearchFragment(getActivity(), "enter_from_found");
                break;
        }
    }
    public void onUpdate(String type, boolean resent) {
    }

}
