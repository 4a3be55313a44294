/*
 * Shows one AR show's detail screen. onCreate reads the show id from the intent extras, wires the
 * views to one shared click listener, and requests the show info. The response binds the video,
 * author and counts, then asks CommentAdapter for page 1 of the comments. The adapter appends each
 * page to commentItems, which the activity also reads when a row is tapped to open the reply, copy
 * and delete popup. Like, follow and delete are POSTs that send the logged-in user's token. The
 * static showId and the selected-comment fields are state shared with the nested listeners, and
 * pull to refresh clears the adapter and repeats the whole load.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.garretix.sightplus.Dialog.CmtsShowFragment;
import cn.garretix.sightplus.domain.play.AlsoPlayComment.ArShowCmts.ItemsEntity;
import cn.garretix.sightplus.ResponseModel.ShowDetailEntity.ResultEntity;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.StatusBarUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.CmtsCallback;
import unnamed.CommentListCallback;
import com.squareup.picasso.Picasso;
import unnamed.LikeStore;
import unnamed.LocaleContextWrapper;

public class FoundShowDetailActivity extends Activity implements CmtsCallback, CommentListCallback {

    /**
     * Tag for ArLog messages, taken from the runtime class.
     */
    private final String simpleName = this.getClass().getSimpleName();

    /**
     * Fragment tag under which the share dialog is shown.
     */
    private String sharesType = "shares";
    /**
     * Set only by a show-info response with errorCode "0" and a result, so it is null until then;
     * the action button, follow and onResume's analytics label all check for null before using it.
     */
    private ResultEntity detailEntity;

    private ListView listView;
    private PullToRefreshListView refreshListView;
    /**
     * Backing list of CommentAdapter; onCommentSelected indexes it by the header-adjusted row
     * position, so it must stay the same list the adapter was built with.
     */
    private ArrayList<ItemsEntity> commentItems;

    private CommentAdapter commentAdapter;

    private ImageButton backButton;
    private TextView titleView;

    /**
     * Static, so it is shared by every instance and read directly by the static nested listeners;
     * set from the intent extra in onCreate and overwritten with the entity id in bindShowDetail.
     */
    private static String showId;
    private LinearLayout shareLayout;
    private TextView shareCountView;
    /**
     * A single listener instance dispatches every button of the screen and of the comment popup by
     * view id.
     */
    private android.view.View.OnClickListener clickListener = new DetailClickListener(this);
    private TextView commentInputView;
    private TextView commentCountView;

    /**
     * Filled by onCommentSelected before the popup opens; reply, copy and delete all read these
     * three fields, and the delete request reads the id only when it is sent.
     */
    private String selectedCommentId;
    private String selectedUsername;
    private String selectedContent;

    private TextView userNameView;
    private TextView viewCountView;
    private TextView arTitleView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageView coverView;
    private VideoView videoView;
    private RelativeLayout videoContainer;
    private LinearLayout followLayout;
    private RelativeLayout bottomBar;
    private LinearLayout commentLayout;
    private LinearLayout likeLayout;
    private Button actionButton;
    private ImageButton sendButton;
    private ImageButton shareButton;

    private boolean liked;

    private String attr;
    private CircleImageView avatarView;
    private TextView headerTitle;
    /**
     * Non-null only while the comment popup is open, because PopupDismissListener sets it back to
     * null.
     */
    private PopupWindow popupWindow;
    /**
     * Fragment tag for the comment dialog, shared by reply, new comment and the reopening after
     * login.
     */
    private String cmtsTag = "cmts";

    /**
     * Fills the header with the loaded show and starts the first comment page; called only from
     * ShowInfoResponseListener after errorCode "0" with a non-null result.
     */
    private void bindShowDetail(ResultEntity entity) {
        //获取内容信息
        try {
            // Video errors are caught and logged so the avatar, texts and comments still bind.
            videoView.setVideoURI(Uri.parse(entity.getVideo()));
            videoView.start();
            // When playback ends, the listener makes the video container visible again so a tap
            // can replay it.
            videoView.setOnCompletionListener(new VideoCompletionListener(this));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TAG", e != null ? e.toString() : "videoview got error");
        }

        // Picasso shows the default portrait until the avatar image arrives, and keeps it if the
        // load fails.
        Picasso.with(this)
                .load(entity.getAvatar())
                .placeholder(R.drawable.user_portrait)
                .into(avatarView);

        // An empty user name falls back to the default_user_name string; getUserName() is expected
        // to be non-null here.
        userNameView.setText(entity.getUserName().length() > 0 ? entity.getUserName() : getString(R.string.default_user_name));

        titleView.setText(entity.getTitle());

        viewCountView.setText(entity.getViewCount());
        // An AR title of "Cat" is shown as "#Cat#".
        arTitleView.setText("#" + entity.getArTitle() + "#");

        likeCountView.setText(entity.getLikeCount());


        // Only switches to the liked icon; otherwise the icon stays as the layout set it.
        if (LikeStore.getInstance(getApplicationContext()).isLiked(showId)) {
            likeIcon.setImageResource(R.drawable.icon_likes);
        }

        showId = entity.getId();


        // The list was made INVISIBLE in onCreate and appears only once the header is bound.
        listView.setVisibility(View.VISIBLE);

        // Appends page 1; on a pull to refresh RefreshListener has already cleared the adapter, so
        // items are not doubled.
        commentAdapter.setPage(1);

    }


    public FoundShowDetailActivity() {
    }

    /**
     * Inflates the comment menu as a full-screen, focusable popup; ownComment decides whether the
     * delete row is made visible.
     */
    private void showPopupMenu(boolean ownComment) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.find_comment_popup_menu, null);
        popupWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Anchored to its own inflated view; MATCH_PARENT width and height make it cover the
        // screen.
        popupWindow.showAsDropDown(view);
        // Dismissing, by any route, sets the popupWindow field back to null.
        popupWindow.setOnDismissListener(new PopupDismissListener(this));

        Button replyComment;
        Button copyComment;
        Button deleteComment;

        replyComment = (Button) view.findViewById(R.id.reply_comment);
        copyComment = (Button) view.findViewById(R.id.copy_comment);
        deleteComment = (Button) view.findViewById(R.id.delete_comment);

        LinearLayout deleteContainer = (LinearLayout) view.findViewById(R.id.comment_popup_menu_delete_container);

        // The delete container stays as the layout sets it unless the comment belongs to the
        // logged-in user.
        if (ownComment) {
            deleteContainer.setVisibility(View.VISIBLE);
        }

        // All three go to DetailClickListener, which dismisses the popup before acting.
        replyComment.setOnClickListener(clickListener);
        copyComment.setOnClickListener(clickListener);
        deleteComment.setOnClickListener(clickListener);
    }

    /**
     * POSTs the deletion of selectedCommentId. DeleteCommentRequest supplies the token and id form
     * fields, and on errorCode "0" DeleteResponseListener reloads the comments from page 1.
     */
    private void deleteComment() {
        DeleteErrorListener errorListener = new DeleteErrorListener(this);

        DeleteCommentRequest request = new DeleteCommentRequest(this, Request.Method.POST
                , "http://api.example/mobile/delete-ar-comment",
                new ResponseTypeHelper(this).getType(), new DeleteResponseListener(this), errorListener);

        // Queued on the shared VolleyManager queue, while loadShowInfo creates a queue of its own.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Requests the info for the current showId in the app's language; the reply goes to
     * ShowInfoResponseListener, and both it and the error listener end the pull-to-refresh.
     */
    private void loadShowInfo() {
        // With language_code EN and id "42" the query is "?lang=en_us&id=42".
        String query = "?lang=" + getLanguageCode() + "&id=" + showId;

        ShowInfoErrorListener errorListener = new ShowInfoErrorListener(this);

        // A new Volley request queue is created on every call, including every refresh.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example/mobile/get-show-info" + query, null, new ShowInfoResponseListener(this), errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * Maps the language_code string resource to the API's lang value: EN gives en_us, CHS zh_cn,
     * CHT zh_tw, and any other code falls back to zh_cn.
     */
    public String getLanguageCode() {
        String code = getResources().getString(R.string.language_code);
        String language;
        if (code.equals("EN")) {
            language = "en_us";
        } else if (code.equals("CHS")) {
            language = "zh_cn";
        } else if (code.equals("CHT")) {
            language = "zh_tw";
        } else {
            language = "zh_cn";
        }
        return language;
    }

    /**
     * Empties the list and reloads from page 1; the successful delete reply calls this as well as
     * the callback interface.
     */
    @Override
    public void resetComments() {
        commentAdapter.clear();
        commentAdapter.setPage(1);
    }

    /**
     * count is the "count" field of a page response, the total reported by the server, not the
     * number of rows loaded so far.
     */
    @Override
    public void setCommentCount(int count) {
        commentCountView.setText(Integer.toString(count));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resource lookups such as
        // language_code go through LocaleContextWrapper.
        super.attachBaseContext(new LocaleContextWrapper(this, newBase));
    }

    @Override
    public void setListBackground() {
        // The adapter calls this whenever a loaded page leaves it with at least one row.
        listView.setBackgroundResource(R.color.shape_corner_list_bg);
    }

    /**
     * position has already had the header views subtracted by the adapter's item listener, so it
     * indexes commentItems directly.
     */
    @Override
    public void onCommentSelected(int position) {
        if (commentItems != null) {

            selectedCommentId = commentItems.get(position).getCommentId();
            selectedUsername = commentItems.get(position).getUsername();
            selectedContent = commentItems.get(position).content;
            // A comment counts as the user's own when its user id equals the id of the
            // application's user(), which decides whether delete is offered.
            showPopupMenu(commentItems.get(position).getUserId().equals(((SightPlusApplication) (getApplication())).user().getUserId()));
        }
    }

    /**
     * An empty comment list has no special view here; the list simply stays empty.
     */
    @Override
    public void onCommentsEmpty() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the request code used when the comment button sends a logged-out user to
        // LoginActivity; after RESULT_OK the comment dialog opens for the show.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            CmtsShowFragment.newInstance(showId).show(getFragmentManager(), cmtsTag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the fragment back stack depth after the back press has been handled.
        ArLog.d(simpleName, " back stack count: " + getFragmentManager().getBackStackEntryCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added to the window before super.onCreate and setContentView
        // run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // prevent from sleeping

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_show_detail);
        //沉浸式状态栏
        StatusBarUtil.StatusBarLightMode(this);

        // 对页面加做统计的页面加启动统计代码
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Without extras, showId keeps whatever value the static field already held, and the
        // adapter is built with that value.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ArLog.d(simpleName, "created with no bundle");
        } else {
            showId = extras.getString("id");
            attr = extras.getString("attr");

        }

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        listView = refreshListView.getRefreshableView();

        // The comment header is added as a non-selectable header view, which shifts list positions
        // by the header count; the adapter's click listener subtracts it.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.comment_header, listView, false);
        listView.addHeaderView(header, null, false);

        videoView = (VideoView) findViewById(R.id.find_show_detail_videoview);

        videoContainer = (RelativeLayout) findViewById(R.id.find_show_detail_video_container);
        sendButton = (ImageButton) findViewById(R.id.find_show_detail_send_button);
        shareButton = (ImageButton) findViewById(R.id.find_show_detail_share_button);
        avatarView = (CircleImageView) findViewById(R.id.find_show_detail_avatar);
        userNameView = (TextView) findViewById(R.id.find_show_detail_username);
        titleView = (TextView) findViewById(R.id.find_show_detail_title);
        viewCountView = (TextView) findViewById(R.id.find_show_detail_view_count);
        arTitleView = (TextView) findViewById(R.id.find_show_detail_ar_title);

        coverView = (ImageView) findViewById(R.id.detail_cover);

        followLayout = (LinearLayout) findViewById(R.id.find_show_detail_follow_layout);
        likeCountView = (TextView) findViewById(R.id.find_show_detail_like_count);
        likeIcon = (ImageView) findViewById(R.id.find_show_detail_like_icon);

        shareLayout = (LinearLayout) findViewById(R.id.find_show_detail_share_layout);
        commentCountView = (TextView) findViewById(R.id.find_show_detail_comment_count);
        likeLayout = (LinearLayout) findViewById(R.id.find_show_detail_like_layout);

        actionButton = (Button) findViewById(R.id.detail_action);
        headerTitle = (TextView) findViewById(R.id.header_title);
        bottomBar = (RelativeLayout) findViewById(R.id.detail_bottom_bar);

        commentLayout = (LinearLayout) findViewById(R.id.detail_comment_input);
        shareCountView = (TextView) findViewById(R.id.find_show_detail_share_count);
        commentInputView = (TextView) findViewById(R.id.find_show_detail_comment_input);
        backButton = (ImageButton) findViewById(R.id.detail_back);

        shareLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        coverView.setOnClickListener(clickListener);
        commentInputView.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        videoContainer.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        commentItems = new ArrayList<>();
        // The adapter stores the showId it is given here in a final field, so later changes to the
        // static field do not change which comments it requests.
        commentAdapter = new CommentAdapter(this, R.layout.find_show_comment_item, commentItems, showId, this);

        listView.setAdapter(commentAdapter);
        commentAdapter.attachTo(listView);
        // Hidden until bindShowDetail has bound the show.
        listView.setVisibility(View.INVISIBLE);

        // Comes after the adapter is set, because a successful reply calls commentAdapter.setPage.
        loadShowInfo();

        refreshListView.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "detailVCSeconds" duration event begun in onResume under the same event name
        // and key.
        Analytics.onEventEnd(this, "detailVCSeconds", "durations");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("action", "findDetailVC");
        // The label is added only once the show has loaded; the first resume after onCreate runs
        // before the reply and sends none.
        if (detailEntity != null) {
            attributes.put("label", detailEntity.getId());
        }
        Analytics.onEventBegin(this, "detailVCSeconds", "durations", attributes);

        // On every resume a paused or stopped video is started again and the replay container is
        // hidden.
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.start();
                videoContainer.setVisibility(View.GONE);

            }

        }

    }

    /** Shows the cover and replay container again once the video ends. */
    static class VideoCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
        private final FoundShowDetailActivity activity;

        VideoCompletionListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            // Shows the container holding the cover, so tapping it starts the video again through
            // DetailClickListener.
            activity.videoContainer.setVisibility(View.VISIBLE);
        }
    }

    static class PopupDismissListener implements PopupWindow.OnDismissListener {
        private final FoundShowDetailActivity activity;

        PopupDismissListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // Lets the field show that no popup is open.
            activity.popupWindow = null;
        }
    }

    /** Pull to refresh reloads the show and its comments. */
    static class RefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView> {
        private final FoundShowDetailActivity activity;

        RefreshListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
            // Clears the adapter first so that the page 1 requested by bindShowDetail replaces the
            // comments instead of adding to them.
            activity.commentAdapter.clear();
            activity.loadShowInfo();
        }
    }

    static class ShowInfoResponseListener implements com.android.volley.Response.Listener<org.json.JSONObject> {
        private final FoundShowDetailActivity activity;

        ShowInfoResponseListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(org.json.JSONObject response) {
            // Ends the refresh indicator before parsing, so it stops whether or not the show
            // binds.
            activity.refreshListView.onRefreshComplete();
            // Gson parses the reply from the JSONObject's string form.
            cn.garretix.sightplus.ResponseModel.ShowDetailEntity entity = new com.google.gson.Gson().fromJson(
                    response.toString(), cn.garretix.sightplus.ResponseModel.ShowDetailEntity.class);
            // Only errorCode "0" with a result updates detailEntity and the screen; any other
            // reply toasts its error code and leaves the screen as it was.
            if ("0".equals(entity.getErrorCode()) && entity.getResult() != null) {
                activity.detailEntity = entity.getResult();
                activity.bindShowDetail(entity.getResult());
            } else {
                cn.garretix.sightplus.util.Toaster.showToast(activity, entity.getErrorCode());
            }
        }
    }

    static class ShowInfoErrorListener implements com.android.volley.Response.ErrorListener {
        private final FoundShowDetailActivity activity;

        ShowInfoErrorListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            // Any network failure ends the refresh indicator and shows the network_error toast;
            // follow and like also use this listener.
            activity.refreshListView.onRefreshComplete();
            cn.garretix.sightplus.util.Toaster.showToast(activity, R.string.network_error);
        }
    }

    /** The Gson type of the delete reply. */
    static class ResponseTypeHelper {
        ResponseTypeHelper(FoundShowDetailActivity activity) {
        }

        /**
         * The anonymous TypeToken subclass keeps the generic type ReturnResponse<String>, which a
         * plain class literal would lose to erasure.
         */
        java.lang.reflect.Type getType() {
            return new com.google.gson.reflect.TypeToken<cn.garretix.sightplus.ResponseModel.ReturnResponse<String>>() {}.getType();
        }
    }

    /** Deletes the selected comment with the user's token. */
    static class DeleteCommentRequest extends cn.garretix.sightplus.net.GsonRequest<cn.garretix.sightplus.ResponseModel.ReturnResponse<String>> {
        private final FoundShowDetailActivity activity;

        DeleteCommentRequest(FoundShowDetailActivity activity, int method, String url, java.lang.reflect.Type type,
                             com.android.volley.Response.Listener<cn.garretix.sightplus.ResponseModel.ReturnResponse<String>> listener,
                             com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, type, listener, errorListener);
            this.activity = activity;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("token", ((SightPlusApplication) activity.getApplication()).user().getToken());
            params.put("id", activity.selectedCommentId);
            return params;
        }
    }

    static class DeleteResponseListener implements com.android.volley.Response.Listener<cn.garretix.sightplus.ResponseModel.ReturnResponse<String>> {
        private final FoundShowDetailActivity activity;

        DeleteResponseListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(cn.garretix.sightplus.ResponseModel.ReturnResponse<String> response) {
            // On success the whole comment list is reloaded from page 1 instead of removing one
            // row.
            if ("0".equals(response.getErrorCode())) {
                activity.resetComments();
            } else {
                cn.garretix.sightplus.util.Toaster.showToast(activity, response.getErrorCode());
            }
        }
    }

    static class DeleteErrorListener implements com.android.volley.Response.ErrorListener {
        private final FoundShowDetailActivity activity;

        DeleteErrorListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            cn.garretix.sightplus.util.Toaster.showToast(activity, R.string.network_error);
        }
    }

    /** The screen's buttons and the comment menu's reply, copy and delete. */
    static class DetailClickListener implements View.OnClickListener {
        private final FoundShowDetailActivity activity;

        DetailClickListener(FoundShowDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // All screen and popup clicks arrive here and are dispatched by view id.
            int id = v.getId();
            if (id == R.id.reply_comment || id == R.id.copy_comment || id == R.id.delete_comment) {
                // These three buttons exist only inside the popup, so the popup is dismissed
                // before the chosen action runs.
                activity.popupWindow.dismiss();
                if (id == R.id.reply_comment) {
                    // The reply dialog gets the show id plus the selected comment's id and user
                    // name.
                    CmtsShowFragment.newInstance(showId, activity.selectedCommentId, activity.selectedUsername)
                            .show(activity.getFragmentManager(), activity.cmtsTag);
                } else if (id == R.id.copy_comment) {
                    ((android.content.ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE))
                            .setPrimaryClip(android.content.ClipData.newPlainText("comment", activity.selectedContent));
                } else {
                    activity.deleteComment();
                }
            } else if (id == R.id.find_show_detail_share_layout || id == R.id.find_show_detail_share_button) {
                // The share dialog receives the show id under the "id" argument.
                cn.garretix.sightplus.Dialog.ShareFragment share = new cn.garretix.sightplus.Dialog.ShareFragment();
                Bundle args = new Bundle();
                args.putString("id", showId);
                share.setArguments(args);
                share.show(activity.getFragmentManager(), activity.sharesType);
            } else if (id == R.id.detail_action) {
                // Does nothing until the show has loaded; then opens MainActivity with type "1",
                // the show's code and caller "detail".
                if (activity.detailEntity != null) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("code", activity.detailEntity.getCode());
                    intent.putExtra("caller", "detail");
                    activity.startActivity(intent);
                }
            } else if (id == R.id.detail_cover || id == R.id.find_show_detail_video_container) {
                // A tap on the cover or the container hides the container and starts the video.
                activity.videoContainer.setVisibility(View.GONE);
                activity.videoView.start();
            } else if (id == R.id.find_show_detail_like_layout) {
                activity.toggleLike();
            } else if (id == R.id.find_show_detail_follow_layout) {
                activity.followAuthor();
            } else if (id == R.id.find_show_detail_send_button || id == R.id.find_show_detail_comment_input) {
                // A logged-in user gets the comment dialog at once; anyone else is sent to login
                // with request code 201, and onActivityResult opens the dialog after a successful
                // login.
                if (((SightPlusApplication) activity.getApplication()).isUserLogin()) {
                    CmtsShowFragment.newInstance(showId).show(activity.getFragmentManager(), activity.cmtsTag);
                } else {
                    activity.startActivityForResult(new Intent(activity, cn.garretix.sightplus.UI.Me.LoginActivity.class), 201);
                }
            }
        }
    }

    /** Follows the show's author; the follow button hides once the server took it. */
    private void followAuthor() {
        // A logged-out user is sent to login without a result, so the follow is not retried
        // afterward; before the show loads, nothing happens.
        SightPlusApplication app = (SightPlusApplication) getApplication();
        if (!app.isUserLogin()) {
            startActivity(new Intent(this, cn.garretix.sightplus.UI.Me.LoginActivity.class));
            return;
        }
        if (detailEntity == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", app.user().getToken());
        params.put("userId", detailEntity.getUserId());
        // POSTs the token and the author's user id; the reply listener reads errorCode, and
        // network failures go to ShowInfoErrorListener.
        VolleyManager.getInstance(getApplicationContext()).FJRequestWrapper(Request.Method.POST,
                "http://user.service.example/user/follow", params,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        // errorCode "0" hides the follow button; any other code is shown as a
                        // toast and the button stays.
                        if ("0".equals(response.optString("errorCode"))) {
                            followLayout.setVisibility(View.GONE);
                        } else {
                            cn.garretix.sightplus.util.Toaster.showToast(FoundShowDetailActivity.this, response.optString("errorCode"));
                        }
                    }
                }, new ShowInfoErrorListener(this));
    }

    /** Likes or unlikes the show on the server; the reply's count and the local like set follow. */
    private void toggleLike() {
        // A logged-out user is sent to login and nothing else happens.
        final SightPlusApplication app = (SightPlusApplication) getApplication();
        if (!app.isUserLogin()) {
            startActivity(new Intent(this, cn.garretix.sightplus.UI.Me.LoginActivity.class));
            return;
        }
        // The direction comes from the local LikeStore, not from the server: if the store lacks
        // showId, like is true and the add-like endpoint is called, otherwise the delete-like one.
        final boolean like = !LikeStore.getInstance(this).isLiked(showId);
        Map<String, String> params = new HashMap<>();
        params.put("token", app.user().getToken());
        params.put("id", showId);
        VolleyManager.getInstance(getApplicationContext()).FJRequestWrapper(Request.Method.POST,
                like ? cn.garretix.sightplus.net.RequestWrapper.Add_Activity_Like
                        : cn.garretix.sightplus.net.RequestWrapper.Delete_Activity_Like, params,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        if (!"0".equals(response.optString("errorCode"))) {
                            cn.garretix.sightplus.util.Toaster.showToast(FoundShowDetailActivity.this, response.optString("errorCode"));
                            return;
                        }
                        // The local like set and the icon change only after the server replies
                        // with errorCode "0"; like is final, so the callback uses the direction
                        // chosen at tap time.
                        if (like) {
                            LikeStore.getInstance(FoundShowDetailActivity.this).addLike(showId);
                        } else {
                            LikeStore.getInstance(FoundShowDetailActivity.this).removeLike(showId);
                        }
                        likeIcon.setImageResource(like ? R.drawable.icon_likes : R.drawable.detail_un_like);
                        // The count shown is the reply's result.likeCount; a reply without a
                        // result leaves the old count.
                        org.json.JSONObject result = response.optJSONObject("result");
                        if (result != null) {
                            likeCountView.setText(result.optString("likeCount"));
                        }
                    }
                }, new ShowInfoErrorListener(this));
    }

    /**
     * The show's comments: fetches them a page (20) at a time, appends them, loads the next page
     * when the list is scrolled to its end, and reports count, background and empty state.
     */
    static class CommentAdapter extends android.widget.ArrayAdapter<ItemsEntity> {
        private final int layout;
        private final String showId;
        private final CommentListCallback callback;
        /**
         * Last page loaded with a result, 0 until the first one; totalPage holds the page total
         * from the latest reply.
         */
        private int page;
        private int totalPage;
        /**
         * True while a page request is in flight, which stops the scroll listener from asking for
         * more.
         */
        private boolean loading;

        CommentAdapter(Context context, int layout, ArrayList<ItemsEntity> items, String showId, CommentListCallback callback) {
            super(context, layout, items);
            this.layout = layout;
            this.showId = showId;
            this.callback = callback;
        }

        /**
         * Fetches one page of comments for the adapter's showId and appends them; it never clears,
         * so callers that restart from page 1 clear first.
         */
        void setPage(final int page) {
            loading = true;
            String url = cn.garretix.sightplus.net.RequestWrapper.Get_Activity_Comment + "?id=" + showId + "&page=" + page;
            VolleyManager.getInstance(getContext()).addToRequestQueue(new JsonObjectRequest(url, null,
                    new com.android.volley.Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            // loading is cleared before the result check, so a reply without a
                            // result still allows paging while page stays unchanged.
                            loading = false;
                            org.json.JSONObject result = response.optJSONObject("result");
                            if (result == null) {
                                return;
                            }
                            // With page 1 loaded and totalPage 3, scrolling to the end requests
                            // page 2, then page 3, and paging stops once page equals totalPage.
                            CommentAdapter.this.page = page;
                            totalPage = result.optInt("totalPage");
                            // The "items" array is turned back into a string and parsed by Gson
                            // into ItemsEntity objects.
                            ItemsEntity[] items = new com.google.gson.Gson().fromJson(
                                    String.valueOf(result.optJSONArray("items")), ItemsEntity[].class);
                            for (ItemsEntity item : items) {
                                add(item);
                            }
                            callback.setCommentCount(result.optInt("count"));
                            // getCount counts every row loaded so far, not just this page.
                            if (getCount() == 0) {
                                callback.onCommentsEmpty();
                            } else {
                                callback.setListBackground();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // On failure only loading is cleared; page stays the same, so the next
                            // scroll to the end requests the same page again.
                            loading = false;
                        }
                    }));
        }

        void attachTo(final ListView listView) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Subtracts the header views so the position indexes commentItems.
                    callback.onCommentSelected(position - listView.getHeaderViewsCount());
                }
            });
            listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                    // Requests the next page only when no request is in flight, a first page has
                    // arrived, more pages remain and the last visible row reaches the end; first
                    // 10 plus visible 6 against total 16 triggers it.
                    if (!loading && page > 0 && page < totalPage && first + visible >= total) {
                        setPage(page + 1);
                    }
                }
            });
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Reuses the recycled row and inflates only when there is none.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            }
            ItemsEntity item = getItem(position);
            // Shows the nickname when it is non-empty, otherwise the username.
            String name = item.nickName != null && item.nickName.length() > 0 ? item.nickName : item.username;
            ((TextView) row.findViewById(R.id.find_show_comment_name)).setText(name);
            ((TextView) row.findViewById(R.id.find_show_comment_content)).setText(item.content);
            return row;
        }
    }
}
