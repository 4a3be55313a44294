/*
 * Lets the user type a code, either on the keyboard or through digit buttons using appendDigit and
 * deleteLastDigit. The code is submitted when the confirm view is clicked or the keyboard's Go
 * action fires. submitCode needs a network connection and exactly six characters; it then passes
 * the code to UnityReceiver.handleCode, records analytics, hides the keyboard and runs the
 * activity's back handling. The view also lists saved MarkCode entries from MarkCodeManager. The
 * host activity must implement InputInteractionListener, or attaching throws.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.sightplus.model.MarkCode;
import cn.garretix.sightplus.unity.UnityReceiver;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.NetWorkUtils;
import cn.garretix.sightplus.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.CodeTextWatcher;
import unnamed.InputClickListener;
import unnamed.InputInteractionListener;
import unnamed.MarkCodeAdapter;
import unnamed.MarkCodeItemClickListener;
import unnamed.MarkCodeManager;
import unnamed.MarkCodeSelectListener;

public class InputFragment extends Fragment implements TextView.OnEditorActionListener{

    /**
     * Argument keys written by newInstance and read back under the same names in onCreate.
     */
    private static final String PARAM1 = "param1";
    private static final String PARAM2 = "param2";


    private String firstArg;
    private String secondArg;

    private EditText codeInput;
    private ImageButton deleteButton;
    private TextView confirmText;
    private static int fragmentCount = 0;
    private ImageView clearImage;
    private InputInteractionListener inputListener;
    private final String logTag = this.getClass().getSimpleName();

    // the followings are used in history code part
    private ListView historyList;
    private ArrayList<MarkCode> markCodes;
    private MarkCodeAdapter codeAdapter;

    /**
     * Static getters give the listener classes access to the private views.
     */
    public static EditText getCodeInput(InputFragment ins) {
        return ins.codeInput;
    }

    public static ImageView getClearImage(InputFragment ins) {
        return ins.clearImage;
    }

    public static TextView getConfirmText(InputFragment ins) {
        return ins.confirmText;
    }

    /**
     * Passes the values as arguments rather than constructor parameters, because the framework
     * recreates fragments through the empty constructor and restores only the arguments bundle.
     */
    public static InputFragment newInstance(String param1, String param2) {
        InputFragment fragment = new InputFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1, param1);
        args.putString(PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null) {
            firstArg = getArguments().getString(PARAM1);
            secondArg = getArguments().getString(PARAM2);
        }

    }

    public static String getLogTag(InputFragment ins) {
        return ins.logTag;
    }

    public static ArrayList getMarkCodes(InputFragment ins) {
        return ins.markCodes;
    }

    public static void callSubmitCode(InputFragment ins) {
        ins.submitCode();
    }

    /**
     * Built as a field initializer, so the listener holds this fragment before any view exists.
     */
    private View.OnClickListener clickHandler = new InputClickListener(this);

    /**
     * The first analytics event is sent on every attempt, including ones that go no further.
     * Without a network a toast is shown. With a network, any length other than 6 is ignored with
     * no message, so "12345" does nothing and "123456" is submitted.
     */
    private void submitCode() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("action", "searchVC");
        Analytics.onEvent(getActivity(), "confirmButton", "click", properties);
        if (!NetWorkUtils.isNetWorkConn(getActivity())) {
            Toaster.showToast(getActivity(), R.string.toast_invalid_network);
        } else {
            String code = codeInput.getText().toString();
            if (code.length() == 6) {
                ArLog.d(logTag, "input code: " + code);
                UnityReceiver.handleCode(code);
                Map<String, String> successProperties = new HashMap<String, String>();
                successProperties.put("action", "searchVC");
                Analytics.onEvent(getActivity(), "checkCodeSuccess", "click", successProperties);
                // The keyboard is hidden before the activity's back handling runs.
                InputMethodManager manager = ((InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Removes one character from the end: for "123", total is 3 and delete(2, 3) leaves "12". An
     * empty field is left as it is.
     */
    public void deleteLastDigit() {
        Editable text = codeInput.getText();
        int total = text.length();
        if (total > 0) {
            codeInput.getText().delete(total - 1, total);
        }
    }

    /**
     * Appends the decimal text of digit, so 7 adds "7"; a value such as 12 would add two
     * characters.
     */
    public void appendDigit(int digit) {
        codeInput.append(digit + "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ArLog.d(logTag, " onCreateView ");
        View rootView = inflater.inflate(R.layout.fragment_input, container, false);
        this.codeInput = (EditText) rootView.findViewById(R.id.VCInput);
        // Asks for the soft keyboard to show when the window gets focus, and focuses the code
        // field so typing goes there.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.codeInput.requestFocus();
        clearImage = (ImageView) rootView.findViewById(R.id.ClearImage);
        deleteButton = (ImageButton) rootView.findViewById(R.id.InputDelete);
        confirmText = (TextView) rootView.findViewById(R.id.Confirm);

        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        codeInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        codeInput.setOnEditorActionListener(this);

        deleteButton.setOnClickListener(clickHandler);
        confirmText.setOnClickListener(clickHandler);
        clearImage.setOnClickListener(clickHandler);

        historyList = (ListView) rootView.findViewById(R.id.HistoryListView);
        historyList.setOnItemClickListener(new MarkCodeItemClickListener(this));

        MarkCodeManager manager = MarkCodeManager.getInstance(this.getActivity().getApplicationContext());
        // The same list is kept in markCodes, handed to the adapter and exposed through
        // getMarkCodes.
        markCodes = manager.getCodes();
        for (MarkCode mc: markCodes) {
            Log.d("garretix", "mc code:" + mc.getCode() + " desc: " + mc.getDesc());
        }
        this.codeAdapter = new MarkCodeAdapter(this, getActivity(), R.layout.item_mark_code, this.markCodes);
        codeAdapter.setMarkCodes(this.markCodes);
        this.historyList.setAdapter(codeAdapter);
        // A ListView keeps one item-click listener, so this replaces the MarkCodeItemClickListener
        // set above.
        this.historyList.setOnItemClickListener(new MarkCodeSelectListener(this));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface gets a ClassCastException
            // whose message names the activity.
            inputListener = (InputInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        inputListener = null;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Go action submits, but true is returned for every action, so each one is
        // treated as consumed.
        if (actionId == EditorInfo.IME_ACTION_GO)
            submitCode();
        return true;
    }

    @Override
    public void onResume() {
        // On each resume the input method is asked, with SHOW_IMPLICIT, to show the keyboard for
        // the code field.
        ArLog.d(logTag, " onResume ");
        super.onResume();
        ((InputMethodManager) (getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE)))
                .showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
