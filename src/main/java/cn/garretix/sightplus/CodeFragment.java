/*
 * Shows a scanning screen. onCreateView inflates fragment_code, starts the camera_scan_line
 * animation on one image, and sends taps on a second image to a CodeFragmentClickListener built
 * with this fragment. onHiddenChanged restarts that animation each time the fragment becomes
 * visible again. handleVerifyState turns a verification state and a count into a toast, and on
 * success leaves the screen through the host's back handling. The host activity must implement
 * OnCodeFragmentInteractionListener, which onAttach checks.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.Toaster;

import unnamed.CodeFragmentClickListener;
import unnamed.OnCodeFragmentInteractionListener;

public class CodeFragment extends Fragment {
    private final String tag = getClass().getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private Animation animation;
    private ImageView animImage;
    private ImageView actionImage;

    private OnCodeFragmentInteractionListener listener;

    public CodeFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle through setArguments, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static CodeFragment newInstance(String param1, String param2) {
        CodeFragment fragment = new CodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The state must not be null, because a switch on a null String throws NullPointerException.
     * Unknown states fall to default and do nothing. For states "2" and "4", count must parse as
     * an int: "3" is formatted into the message, while "x" throws NumberFormatException.
     */
    public void handleVerifyState(String state, String count) {
        ArLog.d(tag, "onVerifyStateChanged state : " + state + " arg: " + count);
        String msg ;
        switch (state) {
            case "1" :
                Toaster.showToast(getActivity(), R.string.toast_connect_failed);
                break;
            case "2" :
                msg = String.format(getString(R.string.toast_verify_success), Integer.valueOf(count));
                Toaster.showCustomToast(getActivity(), msg);

                // After the success toast, the host's onBackPressed closes this screen just as the
                // back key would.
                getActivity().onBackPressed();
                break;
            case "3" :
                Toaster.showToast(getActivity(), R.string.toast_get_verify_failed);
                break;
            case "4" :
                msg = String.format(getString(R.string.toast_verify_failed), Integer.valueOf(count));
                Toaster.showCustomToast(getActivity(), msg);
                break;
            case "5" :
                Toaster.showToast(getActivity(), R.string.toast_verifying);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that lacks the interface. The exception is rethrown with
            // the host's toString in the message, so the error names the activity.
            listener = (OnCodeFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the public constructor instead of
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Built once per instance with a reference to this fragment, then attached to the action image
     * in onCreateView.
     */
    private View.OnClickListener clickListener = new CodeFragmentClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_code, container, false);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.camera_scan_line);
        animImage = (ImageView) result.findViewById(R.id.anim_image);
        actionImage = (ImageView) result.findViewById(R.id.action_image);
        actionImage.setOnClickListener(clickListener);
        animImage.startAnimation(animation);
        ArLog.d(tag, "onCreateView");
        return result;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        ArLog.d(tag, "onHiddenChanged: " + hidden);

        if (!hidden) {
            // Clearing first makes the animation start again from its beginning instead of
            // continuing. animImage is only set in onCreateView, so this relies on the view having
            // been created.
            animImage.clearAnimation();
            animImage.startAnimation(animation);
        }
    }

}
