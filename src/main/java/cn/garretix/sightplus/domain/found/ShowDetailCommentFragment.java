/*
 * Shows the comments of one activity in a dialog list and lets a signed-in user add one; the
 * activity's id arrives in the arguments. loadComments fetches page 1 and rewrites the adapter as
 * "nickName: content" lines, and it shows the empty view when nothing came back or the request
 * failed. onClick checks the token, then the text, and then posts the comment. On success it
 * clears the box and calls loadComments again, so the new comment appears only through a fresh
 * fetch.
 */
package cn.garretix.sightplus.domain.found;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.net.RequestWrapper;
import cn.garretix.sightplus.net.VolleyManager;

/**
 * Comments of the show on the current detail page, as a dialog: the first page of comments and a
 * box to add one (login first).
 */
public class ShowDetailCommentFragment extends DialogFragment implements View.OnClickListener {

    public interface CommentListener {
    }

    /**
     * An absolute address used only for posting; the list is read from
     * RequestWrapper.Get_Activity_Comment.
     */
    static final String ADD_COMMENT = "https://mobile-app.example/user-comment/add-activity-comment";

    private String activityId;
    private ArrayAdapter<String> adapter;
    private View emptyView;
    private EditText input;

    /**
     * The arguments travel in a Bundle, so they survive recreation; item must be Parcelable to go
     * through putParcelable.
     */
    public static ShowDetailCommentFragment newInstance(String activityId, ShowListModel.ResultEntity.ItemsEntity item,
                                                        CommentListener listener) {
        ShowDetailCommentFragment fragment = new ShowDetailCommentFragment();
        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before loadComments needs it for the query.
        activityId = getArguments().getString("activityId");
        View view = inflater.inflate(R.layout.fragment_show_detail_comment, container, false);
        // A plain string adapter: each comment becomes one preformatted line, and the list keeps
        // no other comment data.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.show_comment_list)).setAdapter(adapter);
        emptyView = view.findViewById(R.id.show_comment_empty);
        input = view.findViewById(R.id.show_comment_input);
        view.findViewById(R.id.show_comment_send).setOnClickListener(this);
        loadComments();
        return view;
    }

    private void loadComments() {
        // Always page 1, so this dialog offers no way to load older comments.
        String url = RequestWrapper.Get_Activity_Comment + "?id=" + activityId + "&page=1";
        VolleyManager.getInstance(getActivity()).FJRequestWrapper(Request.Method.GET, url, new HashMap<String, String>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = response.optJSONObject("result");
                        // A missing result or a missing items array gives an empty list and the
                        // empty view, not an exception.
                        JSONArray items = result == null ? null : result.optJSONArray("items");
                        // Cleared first, so a reload after posting replaces the list instead of
                        // adding duplicates.
                        adapter.clear();
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject comment = items.optJSONObject(i);
                            // optString gives an empty string for missing keys, so a comment
                            // without a nickname shows as ": text".
                            adapter.add(comment.optString("nickName") + ": " + comment.optString("content"));
                        }
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the empty view changes; entries from an earlier load stay in the
                        // adapter.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        String token = SightPlusApplication.getApplication().user().getToken();
        // An empty token means nobody is signed in: the user is sent to login with request code
        // 201, and nothing is posted.
        if (token.length() == 0) {
            NavigateUtils.navigateToLogin(getActivity(), 201);
            return;
        }
        String content = input.getText().toString().trim();
        // Blank text is dropped silently, with no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", activityId);
        params.put("content", content);
        VolleyManager.getInstance(getActivity()).FJRequestWrapper(Request.Method.POST, ADD_COMMENT, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // "0" is the success code; any other value, including an empty one, is
                        // shown raw in a toast.
                        if ("0".equals(response.optString("errorCode"))) {
                            input.setText("");
                            loadComments();
                        } else if (getActivity() != null) {
                            Toaster.showToast(getActivity(), response.optString("errorCode"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            Toaster.showToast(getActivity(), R.string.found_net_wrong);
                        }
                    }
                });
    }
}
