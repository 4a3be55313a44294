/*
 * Base fragment that wraps its content in a shared container layout, wires the navigation bar's
 * left and right buttons, and can overlay a network error view with a retry action. onAttach
 * builds the BaseHelper that onCreateView and initView then use, so the helper must exist before
 * the view is made. onActivityCreated hands the finished root to initView. The error view is added
 * only to a LinearLayout or RelativeLayout root, and hideNetworkErrorView removes it again by id.
 */
package com.calletix.kendal.commonframe.base;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletix.kendal.commonframe.R;

import retrofit2.Call;

import unnamed.BaseHelper;
import unnamed.NetworkErrorListener;
import unnamed.RetryListener;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements NetworkErrorListener {

    public String TAG;

    public BaseActivity baseActivity;

    private BaseHelper mHelper;

    public BaseHelper baseHelper() {
        return mHelper;
    }

    /**
     * Casts the host to BaseActivity, so attaching to any other activity type throws
     * ClassCastException; the helper is created here because onCreateView and initView both use
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
        mHelper = new BaseHelper(getActivity());
    }

    /**
     * The helper and the returned view both use base_content_view; an override that skips super
     * also skips the setLayout call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mHelper.setLayout(R.layout.base_content_view);
        // 填充基本的Fragment容器
        return inflater.inflate(R.layout.base_content_view, container, false);
    }


    /**
     * Runs after onCreateView, so getView() holds the inflated root when initView binds it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    protected void initView(View view) {
        baseHelper().bindView(getView());
        //绑定事件
        if (getView() != null) {
            //返回事件
            final View leftBtn = getView().findViewById(R.id.leftBtn);
            // Each navigation button is optional; a layout without leftBtn or rightBtn gets no
            // listener for it.
            if (leftBtn != null) {
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLeftNaviBtnClick(leftBtn);
                    }
                });
            }
            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRightNaviBtnClick(rightBtn);
                    }
                });
            }
        }
    }

    /**
     * 导航栏左边的按钮点击回调
     *
     * @param view 视图
     */
    protected void onLeftNaviBtnClick(View view) {
        baseHelper().goBack();
    }

    /**
     * 导航栏右边的按钮点击回调
     *
     * @param view 视图
     */
    protected void onRightNaviBtnClick(View view) {

    }

    /////////////////错误显示页////////////////////
    public void showNetworkErrorView(RetryListener retryListener, boolean darkColor) {
        View netErrorView = getActivity().getLayoutInflater().inflate(R.layout.layout_network_error, null);
        // When darkColor is true, the icon switches to the light variant and the text to white.
        if (darkColor) {
            ((ImageView) netErrorView.findViewById(R.id.errView)).setImageResource(R.drawable.icon_network_error_light);
            ((TextView) netErrorView.findViewById(R.id.errText)).setTextColor(Color.WHITE);
        }
        // Does nothing when there is no view or an error view is already present, so repeated
        // calls add only one copy; a root that is neither a LinearLayout nor a RelativeLayout gets
        // no view added but still reaches showErrorState and the listener.
        if (getView() != null && getView().findViewById(R.id.netErrorView) == null) {
            if (getView() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                ((LinearLayout) getView()).addView(netErrorView, params);
            } else if (getView() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout) getView()).addView(netErrorView, params);
            }
            baseActivity.baseHelper().showErrorState();
            netErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click with no retry listener does nothing and leaves the error view shown.
                    if (retryListener != null) {
                        retryListener.onRetry(view);
                        hideNetworkErrorView();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the view or the error child is missing; the root is cast to ViewGroup to
     * remove the child.
     */
    public void hideNetworkErrorView() {
        if (getView() != null) {
            View netErrorView = getView().findViewById(R.id.netErrorView);
            if (netErrorView != null) {
                ((ViewGroup) getView()).removeView(netErrorView);
            }
        }
    }


    /**
     * Empty default for NetworkErrorListener; subclasses override it to react to a failed call.
     */
    public void onNetWorkError(Call call, int errCode, String msg) {
    }
}
