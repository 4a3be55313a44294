/*
 * Lets the user type a six-character code or pick one from a saved history list, then hands that
 * code to ArController.handleCode and leaves the page. onCreateView loads the history from
 * MarkCodeManager, and the same list object backs HistoryAdapter, so adapter insertions and
 * removals change marks directly; getView writes marks back through saveMarks. The submit button
 * and the keyboard's Go action both go through submitCode, which checks connectivity and the
 * six-character length. appendDigit and deleteLastDigit edit the field from outside, and the text
 * watcher keeps the submit and clear buttons in step with its length.
 */
package cn.garretix.sightplus.domain.ar;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.model.MarkCode;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArController;
import unnamed.MarkCodeManager;

public class InputFragment extends BaseFragment implements
        TextView.OnEditorActionListener {

    /**
     * Caches a row's three views in its tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        TextView codeText;
        TextView descText;
        ImageView topIcon;
    }

    /**
     * Renders saved codes and lets each row be pinned; pinned entries are kept together at the
     * start of the list.
     */
    public class HistoryAdapter extends ArrayAdapter<MarkCode> {
        public ArrayList<MarkCode> items;

        public HistoryAdapter(Context context, int textViewResourceId,
                              List<MarkCode> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Uses the code at the head of the list as the edit field's hint; a null or empty list
         * leaves the hint unchanged.
         */
        public void updateItems(ArrayList<MarkCode> markList) {
            items = markList;
            if (items != null && items.size() > 0) {
                codeEdit.setHint(items.get(0).getCode());
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled one is passed in, and its holder is
                // stored with setTag; the else branch relies on every recycled row having received
                // a holder here.
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.frag_input_list_item, parent, false);
                holder = new ViewHolder();
                holder.codeText = (TextView) convertView
                        .findViewById(R.id.frag_input_code);
                holder.descText = (TextView) convertView
                        .findViewById(R.id.frag_input_desc);
                holder.topIcon = (ImageView) convertView
                        .findViewById(R.id.frag_input_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MarkCode mCode = getItem(position);
            holder.codeText.setText(mCode.getCode());
            holder.descText.setText(mCode.getDesc());
            holder.topIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed first, so its new position is worked out without it. An
                    // unpinned entry becomes pinned and goes to index 0; a pinned entry becomes
                    // unpinned and goes right after the remaining pinned ones. Example: in [A*,
                    // B*, C, D], tapping B leaves [A*, C, D] with one pinned entry, so B is
                    // inserted at index 1; tapping D instead gives [D*, A*, B*, C].
                    remove(mCode);
                    if (!mCode.istop()) {
                        mCode.setIstop(true);
                        insert(mCode, 0);
                    } else {
                        mCode.setIstop(false);
                        int topcount = 0;
                        // marks is the adapter's backing list, so after the remove it holds only
                        // the other entries, and the count equals the pinned rows that stay in
                        // front.
                        for (MarkCode item : marks) {
                            if (item != null && item.istop())
                                topcount++;
                        }
                        insert(mCode, topcount);
                    }
                }
            });
            if (mCode.istop()) {
                holder.topIcon.setImageResource(R.drawable.input_top);
            } else {
                holder.topIcon.setImageResource(R.drawable.input_top_ori);
            }

            // Saves the whole list, including any reordering from the pin button, each time a row
            // is bound.
            MarkCodeManager.getInstance(getActivity().getApplicationContext())
                    .saveMarks(marks);
            return convertView;
        }
    }

    /**
     * Backing list shared with HistoryAdapter; after onCreateView it is not null, because a
     * missing saved list is replaced by an empty one.
     */
    private ArrayList<MarkCode> marks;
    private final String tag = this.getClass().getSimpleName();
    private HistoryAdapter adapter;

    private ListView historyList;

    private EditText codeEdit;

    private TextView clearHistoryButton;

    private TextView submitButton;

    private ImageView clearButton;

    private ImageButton backButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.input_back_nav:
                    // The keyboard is hidden and ArController resumes the preview before the page
                    // is popped.
                    baseHelper().hideKeyboard();
                    ArController.resumePreview();
                    getActivity().onBackPressed();
                    break;
                case R.id.input_edit_bt:
                    submitCode();
                    break;
                case R.id.input_edit_img:
                    codeEdit.setText("");
                    break;
                // Saving null clears the stored history; clear then empties the adapter and,
                // through the shared list, marks as well.
                case R.id.ib_clear_history:
                    MarkCodeManager.getInstance(getActivity().getApplicationContext())
                            .saveMarks(null);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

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
        ArLog.d(tag, " onCreateView ");
        View frag = inflater.inflate(R.layout.fragment_input, container, false);

        codeEdit = (EditText) frag.findViewById(R.id.input_edit_text);
        codeEdit.requestFocus();
        clearButton = (ImageView) frag.findViewById(R.id.input_edit_img);
        backButton = (ImageButton) frag.findViewById(R.id.input_back_nav);
        submitButton = (TextView) frag.findViewById(R.id.input_edit_bt);
        clearHistoryButton = (TextView) frag
                .findViewById(R.id.ib_clear_history);

        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 检查外面的提交按钮
                if (codeEdit.getText().length() == 6) {
                    submitButton.setBackgroundResource(R.drawable.mark_act);
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(
                            R.color.button_pressed));
                } else {
                    submitButton.setBackgroundResource(R.drawable.mark_org);
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(
                            R.color.t_me_149));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 检查里面的清除按钮
                if (codeEdit.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

        });

        // The Go key is routed to onEditorAction, which submits the same way as the button.
        this.codeEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        this.codeEdit.setOnEditorActionListener(this);
        this.backButton.setOnClickListener(clickListener);
        this.submitButton.setOnClickListener(clickListener);
        this.clearButton.setOnClickListener(clickListener);
        this.clearHistoryButton.setOnClickListener(clickListener);

        historyList = (ListView) frag.findViewById(R.id.input_lv);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toaster.showToast(view.getContext().getApplicationContext(),
                        "current item selected");
            }
        });

        // A null result from storage means there is no history yet; the empty list keeps the
        // logging loop and the adapter working.
        marks = MarkCodeManager.getInstance(getActivity()
                .getApplicationContext()).getCodes();
        if (marks == null) {
            marks = new ArrayList<MarkCode>();
        }
        for (MarkCode mc : marks) {
            Log.d("garretix", "mc code:" + mc.getCode() + " desc: "
                    + mc.getDesc());
        }
        adapter = new HistoryAdapter(this.getActivity(),
                R.layout.frag_input_list_item, marks);
        adapter.updateItems(marks);
        historyList.setAdapter(adapter);
        // Selecting a history row submits that row's code at once, without the network or length
        // checks in submitCode. position indexes marks because marks is the adapter's backing
        // list.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MarkCode m_code = marks.get(position);
                ArLog.d(tag, "submit code: " + m_code.getCode());
                ArController.handleCode(m_code.getCode());
                baseHelper().hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        baseHelper().showKeyboard();
        return frag;
    }

    /**
     * Appends the decimal text of digit, so 7 appends "7"; there is no range check, so 12 appends
     * "12".
     */
    public void appendDigit(int digit) {
        codeEdit.append("" + digit);
    }

    /**
     * Removes the final character only when there is one: "1234" becomes "123", and an empty field
     * stays empty.
     */
    public void deleteLastDigit() {
        Editable edit = codeEdit.getText();
        int lastInd = edit.length();
        if (lastInd > 0)
            edit.delete(lastInd - 1, lastInd);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitCode();
        }
        return true;
    }


    /**
     * With no network, only a load-failed toast is shown and the text is kept. With a network, any
     * code whose length is not six is ignored without a message; a six-character code goes to
     * ArController, and the keyboard is hidden before the page closes.
     */
    private void submitCode() {
        // 把网络判断放在这里检查
        boolean isNetworkActive = NetWorkUtils.isNetWorkConn(getActivity());
        if (!isNetworkActive) {
            Toaster.showToast(getActivity(), R.string.msg_load_failed);
        } else {
            String code = codeEdit.getText().toString();
            if (code.length() == 6) {
                ArLog.d(tag, "input code: " + code.toString());
                ArController.handleCode(code);
                baseHelper().hideKeyboard();
                getActivity().onBackPressed();
            }
        }
    }

}
