/*
 * Shows one activity's header, with title, advertise image, description and join button, above a
 * tab pager holding one SAShowFragment per tab title. initView reads the id and type from the
 * arguments, asks ActiveInfoPresenter for the activity info in the application language, builds
 * the tabs and pages, and posts an ActiveIdEvent with the id. onDestroy removes the child pages
 * and posts ActiveIdEvent("0"). onActiveInfoLoaded fills the header and keeps the response, which
 * the join button needs before it can open the show on the hosting FoundActivity. onLoadFailed
 * shows the failure page, whose reload text repeats the info request.
 */
package cn.garretix.sightplus.domain.showactive;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.general.utils.FragmentAdapter;
import cn.garretix.sightplus.general.utils.NavigateUtils;

import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveIdEvent;
import unnamed.ActiveInfoContract;
import unnamed.ActiveInfoPresenter;
import unnamed.EventBusHolder;
import com.squareup.picasso.Picasso;

public class ShowActiveFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,View.OnClickListener,ActiveInfoContract.Callback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    private FragmentAdapter pagerAdapter;
    private Button joinButton;
    private ImageView titleImage;
    private TextView descText;
    private String activeId;
    /**
     * Holds a single title, so there is one tab and one child page, created with list type "0".
     */
    private String[] tabTitles;
    /**
     * Kept so that onDestroy can remove each page from the fragment manager.
     */
    private List<Fragment> fragments;
    public static final String TAG = ShowActiveFragment.class.getSimpleName();
    private ActiveInfoPresenter activePresenter = new ActiveInfoPresenter(this);
    /**
     * Stays null until the info has loaded, and the join button does nothing until then.
     */
    private ActiveInfoResponse activeInfo;
    public String type;
    private RelativeLayout failedPage;
    private TextView tryReload;

    public ShowActiveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_show_active, null);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scrollable_layout_active);
        failedPage = (RelativeLayout) view.findViewById(R.id.found_failed_page);
        tryReload = (TextView) view.findViewById(R.id.found_try_reload);
        titleImage = (ImageView) view.findViewById(R.id.iv_title_show_act);
        descText = (TextView) view.findViewById(R.id.tv_des_show_act);
        joinButton = (Button) view.findViewById(R.id.btn_join_show_act);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_show_act);
        viewPager = (ViewPager) view.findViewById(R.id.show_act_container);
        joinButton.setOnClickListener(this);
        // The pager adapter uses the same fragment manager as this fragment, and onDestroy removes
        // each page from it.
        pagerAdapter = new FragmentAdapter(getFragmentManager());
        tabTitles = new String[]{getString(R.string.hot_active)};
        fragments = new ArrayList<>();
        Bundle arg = getArguments();
        // Without arguments activeId stays null and no info request is sent, but the pages are
        // still created.
        if(arg!=null){
            activeId = arg.getString("id");
            type = arg.getString("type");
            activePresenter.loadActiveInfo(activeId,((SightPlusApplication)getActivity().getApplication()).getLanguage());
        }
        for (int i=0;i<tabTitles.length;i++){
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
            // The tab index becomes the page's list type, so the only tab gets "0".
            fragments.add(SAShowFragment.newInstance(activeId, ""+i));
        }
        pagerAdapter.setList(fragments);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(this);
        // Pager swipes move the selected tab, and onTabSelected moves the pager for tab taps,
        // which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter.notifyDataSetChanged();
        // The loading indicator stays up until onActiveInfoLoaded or onLoadFailed dismisses it.
        baseHelper().showLoading();
        tryReload.setOnClickListener(this);
        EventBusHolder.bus.post(new ActiveIdEvent(activeId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only pages that are still added get removed; commitAllowingStateLoss lets the removal
        // run even after the state has been saved.
        for (int i = 0; i <fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if(fragment!=null&&fragment.isAdded()){
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        baseHelper().dismissLoading();
        // The id "0" is posted as the event that follows this screen's teardown.
        EventBusHolder.bus.post(new ActiveIdEvent("0"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_join_show_act:
                if(activeInfo!=null){
                    SightPlusApplication application = SightPlusApplication.getApplication();
                    SightPlusApplication.User user  = ((SightPlusApplication) getActivity().getApplication()).user();
                    // A missing user or an empty token sends the user to login with request code
                    // 200 instead.
                    if(user==null||user.getToken().length()<=0){
                        NavigateUtils.navigateToLogin(getActivity(),200);
                    }else{
                        // The model type is stored on the application before the show is opened.
                        // This fragment and any visible "message_center" fragment are then hidden.
                        application.curModelType = activeInfo.getResult().getModelType();
                        ((FoundActivity)getActivity()).openShow(activeInfo.getResult().getCode(),activeInfo.getResult().getIeId());
                        getFragmentManager().beginTransaction().hide(ShowActiveFragment.this).commitAllowingStateLoss();
                        hideFragment("message_center");
                    }
                }
                break;
            case R.id.found_try_reload:
                activePresenter.loadActiveInfo(activeId, ((SightPlusApplication) getActivity().getApplication()).getLanguage());
                break;
        }
    }


    @Override
    public void onActiveInfoLoaded(ActiveInfoResponse activeRes) {
        baseHelper().dismissLoading();
        // A null response only dismisses the loading indicator and leaves the header unchanged.
        if(activeRes!=null){
            activeInfo = activeRes;
            baseHelper().setTitle(activeRes.getResult().getActivityTitle());
            // The aliceblue color fills the image view until Picasso has loaded the picture.
            Picasso.with(SightPlusApplication.getContext()).load(activeRes.getResult().getAdvertisePhoto()).placeholder(R.color.aliceblue).into(titleImage);
            descText.setText(activeRes.getResult().getContent());
            joinButton.setVisibility(View.VISIBLE);
            failedPage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed() {
        baseHelper().dismissLoading();
        failedPage.setVisibility(View.VISIBLE);
    }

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

    /**
     * Called from SAShowFragment when a type "1" list item is clicked, with the item's string as
     * the video path.
     */
    public void openMediaPlay( String videoPath) {
        NavigateUtils.navigateMediaPlayActivity(getActivity(),videoPath);
    }

    /**
     * Hides the fragment with this tag only when it exists and is visible; otherwise nothing
     * happens.
     */
    public void hideFragment(String fm_tag) {
        Fragment targetFragment = getFragmentManager().findFragmentByTag(fm_tag);
        if (targetFragment != null&&targetFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(targetFragment).commitAllowingStateLoss();
        }
    }
}
