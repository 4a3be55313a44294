/*
 * Full-screen vertical pager of show items, one ShowDetailItemFragment per item, opened at a given
 * start position. Items come in through the arguments; later pages arrive as ShowListEvent on the
 * event bus and are appended past the pager's current count. When the pager settles, the current
 * index goes to the PageScrollListener passed to newInstance, which lets the grid follow along and
 * fetch more. Item pages call back through CommentListener and ItemListener to open comments, hide
 * overlay fragments and ask whether they are the page on screen, and fromType chooses the host
 * activity and the item fragment variant.
 */
package cn.garretix.sightplus.domain.found;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.domain.hometab.HomeFollowFragment;
import cn.garretix.sightplus.domain.personal.PersonCenterActivity;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.FragmentAdapter;
import cn.garretix.sightplus.general.utils.StatusBarUtil;
import cn.garretix.sightplus.general.widget.VerticalViewPager;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBusHolder;
import unnamed.HiddenChangedEvent;
import unnamed.ShowListEvent;

/**
 * 发现详情视图
 */
public class ShowDetailFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ShowDetailCommentFragment.CommentListener, ShowDetailItemFragment.ItemListener {

    public String logTag = getClass().getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * The tips flag lives in the default shared preferences under this key, holding "1" once the
     * tips overlay has been shown.
     */
    private final String tipsKey = "showdetailtips";
    private final String tipsShown = "1";
    private final String tipsHidden = "0";

    private String itemsSource;
    /**
     * Pager index to open at.
     */
    private int position;
    /**
     * Origin tag; it picks the host activity cast and item variant, and normalizeFromType rewrites
     * some values after overlays are hidden.
     */
    public  String fromType;

    private List<ShowListModel.ResultEntity.ItemsEntity> showItems;
    private List<Fragment> fragments;
    private FragmentAdapter pagerAdapter;
    private VerticalViewPager verticalPager;
    private Fragment pageFragment;
    private ImageButton backButton;
    /**
     * Set only by the private constructor; an instance made through the public constructor has
     * none, so its use is null-checked.
     */
    private PageScrollListener scrollListener;
    private RelativeLayout tipsLayout;
    private View tipsBackground;

    @SuppressLint("ValidFragment")
    private ShowDetailFragment(PageScrollListener listener) {
        this.scrollListener = listener ;
    }


    public ShowDetailFragment() {
        // Required empty public constructor
    }

    /**
     * items must be an ArrayList of parcelable entries, because of the cast and the
     * parcelable-list put; the listener goes into the private constructor, not the arguments.
     */
    public static ShowDetailFragment newInstance(String source, int pos,
                                                 List<ShowListModel.ResultEntity.ItemsEntity> items, PageScrollListener listener,String fromType) {
        ShowDetailFragment fragment = new ShowDetailFragment(listener);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, source);
        args.putInt(ARG_PARAM2, pos);
        args.putParcelableArrayList(ARG_PARAM3, (ArrayList) items);
        args.putString(ARG_PARAM4, fromType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Retains the instance across configuration changes, so the listener and fragments list
        // stay with it.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemsSource = getArguments().getString(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
            showItems = getArguments().getParcelableArrayList(ARG_PARAM3);
            fromType = getArguments().getString(ARG_PARAM4);
        }
        // Registers for ShowListEvent; unregistered again in onDestroy.
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast by origin: person center for that tag, the found activity for any
        // other, so another host activity would throw ClassCastException.
        if("TYPE_FROM_PERSON_CENTER".equals(fromType)) {
            ((PersonCenterActivity) getActivity()).prepareShowDetail();
        } else {
            ((FoundActivity) getActivity()).prepareShowDetail();
        }
        return inflater.inflate(R.layout.fragment_show_detail, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        StatusBarUtil.transparencyBar(getActivity());
        verticalPager = (VerticalViewPager) view.findViewById(R.id.vertical_viewpager);
        backButton = (ImageButton) view.findViewById(R.id.show_detail_back);
        tipsBackground = view.findViewById(R.id.show_detail_tips_bg);
        tipsLayout = (RelativeLayout) view.findViewById(R.id.show_detail_tips);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SightPlusApplication.getContext());
        // The key is absent on first open, so the default "0" shows the tips once and "1" is
        // stored for later opens.
        String firstFlag = prefs.getString(tipsKey,tipsHidden);
        if(firstFlag == tipsHidden){
            tipsLayout.setVisibility(View.VISIBLE);
            tipsBackground.setVisibility(View.VISIBLE);
            prefs.edit().putString(tipsKey, tipsShown).apply();
        }

        try {

            // Uses the child fragment manager on API 17 and up, else the fragment's own manager;
            // an IllegalStateException is printed and leaves pagerAdapter unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pagerAdapter = new FragmentAdapter(getChildFragmentManager());
            } else {
                pagerAdapter = new FragmentAdapter(getFragmentManager());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        fragments = new ArrayList<Fragment>();
        if (showItems != null) {
            for (int i = 0; i < showItems.size(); i++) {
                // Pages opened from person center or the follow tab use the variant that takes the
                // want-a-go view id.
                if ("TYPE_FROM_PERSON_CENTER".equals(fromType) || HomeFollowFragment.TAG.equals(fromType)) {
                    pageFragment = ShowDetailItemFragment.newInstanceWithViewId("" + i, showItems.get(i), this, R.id.show_detail_want_a_go);
                }else{
                    pageFragment = ShowDetailItemFragment.newInstance("" + i,showItems.get(i),this);
                }
                fragments.add(pageFragment);
            }

        }
        pagerAdapter.setList(fragments);
        verticalPager.setAdapter(pagerAdapter);
        // Opens at the position given by the caller, an index into the item list.
        verticalPager.setCurrentItem(position);
        backButton.setOnClickListener(this);
        tipsBackground.setOnClickListener(this);
        verticalPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_detail_back:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;

            case R.id.show_detail_tips_bg:
                tipsBackground.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void showComments(int pos) {
        ArLog.d(logTag, "onclick showdetailitemclick");
        // pos indexes showItems, the list taken from the arguments.
        ShowDetailCommentFragment.newInstance(showItems.get(pos).getActivityId(),showItems.get(pos), this)
                .show(getFragmentManager(), "");
    }

    @Override
    public void hideOverlayFragments() {
        // Hides this fragment and every listed overlay, then runs pending transactions so the
        // hides are applied before returning; state loss is allowed so this works after state is
        // saved.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        hideFragmentByTag("show_active");
        hideFragmentByTag("i_want_a_try");
        hideFragmentByTag("show_active_related");
        hideFragmentByTag("my_praise");
        hideFragmentByTag("message_comment");
        hideFragmentByTag("want_a_try");
        hideFragmentByTag("message_thumb");
        hideFragmentByTag("message_center");
        hideFragmentByTag("main_input");
        hideFragmentByTag("more_search");
        getFragmentManager().executePendingTransactions();
        normalizeFromType();
    }

    /**
     * Maps list-origin tags to their click-play tags; the first check stands alone, and the chain
     * after it matches none of the values it writes.
     */
    private void normalizeFromType() {
        if ("type_from_search_or_more".equals(fromType)) {
            fromType = "type_from_search_click_play";
        }

        if ("type_from_search_inner_more".equals(fromType)) {
            fromType = "type_from_search_inner_more_click_play";
        }else if ("type_message_comment_list".equals(fromType)) {
            fromType = "type_from_comment_click_play";
        } else if ("type_message_thumb_list".equals(fromType)) {
            fromType = "type_from_thumb_click_play";
        } else if ("enter_relate_from_message_comment".equals(fromType)) {
            fromType = "type_from_message_center_relate_show_click_play";
        } else if ("enter_relate_from_search_page".equals(fromType)) {
            fromType = "type_from_search_relate_show_click_play";
        } else if("type_official_notice_list".equals(fromType)){
            fromType = "type_from_official_notice_list_click_play";
        } else if("enter_relate_from_official_notice_page".equals(fromType)){
            fromType = "type_from_official_notice_relate_show_click_play";
        }

    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        if (fragment == null)
            return false;

        final Fragment showFragment = getFragmentManager().findFragmentByTag("main_show");
        if (showFragment != null && showFragment.isVisible())
            return false;

        return fragments.get(verticalPager.getCurrentItem()).equals(fragment);
    }

    public void hideFragmentByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        // Hides only a fragment that is found and currently visible.
        if (fragment != null && fragment.isVisible()) getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ArLog.d(logTag, "onPageSelected");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Reports getCurrentItem as the pager begins settling after a swipe, without waiting
            // for the settle to finish.
            case ViewPager.SCROLL_STATE_SETTLING:
                if (scrollListener != null)
                    scrollListener.onPageChanged(verticalPager.getCurrentItem());
                break;
        }
    }

    /**
     * Implemented by ShowCardFragment, which scrolls its grid and loads the next page from the
     * reported position.
     */
    public interface PageScrollListener {
        void onPageChanged(int pos);
    }

    /**
     * Called by the event bus on the main thread; builds pages only for indexes at or past the
     * pager count, e.g. count 20 and 30 items add indexes 20 to 29.
     */
    public void onEventMainThread(ShowListEvent event) {
        if (event == null || event.items == null)
            return;

        List<Fragment> newAdded = new ArrayList<Fragment>();
        for (int i = pagerAdapter.getCount(); i < event.items.size(); i++) {
            pageFragment = ShowDetailItemFragment.newInstance("" + i,event.items.get(i),this);
            newAdded.add(pageFragment);
        }
        pagerAdapter.addData(newAdded);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArLog.e(logTag,"onDestroy");
        EventBusHolder.bus.unregister(this);
        // Stops and releases every video player when the detail view is destroyed.
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posts the new hidden state along with the fragment of the current page.
        EventBusHolder.bus.post(new HiddenChangedEvent(hidden, fragments.get(verticalPager.getCurrentItem())));
    }
}
