/*
 * Shows a scanning screen with a looping scan-line animation and a back button, and turns
 * verification state codes passed to onVerifyStateChanged into toasts or navigation. onCreateView
 * loads and starts the animation, onHiddenChanged restarts it whenever the fragment is shown
 * again, and the back button clears it before leaving. onDestroy tells ArController the page was
 * left, so that call happens once per fragment instance and not on each hide.
 */
package cn.garretix.sightplus.domain.ar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.Toaster;

import com.calletix.kendal.commonframe.base.BaseFragment;

import unnamed.ArController;

public class CodeFragment extends BaseFragment {
    private final String tag = this.getClass().getSimpleName();

    private Animation lineAnimation;

    private ImageView backView;
    private ImageView lineView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code_frag_back:
                    // The scan line is stopped before the activity handles the back press.
                    lineView.clearAnimation();
                    getActivity().onBackPressed();
                    break;
            }
        }
    };


    /**
     * Both strings go into the arguments bundle under "param1" and "param2", which onCreate reads
     * back; arguments are kept when the fragment is recreated, unlike constructor parameters.
     */
    public static CodeFragment newInstance(String p1, String p2) {
        CodeFragment frag = new CodeFragment();
        Bundle args = new Bundle();
        args.putString("param1", p1);
        args.putString("param2", p2);
        frag.setArguments(args);
        return frag;
    }

    private String param1;
    private String param2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.fragment_code, container, false);


        lineAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.code_line_scan);

        lineView = (ImageView) frag.findViewById(R.id.code_frag_line);
        backView = (ImageView) frag.findViewById(R.id.code_frag_back);
        backView.setOnClickListener(backClickListener);
        lineView.startAnimation(lineAnimation);
        ArLog.d(this.tag, "onCreateView");
        return frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ArLog.d(tag, "onHiddenChanged: " + hidden);
        if (!hidden) {
            // Clearing first makes startAnimation restart the scan line from its beginning each
            // time the fragment becomes visible.
            lineView.clearAnimation();
            lineView.startAnimation(lineAnimation);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ArController.onLeaveCodePage();
    }

    /**
     * code selects the reaction; any value other than "1" through "5" is ignored, and a null code
     * throws NullPointerException from the string switch. For "2" and "4", arg must parse as an
     * integer, e.g. "3", or Integer.valueOf throws NumberFormatException.
     */
    public void onVerifyStateChanged(String code, String arg) {
        ArLog.d(tag, "onVerifyStateChanged state : " + code + " arg: " + arg);
        switch (code) {
            case "1":
                Toaster.showToast(this.getActivity(), R.string.barcode_dialog_verifying);
                break;
            case "2":

                // arg is the number filled into the barcode_success_times format; after the toast,
                // the page is closed through the activity's back handling.
                String msg = String.format(getString(R.string.barcode_success_times), Integer.valueOf(arg));
                Toaster.showCustomToast(this.getActivity(), msg);
                getActivity().onBackPressed();
                break;
            case "3":
                Toaster.showToast(this.getActivity(), R.string.barcode_dialog_wrong);
                break;
            case "4":
                String noTimesMsg = String.format(getString(R.string.barcode_dialog_no_times), Integer.valueOf(arg));
                Toaster.showCustomToast(this.getActivity(), noTimesMsg);
                break;
            case "5":
                Toaster.showToast(this.getActivity(), R.string.barcode_dialog_net_failed);
                break;
        }
    }

}
