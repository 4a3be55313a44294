/*
 * Shows a full-screen splash with an image chosen by campaign channel and a seconds countdown, and
 * makes sure the server state codes are cached. The countdown is a Runnable that reposts itself on
 * a Handler every 1000 ms until its counter reaches zero, and it starts each time the view is
 * created. On each resume the presenter is asked for state codes only while the "state_code"
 * preference is still missing. Its success callback writes the result to that preference as Gson
 * JSON; a failure writes nothing, so the next resume asks again.
 */
package cn.garretix.sightplus;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.garretix.sightplus.domain.login.StateBean;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.CampaignChannel;
import cn.garretix.sightplus.general.utils.PreferenceUtils;

import com.google.gson.Gson;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.calletix.kendal.commonframe.base.FullscreenFragment;

import unnamed.SplashContract;
import unnamed.SplashPresenter;

public class SplashFragment extends FullscreenFragment
        implements SplashContract.SplashView {

    private final String tag = this.getClass().getSimpleName();

    private ImageView splashImage;
    private TextView splashCountdown;
    private VideoView splashVideo;
    private RelativeLayout splashRoot;

    private String firstParam;
    private String secondParam;
    /**
     * Seconds left on the countdown. Starting at 2, the label reads "2s" and then "1s", and the
     * third run sees 0 and stops reposting.
     */
    private int countdown = 2;

    private SplashPresenter presenter = new SplashPresenter(this);

    /**
     * Shows the current value before decrementing and schedules itself again one second later;
     * once countdown is 0 the chain ends with no further post.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                splashCountdown.setText(countdown + "s");
                handler.postDelayed(this, 1000);
                countdown--;
            }
        }
    };
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment; the countdown Runnable is posted through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.guide_go_next:
                    FragmentManager fragmentManager = getFragmentManager();
                    // Looks up the select fragment by the tag MainActivity uses, and adds its
                    // removal to this transaction only when it is present.
                    Fragment fragment = fragmentManager.findFragmentByTag(MainActivity.FRAG_SELECT);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    if (fragment != null) {
                        ArLog.e(tag, "from guide to select, select is not null");
                        transaction.remove(fragment);
                    }

                    splashVideo.setBackgroundColor(getResources().getColor(R.color.t_fd_2A));
                    break;
                default:
                    break;
            }
        }
    };
    private String channelName;

    /**
     * The parameters travel in the arguments Bundle under "param1" and "param2", so the framework
     * can restore them when it recreates the fragment; onCreate reads them back.
     */
    public static SplashFragment newInstance(String param1, String param2) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and both fields then
        // stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        splashRoot = view.findViewById(R.id.splash_root);
        splashImage = view.findViewById(R.id.splash_img);
        splashCountdown = view.findViewById(R.id.splash_tv);

        // 获取渠道信息来设置启动页面
        channelName = CampaignChannel.getChannelName(getActivity());
        // Channel "11" gets its own splash drawable; every other channel name falls through to the
        // default one.
        switch (channelName) {
            case "11":
                try {
                    // An OutOfMemoryError while decoding is swallowed, so the image view is left
                    // empty and the splash still shows.
                    splashImage.setImageResource(R.drawable.huawei_splash);
                } catch (OutOfMemoryError e) {
                }
                break;
            default:
                try {
                    splashImage.setImageResource(R.drawable.default_splash);
                } catch (OutOfMemoryError e) {
                }
                break;
        }
        // Posts the first tick at once, so "2s" appears as soon as the Handler's queue runs it.
        handler.post(countdownTask);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetch the state codes once and cache them
        if (PreferenceUtils.getString(getActivity(), "state_code", null) == null) {
            // The presenter answers later through onStateLoaded or onStateFailed.
            presenter.loadStateCodes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateLoaded(BaseModel result) {
        if (result != null) {
            // The presenter is expected to pass a StateBean here, and only its result part is
            // serialized.
            StateBean state = (StateBean) result;
            Gson gson = new Gson();
            String stateJson = gson.toJson(state.result);
            // The reply may come after Unity has loaded and the splash is gone.
            PreferenceUtils.putString(SightPlusApplication.getContext(), "state_code", stateJson);
        }
    }

    /**
     * Leaves the preference unset, so the check in onResume triggers another load on the next
     * resume.
     */
    @Override
    public void onStateFailed(BaseModel errorResult) {

    }
}
