/*
 * Hosts a tabbed pager of PlayCardFragment lists, one tab per AR category, plus a bar that reports
 * connectivity changes. initView seeds arTypes with an entry of id "0" and asks ArTypePresenter
 * for the categories. In the loadFromCache callback, cached categories are appended and setupTabs
 * builds the tabs and their fragments. A BroadcastReceiver registered in onAttach and unregistered
 * in onDetach switches the bar between disconnected and restored states. Event-bus registration
 * spans onCreate to onDestroy, and an ArListRefreshEvent from a child list reloads the categories
 * while only the seeded entry exists.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.NoNetWorkActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.general.utils.FragmentAdapter;
import cn.garretix.sightplus.general.utils.NetWorkUtils;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArTypeModule;
import unnamed.ArTypePresenter;
import unnamed.ArListRefreshEvent;
import unnamed.EventBusHolder;
import unnamed.NetRequestHelper;

public class ResLibraryFragment extends BaseFragment implements ArTypeModule.ArTypeView {

    private final String tag = this.getClass().getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentAdapter pagerAdapter;
    private View rootView;
    private String param1;
    private String param2;
    /**
     * Built at field initialisation with this fragment as its view, so its callbacks land in
     * loadFromCache and onPlayModel.
     */
    private ArTypePresenter presenter = new ArTypePresenter(this);
    private TextView reloadView;
    private RelativeLayout noNetLayout;
    /**
     * Category list whose first entry is the seeded one; every id must be a decimal integer
     * because setupTabs parses it.
     */
    private List<ArTypeResponse.ResultEntity> arTypes;

    private List<Fragment> fragments;

    private RelativeLayout netStateBar;
    private ImageView netIcon;
    /**
     * Static, so the last connectivity state seen by any instance's receiver is shared by all of
     * them.
     */
    private static boolean netConnected = true;
    private TextView netStateText;
    private TextView netUrlText;
    private ImageView netCancelIcon;

    /**
     * One listener serves the reload text, the URL text and the cancel icon; only the URL and
     * cancel ids have cases, and any other view reaches default and does nothing.
     */
    private View.OnClickListener netStateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_found_net_url:
                    Intent intent = new Intent(getActivity(), NoNetWorkActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_found_net_cancel:
                    netStateBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public ResLibraryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_found_res_library, container, false);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Views come from rootView, which onCreateView sets, so initView must run after
        // onCreateView.
        viewPager = (ViewPager) rootView.findViewById(R.id.found_vp);
        noNetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_found_no_net);
        reloadView = (TextView) rootView.findViewById(R.id.found_try_reload);
        netStateBar = (RelativeLayout) rootView.findViewById(R.id.found_net_state);
        netIcon = (ImageView) rootView.findViewById(R.id.iv_found_net);
        netCancelIcon = (ImageView) rootView.findViewById(R.id.iv_found_net_cancel);
        netStateText = (TextView) rootView.findViewById(R.id.tv_found_net);
        netUrlText = (TextView) rootView.findViewById(R.id.tv_found_net_url);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_type);
        reloadView.setOnClickListener(netStateClickListener);
        netUrlText.setOnClickListener(netStateClickListener);
        netCancelIcon.setOnClickListener(netStateClickListener);
        // setFlags replaces the whole flag set with underline only, which is why anti-aliasing is
        // switched back on in the next call.
        netUrlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        netUrlText.getPaint().setAntiAlias(true);//抗锯齿
        arTypes = new ArrayList<>();
        arTypes.add(0, new ArTypeResponse.ResultEntity("0", getString(R.string.all)));
        // The categories come back through loadFromCache, which appends them after the seeded
        // entry.
        presenter.loadArTypes();
    }

    private void setupTabs() {
        try {
            // From JELLY_BEAN_MR1 on, the pages are child fragments; below that, the fragment's
            // own manager is used. An IllegalStateException is only printed, and pagerAdapter then
            // keeps its earlier value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                pagerAdapter = new FragmentAdapter(getChildFragmentManager());
            } else {

                pagerAdapter = new FragmentAdapter(getFragmentManager());
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        // Tabs are cleared and fragments rebuilt on every call, so repeated calls give one tab per
        // current entry. Each id is parsed and turned back into a string, so an id of "07" reaches
        // the list as "7", and a non-numeric id throws NumberFormatException.
        fragments = new ArrayList<>();
        if (arTypes != null) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < arTypes.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(arTypes.get(i).toString()));
                PlayCardFragment typeFragment = PlayCardFragment.newInstance("" + Integer.parseInt(arTypes.get(i).getId()), null);
                fragments.add(typeFragment);
            }
            pagerAdapter.setList(fragments);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Unselected tab text is gray and the selected tab's text is white.
            tabLayout.setTabTextColors(Color.GRAY, Color.parseColor("#ffffff"));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Pager changes update the tabs. Tab selection moves the pager to the index from
            // tab.getPosition(); onTabUnselected and onTabReselected do nothing.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // setOnTabSelectedListener keeps a single listener, so a later setupTabs call replaces
            // this one.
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
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (netReceiver != null && filter != null) {
            activity.registerReceiver(netReceiver, filter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(netReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.bus.unregister(this);
    }

    public void onEventMainThread(ArListRefreshEvent event) {
        // A size of 1 means only the seeded entry is present, meaning no categories have arrived
        // yet, so the request is repeated.
        if (arTypes != null && arTypes.size() == 1) {
            presenter.loadArTypes();
        }
    }

    @Override
    public void onPlayModel(PlayModel model) {
    }

    @Override
    public void loadFromCache() {
        ArTypeResponse arTypeResponse = null;
        try {
            // The cache file is looked up by the category endpoint URL. IOException and
            // ClassNotFoundException are only printed and leave arTypeResponse null.
            arTypeResponse = (ArTypeResponse) CacheProviders.deSerialization(NetRequestHelper.getCacheFile(getActivity(), "http://mobile-api.example/mobile/ar-category"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (arTypeResponse != null) {
            // Cached categories are appended, so the seeded entry stays first; a second call
            // appends the same categories again.
            arTypes.addAll(arTypeResponse.getResult());
        }
        // arTypes already holds the seeded entry, so on a cache miss the tabs are still built,
        // with that single tab.
        if (arTypes != null && arTypes.size() > 0) {
            setupTabs();
        }
    }

    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses views set in initView. When disconnected, the bar turns red and shows the URL
            // text and cancel icon.
            if (!NetWorkUtils.isNetWorkConn(context)) {
                netStateBar.setVisibility(View.VISIBLE);
                netIcon.setImageResource(R.drawable.found_net_disconn);
                netStateText.setText(R.string.found_net_wrong);
                netUrlText.setVisibility(View.VISIBLE);
                netCancelIcon.setVisibility(View.VISIBLE);
                netStateBar.setBackgroundResource(R.color.net_red);
                netConnected = false;
            } else {
                // When connected, the bar turns green and is hidden 1000 ms later; its visibility
                // is not set here, so it only appears if it was already visible.
                netIcon.setImageResource(R.drawable.found_net_down);
                netStateText.setText(R.string.found_net_down);
                netUrlText.setVisibility(View.GONE);
                netCancelIcon.setVisibility(View.GONE);
                netStateBar.setBackgroundResource(R.color.net_greed);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        netStateBar.setVisibility(View.GONE);
                    }
                }, 1000);
                netConnected = true;
            }
        }
    };

}
