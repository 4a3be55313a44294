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
import cn.garretix.sightplus.ResponseModel.ArShowCmts.ItemsEntity;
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

import unnamed.CmtsCallback;
import unnamed.CommentAdapter;
import unnamed.CommentListCallback;
import unnamed.DeleteCommentRequest;
import unnamed.DeleteErrorListener;
import unnamed.DeleteResponseListener;
import unnamed.DetailClickListener;
import unnamed.ImageLoader;
import unnamed.LikeHelper;
import unnamed.LocaleContextWrapper;
import unnamed.PopupDismissListener;
import unnamed.RefreshListener;
import unnamed.ResponseTypeHelper;
import unnamed.ShowInfoErrorListener;
import unnamed.ShowInfoResponseListener;
import unnamed.StatisticsAgent;
import unnamed.VideoCompletionListener;

public class FoundShowDetailActivity extends Activity implements CmtsCallback, CommentListCallback {

    private final String simpleName = this.getClass().getSimpleName();

    private String sharesType = "shares";
    private ResultEntity detailEntity;

    private ListView listView;
    private PullToRefreshListView refreshListView;
    private ArrayList<ItemsEntity> commentItems;

    private CommentAdapter commentAdapter;

    private ImageButton backButton;
    private TextView titleView;

    private static String showId;
    private LinearLayout shareLayout;
    private TextView shareCountView;
    private android.view.View.OnClickListener clickListener = new DetailClickListener(this);
    private TextView commentCountView;
    private TextView countView;

    private String selectedCommentId;
    private String selectedUsername;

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
    private PopupWindow popupWindow;
    private String cmtsTag = "cmts";

    private void bindShowDetail(ResultEntity entity) {
        //获取内容信息
        try {
            videoView.setVideoURI(Uri.parse(entity.getVideo()));
            videoView.start();
            videoView.setOnCompletionListener(new VideoCompletionListener(this));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TAG", e != null ? e.toString() : "videoview got error");
        }

        ImageLoader.with(this)
                .load(entity.getAvatar())
                .placeholder(R.drawable.user_portrait)
                .into(avatarView);

        userNameView.setText(entity.getUserName().length() > 0 ? entity.getUserName() : getString(R.string.default_user_name));

        titleView.setText(entity.getTitle());

        viewCountView.setText(entity.getViewCount());
        arTitleView.setText("#" + entity.getArTitle() + "#");

        likeCountView.setText(entity.getLikeCount());


        if (LikeHelper.getInstance(getApplicationContext()).isLiked(showId)) {
            likeIcon.setImageResource(R.drawable.icon_likes);
        }

        showId = entity.getId();


        listView.setVisibility(View.VISIBLE);

        commentAdapter.setPage(1);

    }


    public FoundShowDetailActivity() {
    }

    private void showPopupMenu(boolean itemPosition) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.find_comment_popup_menu, null);
        popupWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));

        Button replyComment;
        Button copyComment;
        Button deleteComment;

        replyComment = (Button) view.findViewById(R.id.reply_comment);
        copyComment = (Button) view.findViewById(R.id.copy_comment);
        deleteComment = (Button) view.findViewById(R.id.delete_comment);

        LinearLayout deleteContainer = (LinearLayout) view.findViewById(R.id.comment_popup_menu_delete_container);

        if (itemPosition) {
            deleteContainer.setVisibility(View.VISIBLE);
        }

        replyComment.setOnClickListener(clickListener);
        copyComment.setOnClickListener(clickListener);
        deleteComment.setOnClickListener(clickListener);
    }

    private void deleteComment() {
        DeleteErrorListener errorListener = new DeleteErrorListener(this);

        DeleteCommentRequest request = new DeleteCommentRequest(this, Request.Method.POST
                , "http://api.example/mobile/delete-ar-comment",
                new ResponseTypeHelper(this).getType(), new DeleteResponseListener(this), errorListener);

        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void loadShowInfo() {
        String query = "?lang=" + getLanguageCode() + "&id=" + showId;

        ShowInfoErrorListener errorListener = new ShowInfoErrorListener(this);

        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example/mobile/get-show-info" + query, null, new ShowInfoResponseListener(this), errorListener);
        queue.add(jsonObjectRequest);
    }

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

    @Override
    public void resetComments() {
        commentAdapter.clear();
        commentAdapter.setPage(1);
    }

    @Override
    public void setCommentCount(int count) {
        countView.setText(Integer.toString(count));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new LocaleContextWrapper(this, newBase));
    }

    @Override
    public void setListBackground() {
        listView.setBackgroundResource(R.color.shape_corner_list_bg);
    }

    @Override
    public void onCommentSelected(int position) {
        if (commentItems != null) {

            selectedCommentId = commentItems.get(position).getCommentId();
            selectedUsername = commentItems.get(position).getUsername();
            showPopupMenu(commentItems.get(position).getUserId().equals(((SightPlusApplication) (getApplication())).getUserInfo().getUserId()));
        }
    }

    @Override
    public void onCommentsEmpty() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == -1) {
            CmtsShowFragment.newInstance(showId).show(getFragmentManager(), cmtsTag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ArLog.d(simpleName, " back stack count: " + getFragmentManager().getBackStackEntryCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // prevent from sleeping

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_show_detail);
        //沉浸式状态栏
        StatusBarUtil.StatusBarLightMode(this);

        // 对页面加做统计的页面加启动统计代码
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ArLog.d(simpleName, "created with no bundle");
        } else {
            showId = extras.getString("id");
            attr = extras.getString("attr");

        }

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        listView = refreshListView.getRefreshableView();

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
        countView = (TextView) findViewById(R.id.find_show_detail_comment_count);
        likeLayout = (LinearLayout) findViewById(R.id.find_show_detail_like_layout);

        actionButton = (Button) findViewById(R.id.detail_action);
        headerTitle = (TextView) findViewById(R.id.header_title);
        bottomBar = (RelativeLayout) findViewById(R.id.detail_bottom_bar);

        commentLayout = (LinearLayout) findViewById(R.id.detail_comment_input);
        shareCountView = (TextView) findViewById(R.id.find_show_detail_share_count);
        commentCountView = (TextView) findViewById(R.id.find_show_detail_comment_input);
        backButton = (ImageButton) findViewById(R.id.detail_back);

        shareLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        coverView.setOnClickListener(clickListener);
        commentCountView.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        videoContainer.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        commentItems = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, R.layout.find_show_comment_item, commentItems, showId, this);

        listView.setAdapter(commentAdapter);
        commentAdapter.attachTo(listView);
        listView.setVisibility(View.INVISIBLE);

        loadShowInfo();

        refreshListView.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(this, "detailVCSeconds", "durations");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("action", "findDetailVC");
        if (detailEntity != null) {
            attributes.put("label", detailEntity.getId());
        }
        StatisticsAgent.onPageStart(this, "detailVCSeconds", "durations", attributes);

        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.start();
                videoContainer.setVisibility(View.GONE);

            }

        }

    }
}
