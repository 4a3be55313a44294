/*
 * Runs the search screen inside FoundActivity. It shows cached hot-search tags and stored search
 * history in a header above a history list. Keywords that are typed, picked from history or tapped
 * as tags go to SearchPresenter, and the presenter's SearchContract.View callbacks fill a second,
 * grouped result list wrapped in a StatusSwitchLayout. A keyword of exactly six digits skips the
 * search and is handed to the host's "main_input" fragment. A successful search with hits is
 * written to HistoryStore and to the in-memory history list, and its show items are converted into
 * ItemsEntity objects for the detail pager. Starting playback hides this fragment and a fixed set
 * of tagged fragments.
 */
package cn.garretix.sightplus.domain.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.SharedPreferencesUtil;
import cn.garretix.sightplus.general.widget.FlowLayout;
import cn.garretix.sightplus.general.widget.StatusSwitchLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AvatarPickerUtil;
import unnamed.Analytics;
import unnamed.HistoryAdapter;
import unnamed.HistoryStore;
import unnamed.SearchContract;
import unnamed.SearchPresenter;
import unnamed.SearchResultAdapter;

/**
 * One object serves as text watcher, click listener, IME action listener, history click listener
 * and presenter view, so these callbacks share the fields below and branch on view ids or action
 * codes.
 */
public class SearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, ShowDetailFragment.PageScrollListener, HistoryAdapter.OnHistoryClickListener, SearchContract.View {

    private EditText searchInput;
    private ImageView deleteInputButton, deleteHistoryButton;
    private TextView cancelButton;
    private RecyclerView searchList;
    private ViewGroup headerView;
    private RelativeLayout searchResultContainer;
    private RecyclerView groupListView;
    private StatusSwitchLayout statusLayout;
    private Activity activity;
    /**
     * initView replaces this list with the store's list and hands that same instance to
     * historyAdapter, so clearing or inserting here changes the adapter's data before
     * notifyDataChanged.
     */
    private ArrayList<HistoryBean> historyList = new ArrayList<>();
    private HistoryStore historyStore;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Last submitted keyword; the reload button, load-more and history recording all reuse it, and
     * it stays null until the first search or history tap.
     */
    private String currentKeyword;
    private HistoryAdapter historyAdapter;
    /**
     * Handed to SearchResultAdapter at construction; each successful response is merged in with
     * putAll, so keys such as "arList" and "showList" are overwritten by the latest search.
     */
    private HashMap<String, SearchResultBean.SearchOutBean> searchResults = new HashMap<>();
    /**
     * Rebuilt from the "showList" items on every successful search and passed to the show detail
     * screen as its pager data.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> showItems = new ArrayList<>();
    private FlowLayout hotSearchLayout;
    private SearchPresenter searchPresenter = new SearchPresenter(this);
    /**
     * searchKeyword sets this true before each request, and onSearchSuccess applies a response
     * only while it is true.
     */
    private boolean awaitingResult = true;
    private RelativeLayout historyNotice;
    /**
     * Static, so the value set from the "search_from" argument outlives this instance and is
     * shared with any other; a missing key leaves it null, which the equals checks in
     * updateSpecialTag tolerate.
     */
    public static String searchFrom = "";
    public String specialClickTag;
    /**
     * Five dp in pixels, used as top and bottom padding of the hot-search tag layout.
     */
    private int flowPadding;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FoundActivity, otherwise these casts throw ClassCastException.
        super.onAttach(activity);
        // Kept for building views and calling utilities, since most of the code below uses this
        // field rather than getActivity().
        this.activity = activity;
        ((FoundActivity) getActivity()).onSearchAttached();
        ((FoundActivity) getActivity()).setBottomBarVisible(false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchFrom = bundle.getString("search_from");
        }
        historyStore = new HistoryStore(activity);
        searchInput = (EditText) rootView.findViewById(R.id.search_input_text);
        deleteInputButton = (ImageView) rootView.findViewById(R.id.search_delete_input);
        searchList = (RecyclerView) rootView.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(activity));
        // Inflated against searchList without attaching it, so it gets RecyclerView layout params;
        // addHeaderView then makes the hot tags and history notice scroll above the history rows.
        headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.search_header_view, searchList, false);
        deleteHistoryButton = (ImageView) headerView.findViewById(R.id.header_search_delete_history);
        historyNotice = (RelativeLayout) headerView.findViewById(R.id.search_history_notice);
        hotSearchLayout = (FlowLayout) headerView.findViewById(R.id.header_search_hot);
        // For example, with a density of 2.0, dpToPx(5) computes 5 * 2 + 0.5 = 10.5, which
        // truncates to 10 px.
        flowPadding = dpToPx(5f);
        hotSearchLayout.setPadding(0, flowPadding, 0, flowPadding);
        // Cached tags are drawn at once, before the presenter delivers fresh ones to
        // renderHotSearch.
        loadHotSearch();
        historyList = historyStore.getHistory();
        // The "history" heading is shown only when at least one stored entry exists.
        if (historyList.size() <= 0) {
            historyNotice.setVisibility(View.GONE);
        } else {
            historyNotice.setVisibility(View.VISIBLE);
        }
        historyAdapter = new HistoryAdapter(activity, historyList);
        historyAdapter.addHeaderView(headerView);
        historyAdapter.setOnHistoryClickListener(this);
        searchList.setAdapter(historyAdapter);
        cancelButton = (TextView) rootView.findViewById(R.id.search_cancell);
        searchResultContainer = (RelativeLayout) rootView.findViewById(R.id.search_result_container);
        deleteHistoryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        deleteInputButton.setOnClickListener(this);
        groupListView = (RecyclerView) rootView.findViewById(R.id.group_list_view);
        statusLayout = (StatusSwitchLayout) rootView.findViewById(R.id.status_layout);
        // statusLayout switches groupListView between loading, content, no-data and failure
        // states.
        statusLayout.setContentView(groupListView);
        statusLayout.getvFailureReload().setOnClickListener(this);
        groupListView.setLayoutManager(new LinearLayoutManager(activity));
        searchResultAdapter = new SearchResultAdapter(activity, searchResults);
        searchResultAdapter.setOnResultClickListener(resultClickListener);
        groupListView.setAdapter(searchResultAdapter);
        // Being offline only raises a toast; setup continues, and the presenter is still
        // initialised below.
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            baseHelper().showToast(getString(R.string.found_net_wrong));
        }
        // Called last, after every view and adapter is set, because the SearchContract.View
        // callbacks below touch them.
        searchPresenter.init();
    }

    /**
     * Parses the JSON list stored under "hot_search" by saveHotSearch and adds one plain TextView
     * per title. These cached tags get no click listener until renderHotSearch rebuilds them.
     * Malformed JSON is caught and leaves the layout empty.
     */
    private void loadHotSearch() {
        try {
            String hotSearchList = SharedPreferencesUtil.getString(activity, "hot_search");
            if (!TextUtils.isEmpty(hotSearchList)) {
                ArrayList<HotSearchBean.HotBean> cacheHotList = new Gson().fromJson(hotSearchList, new TypeToken<ArrayList<HotSearchBean.HotBean>>() {
                }.getType());
                if (cacheHotList != null && cacheHotList.size() > 0) {
                    for (int i = 0; i < cacheHotList.size(); i++) {
                        String title = cacheHotList.get(i).title;
                        TextView tv = new TextView(activity);
                        tv.setText(title);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.selector_rectangle_gray_bg);
                        hotSearchLayout.addView(tv);
                    }
                }

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void saveHotSearch(ArrayList<HotSearchBean.HotBean> hotList) {
        // A null list leaves the earlier cache in place instead of storing Gson's output for null.
        if (hotList == null) {
            return;
        }
        SharedPreferencesUtil.insertString(activity, "hot_search", new Gson().toJson(hotList));
    }

    /**
     * Checks run in order: detached does nothing, offline shows a toast, and an empty token opens
     * login with request code 199. Otherwise the "prompt_play" flag is written the first time,
     * then a null entity stops. A valid entity sets the model type, plays by code, logs
     * "ShowARPlay" and hides the search fragments.
     */
    private void playShow(SearchResultBean.SearchBean itemsEntity) {
        if (getActivity() == null) {
            return;
        }
        if (!NetWorkUtils.isNetWorkConn(getActivity())) {
            baseHelper().showToast(getString(R.string.scan_net_wrong));
        } else {
            if (((SightPlusApplication) getActivity().getApplication()).user().getToken().length() <= 0) {
                NavigateUtils.navigateToLogin(getActivity(), 199);
            } else {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (sp.getString("prompt_play", null) == null) {//play for the first time
                    sp.edit().putString("prompt_play", "1").apply();
                }
                // This null check comes after the "prompt_play" flag is written, so the flag is
                // set even when nothing plays.
                if (itemsEntity == null) {
                    ArLog.d(TAG, "no info to play");
                    return;
                }
                SightPlusApplication.getApplication().curModelType = itemsEntity.modelType;
                ((FoundActivity) getActivity()).playByCode(itemsEntity.code);
                Map params = new HashMap();
                params.put("label", itemsEntity.activityId);
                Analytics.onEvent(getActivity(), "ShowARPlay", "click", params);
                hideSearchFragments();
            }
        }
    }

    /**
     * Hides this fragment, then every listed tag that is currently visible.
     * executePendingTransactions applies those commits at once, before updateSpecialTag runs.
     */
    public void hideSearchFragments() {
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state.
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
        updateSpecialTag();
    }

    private void updateSpecialTag() {
        // Only entry from "enter_from_special" changes state; the found and scan sources leave
        // specialClickTag unchanged.
        if ("enter_from_special".equals(searchFrom)) {//special play click
            specialClickTag = "enter_from_special_click_play";
        } else if ("enter_from_found".equals(searchFrom)) {
        } else if ("enter_from_scan".equals(searchFrom)) {
        }
    }

    private SearchResultAdapter.OnResultClickListener resultClickListener = new SearchResultAdapter.OnResultClickListener() {
        @Override
        public void onLoadMore(int position) {
            // Opens the "more" search for the keyword last searched, with the mode value 2.
            NavigateUtils.navigateToSearchMoreFragment(activity, currentKeyword, 2);
        }

        @Override
        public void onAvatarClick(SearchResultBean.SearchBean searchBean, int layoutPosition, int viewType) {
            // A userId of "0" gets a toast instead of a profile page.
            if ("0".equals(searchBean.userId)) {
                baseHelper().showToast(getString(R.string.he_has_no_profile));
            } else {
                NavigateUtils.navigateToOtherPersonMain(activity, searchBean.userId, searchBean.nickName, "", searchBean.bigAvatar);
            }
        }

        @Override
        public void onShowClick(SearchResultBean.SearchBean searchBean, int layoutPosition, int viewType) {
            baseHelper().hideKeyboard();
            // Passes this fragment as the page scroll listener; onPageChanged below ignores the
            // position.
            NavigateUtils.navigateToShowDetail(getActivity(), searchBean.id, viewType, showItems, SearchFragment.this, "type_from_search_or_more");
        }

        @Override
        public void onPlayClick(SearchResultBean.SearchBean searchBean, int layoutPosition, int viewType) {
            playShow(searchBean);
        }
    };

    @Override
    public void onPageChanged(int layoutPosition) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled, and every other action still returns true.
        // Offline returns false so the action is not consumed, and empty trimmed input just does
        // nothing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//do the search operation
            if (!NetWorkUtils.isNetWorkConn(getActivity())) {
                baseHelper().showToast(getString(R.string.msg_load_failed));
                return false;
            }
            currentKeyword = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(currentKeyword)) {
                // For example, " 123456 " trims to "123456" and opens main_input, while "12345" is
                // searched as text.
                if (isSixDigitCode(currentKeyword)) {
                    showMainInput(currentKeyword);
                } else {
                    searchKeyword(currentKeyword);
                }
                baseHelper().hideKeyboard();
            }
        }
        return true;
    }

    /**
     * Shows the result container in its loading state before the request; the language comes from
     * the application, and 1, 0, 0 are passed to the presenter unchanged.
     */
    private void searchKeyword(String keyword) {
        awaitingResult = true;
        searchResultContainer.setVisibility(View.VISIBLE);
        statusLayout.showRequestLayout();
        searchPresenter.search(keyword, ((SightPlusApplication) activity.getApplication()).getLanguage(), 1, 0, 0);
    }

    public void showMainInput(String keyword) {
        ((FoundActivity) activity).showFragment("main_input", 2, true, keyword);
        searchInput.setText("");
    }

    @Override
    public void onHistoryClick(int layoutPosition, final String keyword) {
        baseHelper().hideKeyboard();
        if (searchInput != null) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            currentKeyword = keyword;
            if (isSixDigitCode(keyword)) {
                showMainInput(currentKeyword);
            } else {
                searchKeyword(keyword);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancell:
                baseHelper().hideKeyboard();
                activity.onBackPressed();
                break;
            case R.id.search_delete_input:
                searchInput.setText("");
                break;
            case R.id.loading_failure_reload:
                // Retries the last keyword from the failure layout.
                searchKeyword(currentKeyword);
                break;
            case R.id.header_search_delete_history:
                confirmClearHistory();
                break;
        }
    }

    /**
     * Only a confirmed dialog clears both the in-memory list and the store, hides the heading and
     * refreshes the adapter; cancel does nothing.
     */
    private void confirmClearHistory() {
        AvatarPickerUtil.showDialog(activity, getString(R.string.clear_search_history), getString(R.string.ok), getString(R.string.cancel), new AvatarPickerUtil.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                historyList.clear();
                historyStore.clear();
                historyNotice.setVisibility(View.GONE);
                historyAdapter.notifyDataChanged();
            }

            @Override
            public void onCancel(View view) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing only shows the delete button; results stay visible until the field is emptied,
        // which returns to the history view.
        if (s.length() > 0) {//show the delete button
            deleteInputButton.setVisibility(View.VISIBLE);
        } else {
            deleteInputButton.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.INVISIBLE);
            searchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * matches() needs the whole string to be six digits: "123456" passes, while "1234567" and
     * "12a456" fail.
     */
    public boolean isSixDigitCode(String keyword) {
        Pattern pattern = Pattern.compile("[0-9]{6}");
        Matcher matcher = pattern.matcher(keyword);
        return matcher.matches();
    }

    @Override
    public void onHotSearchLoaded(@Nullable BaseModel data) {
        // Null data is ignored, so the cached tags from loadHotSearch stay on screen.
        if (data != null) {
            renderHotSearch(((HotSearchBean) data).result);
        }
    }

    /**
     * Clears the layout and adds one clickable tag per title. saveHotSearch runs on each pass with
     * the full list, so the cache ends up equal to hotList. An empty list removes every tag and
     * saves nothing.
     */
    private void renderHotSearch(ArrayList<HotSearchBean.HotBean> hotList) {
        if (hotList != null) {
            hotSearchLayout.removeAllViews();
            for (int i = 0; i < hotList.size(); i++) {
                saveHotSearch(hotList);
                final String keyword = hotList.get(i).title;
                TextView tv = new TextView(activity);
                tv.setText(keyword);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.selector_rectangle_gray_bg);
                hotSearchLayout.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHelper().hideKeyboard();
                        if (searchInput != null) {
                            // A six-digit tag goes straight to main_input without being put in the
                            // input field; any other tag is filled in and searched.
                            if (isSixDigitCode(keyword)) {
                                showMainInput(keyword);
                                return;
                            }
                            searchInput.setText(keyword);
                            searchInput.setSelection(keyword.length());
                            currentKeyword = keyword;
                            searchKeyword(keyword);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSearchStart(@Nullable BaseModel data) {

    }

    @Override
    public void onSearchSuccess(@Nullable BaseModel data) {
        // Content is shown first; the no-data layout below may replace it.
        statusLayout.showContentLayout();
        if (awaitingResult && data != null) {
            searchResultAdapter.setKeyword(currentKeyword);
            HashMap<String, SearchResultBean.SearchOutBean> resultMap = ((SearchResultBean) data).result;
            SearchResultBean.SearchOutBean arList = resultMap.get("arList");
            SearchResultBean.SearchOutBean showList = resultMap.get("showList");
            searchResults.putAll(resultMap);
            searchResultAdapter.notifyDataChanged();
            statusLayout.showContentLayout();
            // With no AR or show hits, the no-data layout is used, but only while attached, since
            // getString needs a context.
            if (arList.count == 0 && showList.count == 0) {
                if (isAdded()) {
                    statusLayout.showNoDataLayout(getString(R.string.search_none), R.drawable.empty_search);
                }
            }
            if (arList.count != 0 || showList.count != 0) {
                HistoryBean historyBean = new HistoryBean(currentKeyword, "");
                // keep the stored history within 20 entries
                int count = (int) historyStore.getCount();
                // For example, 23 stored entries give trimTo(3) before the new entry is added.
                if (20 <= count) {
                    historyStore.trimTo(count - 20);
                }
                historyStore.add(historyBean);
                // The in-memory list keeps at most 20 entries, newest first: when full, index 19
                // at the end is dropped before inserting at the front.
                if (!historyList.contains(historyBean)) {
                    if (historyList.size() >= 20) {
                        historyList.remove(19);
                    }
                    historyList.add(0, historyBean);
                    historyAdapter.setData(historyList);
                    // Only turns GONE into VISIBLE; any other visibility is kept.
                    historyNotice.setVisibility(historyNotice.getVisibility() == View.GONE ? View.VISIBLE : historyNotice.getVisibility());
                    historyAdapter.notifyDataChanged();
                }
            }
            // showItems is cleared and refilled even when there are no hits; the result's avatar
            // goes into the entity's bigAvatar.
            ArrayList<SearchResultBean.SearchBean> list = showList.items;
            showItems.clear();
            for (int i = 0; i < list.size(); i++) {
                SearchResultBean.SearchBean tempBean = list.get(i);
                ShowListModel.ResultEntity.ItemsEntity entity = new ShowListModel.ResultEntity.ItemsEntity();
                entity.setNickName(tempBean.nickName);
                entity.setBigAvatar(tempBean.avatar);
                entity.setVideo(tempBean.video);
                entity.setPhoto(tempBean.photo);
                entity.setVideoHeight(tempBean.videoHeight);
                entity.setVideoWidth(tempBean.videoWidth);
                entity.setActivityId(tempBean.activityId);
                entity.setId(tempBean.id);
                entity.setUserId(tempBean.userId);
                entity.setCode(tempBean.code);
                entity.setModelType(tempBean.modelType);
                entity.setShareUrl(tempBean.shareUrl);
                showItems.add(entity);
            }

        }
    }

    @Override
    public void onSearchError(@Nullable BaseModel data) {
        // Shown only while attached: the no-data layout plus a poor-network toast, with no
        // automatic retry.
        if (isAdded()) {
            statusLayout.showNoDataLayout(getString(R.string.search_none), R.drawable.empty_search);
            baseHelper().showToast(getString(R.string.scan_net_poor));
        }
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void hideFragmentByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        // Unknown tags return null and hidden fragments are skipped, so only a visible fragment
        // gets a hide transaction.
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
