/*
 * Shows a full-screen popup of guide panels that the user taps through, and stores a flag in
 * shared preferences when a guide is finished. guideStep chooses the guide: 1 starts at the first
 * panel and taps move through three panels; 2 shows only the fourth panel. shouldShowGuide reads
 * the same two keys, so a finished guide is not offered again. guideStep is read in onSetupViews,
 * so it must be set before setup runs.
 */
package cn.garretix.sightplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;

import unnamed.ScreenUtils;

public class ARGuideFragment extends PopupWindowFragment {

    /**
     * 1 or 2 show a guide; any other value leaves every panel hidden, so taps do nothing.
     */
    public int guideStep;


    @Override
    public View inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ar_guide, null);
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();

        getPopupWindow().setWidth(ScreenUtils.getScreenWidth(getActivity()));
        // The navigation bar height is added so the popup also covers the bar; for example, a
        // 1920px screen plus a 144px bar gives 2064px.
        int height = 0;
        if (ScreenUtils.hasNavigationBar(getActivity())) {
            height += ScreenUtils.getNavigationBarHeight(getActivity());
        }
        getPopupWindow().setHeight(height + ScreenUtils.getScreenHeight(getActivity()));

        final View contentView = getView();

        final View guideView1 = contentView.findViewById(R.id.guideView1);
        final View guideView2 = contentView.findViewById(R.id.guideView2);
        final View guideView3 = contentView.findViewById(R.id.guideView3);
        final View guideView4 = contentView.findViewById(R.id.guideView4);

        switch (guideStep) {
            case 1:
                guideView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                guideView4.setVisibility(View.VISIBLE);
                break;
        }

        //背景点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideView1.getVisibility() == View.VISIBLE) {
                    guideView1.setVisibility(View.GONE);
                    guideView2.setVisibility(View.VISIBLE);
                } else if (guideView2.getVisibility() == View.VISIBLE) {
                    guideView2.setVisibility(View.GONE);
                    guideView3.setVisibility(View.VISIBLE);
                } else if (guideView3.getVisibility() == View.VISIBLE) {
                    guideView3.setVisibility(View.GONE);

                    SharedPreferencesUtil.insertBoolean(getActivity().getApplicationContext(), "KEY_SHOW_AR_GUIDE_MODEL", true);
                    dismissWindow();
                } else if(guideView4.getVisibility() == View.VISIBLE){
                    SharedPreferencesUtil.insertBoolean(getActivity().getApplicationContext(), "KEY_SHOW_AR_GUIDE_ACTION", true);
                    dismissWindow();
                }
            }
        });
    }


    /**
     * Returns true while the matching key does not read true, and false for any step other than 1
     * or 2.
     */
    public static boolean shouldShowGuide(Context context, int guideStep) {
        switch (guideStep) {
            case 1:
                return !SharedPreferencesUtil.getBoolean(context, "KEY_SHOW_AR_GUIDE_MODEL");
            case 2:
                return !SharedPreferencesUtil.getBoolean(context, "KEY_SHOW_AR_GUIDE_ACTION");
            default:
                return false;
        }
    }

}
