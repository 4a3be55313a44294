/*
 * Shows one show item and lets the user act on it: it plays the show's video, fills in the author,
 * title, counts and like state, lists its comments in pages, and handles liking, commenting,
 * replying, deleting and starting AR play. initView reads the show id from the arguments, checks
 * the network and asks ShowDetailPresenter for the detail. onDetailLoaded then requests the
 * comments and the user's like list and binds the detail through showDetail. The presenter reports
 * every result back through the ShowDetailContract.Callback methods. The fields page and loadType
 * drive paging, while the commenting and likeInProgress flags hold off repeated requests.
 * onCommentClick stores the comment ids and name that the later reply and delete calls use.
 * Actions that need a login start LoginActivity for a result, and onActivityResult resumes
 * requests 201 and 202.
 */
package cn.garretix.sightplus.domain.play;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ResponseModel.ShowDetailEntity;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.general.dialog.CmtsShowFragment;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.GlideUtils;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.calletix.kendal.commonframe.general.widget.PullListView;
import com.calletix.kendal.commonframe.general.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.CommentAdapter;
import unnamed.DialogUtils;
import unnamed.EventBusHolder;
import com.squareup.picasso.Picasso;
import unnamed.LikeStore;
import unnamed.ScreenUtils;
import unnamed.ShowDetailContract;
import unnamed.ShowDetailPresenter;
import unnamed.UnlikeEvent;

/**
 * Receives the presenter's results as its callback, the comment adapter's clicks and the comment
 * dialog's sent event, so nearly every response lands in one of the overridden methods below.
 */
public class FoundShowDetailFragment extends BaseFragment implements CmtsShowFragment.CommentSentListener,
        CommentAdapter.OnCommentActionListener, ShowDetailContract.Callback {

    /**
     * Argument keys read in onCreate into firstArg and secondArg. The show id uses the separate
     * SHOW_ID key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final String logTag = this.getClass().getSimpleName();
    private String firstArg;
    private String secondArg;

    /**
     * Read from the arguments in initView and later replaced by the id in the loaded detail. Every
     * presenter call, LikeStore lookup and analytics label uses it.
     */
    private String showId;
    private static final String SHOW_ID = "id";
    /**
     * The adapter is built around this exact list, so the list is changed in place with clear and
     * addAll and never reassigned. A new list would leave the adapter showing the old one.
     */
    private ArrayList<AlsoPlayComment.ArShowCmts.ItemsEntity> comments = new ArrayList<>();
    private Activity activity;
    private CommentAdapter adapter;
    private PullListView listView;
    /* header of listview*/
    private ViewGroup headerView;

    private ImageView avatarView;
    private TextView userNameView;
    private TextView titleView;
    private TextView scanCountView;
    private TextView commentCountView;
    private TextView arTitleView;

    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountView;

    private LinearLayout commentsLayout;

    private LinearLayout shareLayout;
    private ImageButton shareButton;

    private Button goButton;

    /**
     * True while a like request is out. Both like callbacks set it back to false.
     */
    private boolean likeInProgress;
    /**
     * Set when playback finishes so that onResume does not restart a finished video. The replay
     * button clears it again.
     */
    private boolean videoCompleted;
    /**
     * The like count worked out before a like or unlike request is sent. It is only written into
     * showEntity and the view when the success callback arrives.
     */
    private int pendingLikeCount;

    /**
     * Parent id for replies sent through sendComment, set by onCommentClick. sendCommentFromDialog
     * sends an empty string instead, for a top-level comment.
     */
    private String replyCommentId;
    /**
     * Id of the comment that deleteComment removes, taken from the last comment the user tapped.
     */
    private String commentId;
    /**
     * Name shown for the author. It starts as the guest string and keeps it when the detail has
     * neither a nickname nor a username.
     */
    private String userName;
    /**
     * Nickname of the tapped comment's author. After a login with request code 202 it is used
     * again as the reply dialog's hint.
     */
    private String nickName;
    private String replyUsername;

    /**
     * Null until onDetailLoaded runs. The avatar click, like toggling and AR play all check for
     * null before they use it.
     */
    private ShowDetailEntity.ResultEntity showEntity;
    /**
     * Built while the fragment is constructed, with this fragment as its callback, so it exists
     * before any lifecycle method runs.
     */
    private ShowDetailPresenter presenter = new ShowDetailPresenter(this);

    /* pagination control */
    private int page = 1;
    /**
     * A result with exactly this many items keeps pull-to-load-more enabled. A shorter page turns
     * it off.
     */
    private int pageSize = 20;
    /**
     * Tells onCommentsLoaded whether to clear the list first (refresh) or append to it (load
     * more).
     */
    private LoadType loadType = LoadType.REFRESHINE;
    public enum LoadType {REFRESHINE, LOADING_MORE}
    /**
     * Set when a comment is sent and cleared by onCommentSent or onCommentSendFailed. While it is
     * set, further sends are silently ignored.
     */
    private boolean commenting;
    /**
     * Inflated lazily the first time comments arrive. It is used as a list footer while there are
     * no comments.
     */
    private View emptyView = null;
    private TextureVideoView videoView;
    private ImageView videoCover;
    private ImageButton videoReplyButton;
    private RelativeLayout videoControl;
    private TextView reloadView;
    private RelativeLayout videoContainer;
    private RelativeLayout noNetLayout;
    private LinearLayout normalLayout;

    private View rootView;

    public FoundShowDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Copies the two optional string arguments. A missing bundle leaves both null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Keeps the host activity. Most handlers use it for the application object, dialogs and
     * LikeStore.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_found_show_detail, container, false);
        return rootView;
    }

    /**
     * Binds every view, wires the click handlers and the comment list, records the analytics
     * events and starts the first detail load when the network is up.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        baseHelper().setTitle(this.getString(R.string.detail));

        Bundle bundle = getArguments();

        // Without a bundle, showId stays null and neither analytics event is recorded, so the
        // later presenter calls get a null id.
        if (bundle == null) {
            ArLog.d(logTag, "created with no bundle");
        } else {
            this.showId = bundle.getString(SHOW_ID);
            // analytics
            Analytics.onEvent(getActivity(), "ShowDetailView", "click", labelMap(showId));
            // This duration event is closed by the onEventEnd call in onDestroy.
            Analytics.onEventBegin(getActivity(), "ShowDetailDur", "duration", labelMap(showId));
        }

        listView = (PullListView) rootView.findViewById(R.id.show_detail_listview);
        adapter = new CommentAdapter(activity, comments);
        listView.setAdapter(adapter);
        // Both pull directions start enabled. onCommentsLoaded later turns load-more off once a
        // short page arrives.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.notifyLoadMore(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(new LoadMoreListener());

        // The header is inflated without a parent and then added to the list above the comments.
        headerView = (ViewGroup) View.inflate(activity, R.layout.detail_show_header, null);
        listView.addHeaderView(headerView);
        adapter.setOnCommentActionListener(this);

        videoCover = (ImageView) rootView.findViewById(R.id.iv_show_video);
        videoView = (TextureVideoView) rootView.findViewById(R.id.vv_show_video);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_container);
        videoControl = (RelativeLayout) rootView.findViewById(R.id.video_control);

        videoReplyButton = (ImageButton) rootView.findViewById(R.id.ib_video_reply);
        shareButton = (ImageButton) rootView.findViewById(R.id.ib_video_share);
        avatarView = (ImageView) rootView.findViewById(R.id.civ_title_show);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        titleView = (TextView) rootView.findViewById(R.id.tv_title_show);
        scanCountView = (TextView) rootView.findViewById(R.id.tv_scan_show);
        arTitleView = (TextView) rootView.findViewById(R.id.tv_title_ar);

        likeLayout = (LinearLayout) rootView.findViewById(R.id.detail_show_good_ll);
        likeCountView = (TextView) rootView.findViewById(R.id.tv_num_show_good);
        likeIcon = (ImageView) rootView.findViewById(R.id.iv_detail_show_good);

        commentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_show_cmts);
        commentCountView = (TextView) rootView.findViewById(R.id.detail_show_cmts_number);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_share);

        goButton = (Button) rootView.findViewById(R.id.want_a_go);

        this.noNetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_found_detail_no_net);
        this.normalLayout = (LinearLayout) rootView.findViewById(R.id.net_is_normal);
        this.reloadView = (TextView) rootView.findViewById(R.id.found_try_reload);

        // Default author name. showDetail replaces it only when the detail carries a name.
        userName = getString(R.string.guest);

        commentsLayout.setOnClickListener(clickListener);
        goButton.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        reloadView.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        videoControl.setOnClickListener(clickListener);
        videoReplyButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);

        // While loading, both the normal and the no-network layouts are hidden. onDetailLoaded and
        // onCommentsLoaded show the right one. When offline, the no-network layout shows and its
        // reload text retries through clickListener.
        if (NetWorkUtils.isNetWorkConn(getActivity())) {
            this.normalLayout.setVisibility(View.GONE);
            this.noNetLayout.setVisibility(View.GONE);

            // The video container's height is set to the screen height that ScreenUtils reports.
            int videoContainerHeight = ScreenUtils.getScreenHeight(getActivity());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            layoutParams.height = videoContainerHeight;
            videoContainer.setLayoutParams(layoutParams);

            // The loading dialog is dismissed by onCommentsLoaded, onCommentsFailed or onDetach,
            // whichever comes first.
            baseHelper().showLoading(getString(R.string.update_loading));
            loadDetail();
        } else {
            this.noNetLayout.setVisibility(View.VISIBLE);
            this.normalLayout.setVisibility(View.GONE);
        }
    }

    /* analytics attributes carrying the given label */
    private static Map<String, String> labelMap(String label) {
        // Builds the one-entry attribute map that the analytics calls expect. For example, a label
        // of "42" gives {label=42}, and a null label is stored as a null value.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("label", label);
        return attributes;
    }


    /**
     * Pauses the video and shows the control with the play icon, so the user sees playback has
     * stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            videoReplyButton.setImageResource(R.drawable.video_play);
            videoControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the loading dialog in case the fragment leaves before a comment response has
     * closed it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.baseHelper().dismissLoading();
    }

    /**
     * Closes the ShowDetailDur duration event that initView opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //analytics
        Analytics.onEventEnd(getActivity(), "ShowDetailDur", "duration");
    }

    /**
     * Resumes playback unless the video is already playing or has finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying() && !videoCompleted) {
            videoView.start();
            videoControl.setVisibility(View.GONE);
        }
    }

    /**
     * One listener for all clickable views. It dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.found_try_reload:
                    // Retry from the no-network screen. It reloads the detail only when a
                    // connection is present and shows a toast otherwise.
                    if (NetWorkUtils.isNetWorkConn(activity)) {
                        loadDetail();
                    } else {
                        baseHelper().showToast(getString(R.string.no_net_title));
                    }
                    break;
                case R.id.civ_title_show:
                    if (showEntity != null) {
                        // An author without a user id has no profile page, so a toast is shown
                        // instead of navigating.
                        if (TextUtils.isEmpty(showEntity.getUserId())) {
                            baseHelper().showToast(getString(R.string.he_has_no_profile));
                            return;
                        }
                        NavigateUtils.navigateToOtherPersonMain(activity, showEntity.getUserId(), showEntity.getNickName(), showEntity.getSign(),showEntity.getBigAvatar());
                    }
                    break;
                case R.id.detail_show_good_ll:
                    // A non-empty token counts as logged in. Otherwise the login screen opens with
                    // request code 200, which onActivityResult does not act on.
                    if (((SightPlusApplication) activity.getApplication()).user().getToken().length() > 0) {
                        toggleLike();
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivityForResult(intent, 200);
                    }
                    break;
                case R.id.want_a_go:
                    playAr();
                    break;
                case R.id.ll_detail_show_cmts:
                    openComments();
                    break;
                // The video's share button and the share row both go to the same handler.
                case R.id.ib_video_share:
                case R.id.ll_show_share:
                    shareShow();
                    break;
                // Restarts the video from the replay control and clears videoCompleted, so
                // onResume may restart it again later.
                case R.id.ib_video_reply:
                    if (videoView != null && videoControl != null) {
                        videoView.start();
                        videoControl.setVisibility(View.GONE);
                        videoCompleted = false;
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Code 201 comes from openComments and reopens the top-level comment dialog (type 1, no hint)
     * only when the login returned RESULT_OK. Code 202 comes from showReplyDialog and reopens the
     * reply dialog with the stored nickName whatever the result code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            DialogUtils.showCommentInputDialog(activity, 1, "", new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String content) {
                    sendCommentFromDialog(content);
                    hideKeyboard(v);
                }
            });
        } else if (requestCode == 202) {
            //reply
            DialogUtils.showCommentInputDialog(activity, 2, nickName, new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String content) {
                    sendComment(content);
                    hideKeyboard(v);
                }
            });
        }
    }

    /**
     * Clears the comments and reloads the detail. The comments come back through onDetailLoaded,
     * which requests the page number currently held in page.
     */
    @Override
    //after comment sent successfully
    public void onSendSuccess() {
        comments.clear();
        loadDetail();
    }

    /**
     * Binds the loaded detail to the screen. It sets up video playback and its listeners, loads
     * the cover and avatar images, fills in the text fields and sets the like icon.
     */
    private void showDetail(ShowDetailEntity.ResultEntity detail) {
        try {
            // Playback starts as soon as the URI is set, so the control overlay is hidden right
            // away.
            videoView.setVideoURI(Uri.parse(detail.getVideo()));
            videoView.start();
            videoControl.setVisibility(View.GONE);

            // When the video finishes, the replay icon and control are shown, and videoCompleted
            // keeps onResume from restarting it.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoReplyButton.setImageResource(R.drawable.video_replay);
                    videoControl.setVisibility(View.VISIBLE);
                    videoCompleted = true;
                }
            });
            // A tap on a playing video pauses it and shows the play control. Taps on a paused
            // video do nothing here.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoReplyButton.setImageResource(R.drawable.video_play);
                        videoControl.setVisibility(View.VISIBLE);
                    }
                    //false表示MediaController有机会接收事件并执行操作
                    return false;
                }
            });
            // The info listener is registered only once the player is prepared. The cover image
            // stays in place until the first video frame renders and then is hidden.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            boolean handled = false;
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoCover.setVisibility(View.GONE);
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. Only the control overlay is shown.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoControl.setVisibility(View.VISIBLE);
                    Log.d("TAG", "onErrorListener");
                    return true;
                }
            });
        } catch (Exception e) {
            // Any exception from the video setup is printed and logged. Binding then continues, so
            // the text and images still appear when the video fails.
            e.printStackTrace();

            String errLog = "videoview got error";
            if (e != null) {
                errLog = e.toString();
            }
            ArLog.d("TAG", errLog);
        }

        // The cover shows a white placeholder while Picasso loads the photo. The avatar falls back
        // to the default drawable through GlideUtils.
        Picasso.with(SightPlusApplication.getContext()).load(detail.getPhoto()).placeholder(R.color.white).into(videoCover);
        GlideUtils.setListImage(SightPlusApplication.getContext(), detail.getBigAvatar(), avatarView, R.drawable.me_tx_man);

        // A non-empty nickname is shown as is. A detail with only a username shows the generic
        // sight_plus_user string rather than the username. With neither, userName keeps its
        // previous value.
        if (detail.getNickName() != null && detail.getNickName().length() > 0) {
            userName = detail.getNickName();
        } else if (detail.getUserName() != null && detail.getUserName().length() > 0) {
            userName = getString(R.string.sight_plus_user);
        }

        this.commentCountView.setText(detail.getCommentCount());

        this.userNameView.setText(userName);

        this.titleView.setText(detail.getTitle());

        // Counts longer than four digits are shown in units of ten thousand, with integer
        // division. For example, "123456" gives 12 plus the ten_thousand string, "12345" gives 1,
        // and "9999" is shown unchanged.
        String viewCount = detail.getViewCount();
        if (viewCount != null && viewCount.length() > 4) {
            int count = Integer.parseInt(viewCount);
            viewCount = String.valueOf(count / 10000) + getString(R.string.ten_thousand);
        }
        this.scanCountView.setText(viewCount);
        this.arTitleView.setText("#" + detail.getArTitle() + "#");
        this.likeCountView.setText(detail.getLikeCount());

        // Sets the liked icon if LikeStore already holds this id. This method never switches it
        // back to unliked. onLikeListLoaded sets either state.
        if (LikeStore.getInstance(activity).isLiked(showId)) {
            this.likeIcon.setImageResource(R.drawable.detail_like);
        }
        // Replaces the id from the arguments with the server's id for every later request.
        this.showId = detail.getId();
    }

    /**
     * Resets paging to the first page in refresh mode and reloads the detail. The comments then
     * follow through onDetailLoaded. The listView check means nothing happens before initView has
     * run.
     */
    private void reloadFirstPage() {
        if (listView != null) {
            listView.setPullRefreshEnable(true);
            page = 1;
            loadType = LoadType.REFRESHINE;
            presenter.loadDetail(getLanguageCode(), showId);
        }
    }

    /**
     * Sends a reply under replyCommentId. A null token shows the login toast. An empty message or
     * a send already in progress is dropped without feedback.
     */
    private void sendComment(String message) {
        String token = (((SightPlusApplication) activity.getApplication()).user()).getToken();
        if (token == null) {
            baseHelper().showToast(this.getString(R.string.login_before_comment));
        } else if (message.length() != 0 && !commenting) {
            commenting = true;
            this.baseHelper().showLoading(this.getString(R.string.sending));
            presenter.sendComment(token, showId, message, replyCommentId);
        }
    }

    /**
     * Casts the host to FoundActivity, so the fragment has to be hosted there for the back button
     * to work.
     */
    @Override
    protected void onLeftNaviBtnClick(View v) {
        ((FoundActivity) getActivity()).onBackPressed();
    }

    /**
     * Ignored once the fragment has no activity. Otherwise it re-checks the network to pick the
     * visible layout. For a non-null result it asks for the current comment page and the like
     * list, stores the entity and binds it.
     */
    @Override
    public void onDetailLoaded(BaseModel result) {
        if (getActivity() != null) {
            if (NetWorkUtils.isNetWorkConn(getActivity())) {
                noNetLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
            }
            if (result != null) {
                presenter.loadComments(showId, page);
                presenter.loadLikeList(((SightPlusApplication) getActivity().getApplication()).user().getToken());

                ShowDetailEntity res = (ShowDetailEntity) result;
                this.showEntity = res.getResult();
                showDetail(res.getResult());
            }
        }
    }

    @Override
    public void onDetailEmpty(BaseModel result) {

    }

    /**
     * Shows the normal layout and closes the loading dialog. It then merges the new page into
     * comments, toggles the empty footer and decides whether more pages may load.
     */
    @Override
    public void onCommentsLoaded(BaseModel result) {
        normalLayout.setVisibility(View.VISIBLE);
        this.baseHelper().dismissLoading();
        if (result != null) {
            AlsoPlayComment response = (AlsoPlayComment) result;
            List<AlsoPlayComment.ArShowCmts.ItemsEntity> newItems = response.result.items;
            // A refresh clears the old comments before appending and stops the pull-refresh
            // indicator. Load-more only appends.
            if (loadType == LoadType.REFRESHINE) {
                comments.clear();
                listView.setRefreshing(false);
            }
            if (newItems != null) {
                comments.addAll(newItems);
            }
            // Needs the activity to inflate, so the empty view is created only once the fragment
            // is attached.
            if (emptyView == null && activity != null) {
                emptyView = LayoutInflater.from(activity).inflate(R.layout.play_empty_view, null, false);
            }
            // The empty view is added only while at most one footer is present, so repeated empty
            // results do not stack several copies of it.
            if (comments.size() <= 0) {
                if (listView.getFooterViewCount() <= 1) {
                    listView.addFooterView(emptyView);
                }
            } else {
                listView.removeFooterView(emptyView);
            }
            adapter.notifyDataSetChanged();

            // For example, with a pageSize of 20, a page of 20 items leaves load-more enabled. A
            // page of 7, or a null list, turns it off.
            if (newItems != null && newItems.size() == pageSize) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }

    }

    /**
     * Shows the normal layout, closes the loading dialog and stops further load-more attempts.
     * page keeps its current value.
     */
    @Override
    public void onCommentsFailed(BaseModel result) {
        normalLayout.setVisibility(View.VISIBLE);
        this.baseHelper().dismissLoading();
        listView.setPullLoadEnable(false);
    }

    /**
     * On a response it reloads the first page, allows sending again and shows a toast when the
     * error code is a known one.
     */
    @Override
    public void onCommentSent(BaseModel result) {
        this.baseHelper().dismissLoading();
        if (result != null) {
            reloadFirstPage();
            CommonResponse response = (CommonResponse) result;
            commenting = false;
            showErrorByCode(response.errorCode);
        }
    }

    /**
     * Only codes 101112, 101113 and 101114 produce a toast, each with its own string. A null code
     * or any other code shows nothing.
     */
    private void showErrorByCode(String errorCode) {
        if (errorCode != null) {
            if (errorCode.equals("101112")) {
                baseHelper().showToast(getString(R.string.msg_error_101112));
            } else if (errorCode.equals("101113")) {
                baseHelper().showToast(getString(R.string.msg_error_101113));
            } else if (errorCode.equals("101114")) {
                baseHelper().showToast(getString(R.string.msg_error_101114));
            }
        }

    }

    /**
     * Clears the flag so the user can try sending again.
     */
    @Override
    public void onCommentSendFailed(BaseModel result) {
        this.baseHelper().dismissLoading();
        commenting = false;
    }

    /**
     * A successful delete reloads from the first page, so the removed comment disappears.
     */
    @Override
    public void onCommentDeleted(BaseModel result) {
        if (result != null) {
            reloadFirstPage();
        }
    }

    @Override
    public void onCommentDeleteFailed(BaseModel result) {

    }

    /**
     * Commits the count worked out in toggleLike. For example, a stored count of "5" gives a
     * pendingLikeCount of 6, which is written back as "6" and shown with the liked icon.
     */
    @Override
    public void onLikeSuccess(BaseModel result) {
        if (result != null) {
            likeInProgress = false;
            showEntity.setLikeCount(Integer.toString(pendingLikeCount));
            likeCountView.setText(showEntity.getLikeCount());
            likeIcon.setImageResource(R.drawable.detail_like);
        }
    }

    @Override
    public void onLikeFailed(BaseModel result) {
        likeInProgress = false;
    }

    /**
     * Same as onLikeSuccess but with the lowered count and the unliked icon. It also posts an
     * UnlikeEvent on EventBusHolder.bus.
     */
    @Override
    public void onUnlikeSuccess(BaseModel result) {
        if (result != null) {
            likeInProgress = false;
            showEntity.setLikeCount(Integer.toString(pendingLikeCount));
            likeCountView.setText(showEntity.getLikeCount());
            likeIcon.setImageResource(R.drawable.detail_un_like);
            EventBusHolder.bus.post(new UnlikeEvent());
        }
    }

    @Override
    public void onUnlikeFailed(BaseModel result) {
        likeInProgress = false;
    }

    /**
     * Replaces LikeStore's contents with the server's liked ids and sets the icon from them. An
     * empty or null list leaves the store and the icon untouched.
     */
    @Override
    public void onLikeListLoaded(BaseModel result) {
        if (result != null) {
            LikeListResponse likeListResponse = (LikeListResponse) result;
            ArrayList<LikeListResponse.LikeId> likeIds = likeListResponse.result;
            if (likeIds != null && likeIds.size() > 0) {
                LikeStore.getInstance(activity).clear();
                for (LikeListResponse.LikeId likeId : likeIds) {
                    LikeStore.getInstance(activity).addLike(likeId.targetId);
                }
                if (LikeStore.getInstance(activity).isLiked(showId)) {
                    likeIcon.setImageResource(R.drawable.detail_like);
                } else {
                    likeIcon.setImageResource(R.drawable.detail_un_like);
                }
            }
        }
    }

    @Override
    public void onLikeListFailed(BaseModel result) {
    }

    /**
     * Reloads the detail without touching page or loadType.
     */
    private void loadDetail() {
        presenter.loadDetail(getLanguageCode(), showId);
    }

    /**
     * Maps the system_language string resource to a request code. "EN" gives en_us, "CHS" gives
     * zh_cn and "CHT" gives zh_tw. Any other value falls back to zh_cn.
     */
    public String getLanguageCode() {
        String languageCode = getResources().getString(R.string.system_language);
        if (languageCode.equals("EN")) {
            languageCode = "en_us";
        } else if (languageCode.equals("CHS")) {
            languageCode = "zh_cn";
        } else if (languageCode.equals("CHT")) {
            languageCode = "zh_tw";
        } else {
            languageCode = "zh_cn";
        }
        return languageCode;
    }

    /**
     * Records the tapped comment's ids and nickname for the later reply or delete. own is true
     * when the comment's userId equals the logged-in user's id, and that is passed to the menu
     * dialog.
     */
    @Override
    public void onCommentClick(int position, AlsoPlayComment.ArShowCmts.ItemsEntity entity) {
        if (entity != null) {
            replyCommentId = entity.commentId;
            replyUsername = entity.username;
            commentId = entity.commentId;
            nickName = entity.nickName;
        } else return;
        final boolean own = entity.userId.equals(((SightPlusApplication) activity.getApplication()).user().getUserId());
        DialogUtils.showCommentMenuDialog(activity, own, new DialogUtils.OnCommentMenuListener() {
            @Override
            public void onReply() {
                showReplyDialog(nickName);
            }

            @Override
            public void onDelete() {
                deleteComment();
            }
        });
    }

    /**
     * The parameter hides the nickName field. A logged-in user gets the reply dialog (type 2).
     * Otherwise the login screen opens with code 202, and onActivityResult reopens the dialog.
     */
    private void showReplyDialog(String nickName) {
        if (((SightPlusApplication) activity.getApplication()).user().getToken().length() > 0) {
            DialogUtils.showCommentInputDialog(activity, 2, nickName, new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String content) {
                    sendComment(content);
                    hideKeyboard(v);
                }
            });
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, 202);
        }
    }

    /**
     * Deletes the comment chosen in the last onCommentClick, using the current token.
     */
    private void deleteComment() {
        String token = (((SightPlusApplication) activity.getApplication()).user()).getToken();
        presenter.deleteComment(token, commentId);
    }

    @Override
    public void onAvatarClick(int position, AlsoPlayComment.ArShowCmts.ItemsEntity entity) {
        NavigateUtils.navigateToOtherPersonMain(activity, entity.userId, entity.nickName, entity.sign, entity.bigAvatar);
    }

    /**
     * Changes the like state in LikeStore first, then tells the server. If addLike returns true, a
     * like is sent with the count plus one. Otherwise, if removeLike returns true, an unlike is
     * sent with the count minus one. For example, from "10" the pending count is 11 or 9. A tap
     * while a like request is still out sends nothing and clears the flag.
     */
    private void toggleLike() {
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            baseHelper().showToast(getString(R.string.scan_net_wrong));
        } else if (likeInProgress) {
            likeInProgress = false;
            ArLog.d(logTag, "add like while onprogress");
        } else {
            boolean needtoAddGood = LikeStore.getInstance(activity).addLike(showId);
            if (showEntity != null) {
                if (needtoAddGood) {
                    ArLog.d(logTag, "volley may add good goon.......");
                    pendingLikeCount = Integer.parseInt(showEntity.getLikeCount()) + 1;
                    likeInProgress = true;
                    String token = (((SightPlusApplication) activity.getApplication()).user()).getToken();
                    presenter.like(showId, token);
                } else {
                    ArLog.d(logTag, "volley may delete good");
                    if (LikeStore.getInstance(activity).removeLike(showId)) {
                        pendingLikeCount = Integer.parseInt(showEntity.getLikeCount()) - 1;
                        String token = (((SightPlusApplication) activity.getApplication()).user()).getToken();
                        presenter.unlike(showId, token);
                    }
                }
            }
        }
    }

    /**
     * A logged-in user gets the top-level comment dialog right away. Otherwise the login screen
     * opens with code 201, and onActivityResult reopens the dialog on success.
     */
    private void openComments() {
        if (((SightPlusApplication) activity.getApplication()).user().getToken().length() > 0) {
            DialogUtils.showCommentInputDialog(activity, 1, "", new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String content) {
                    sendCommentFromDialog(content);
                    hideKeyboard(v);
                }
            });
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the dialog's view, but only while the
     * input method is active.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Connects the list's pull gestures to paging. A refresh starts over from page one through the
     * detail. Load-more moves to the next page and requests its comments directly in append mode.
     */
    class LoadMoreListener implements PullListView.PullListViewListener {

        @Override
        public void onRefresh() {
            reloadFirstPage();
        }

        @Override
        public void onLoadMore(int maxIndex) {
            page++;
            loadType = LoadType.LOADING_MORE;
            presenter.loadComments(showId, page);
        }
    }

    /**
     * Sends a top-level comment, with an empty parent id. It has the same token, empty-message and
     * in-progress checks as sendComment, plus a null check on the message.
     */
    private void sendCommentFromDialog(String message) {
        String token = (((SightPlusApplication) activity.getApplication()).user()).getToken();
        if (token == null) {
            baseHelper().showToast(this.getString(R.string.login_before_comment));
        } else if (message != null && message.length() != 0 && !commenting) {
            commenting = true;
            this.baseHelper().showLoading(this.getString(R.string.sending));
            presenter.sendComment(token, showId, message, "");
        }
    }

    /**
     * Starts AR play for this show. It needs a network connection and a login; without a login it
     * goes to the login screen with code 199 and returns.
     */
    private void playAr() {
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            baseHelper().showToast(getString(R.string.scan_net_wrong));
        } else {
            //show login dialog if not login
            if (((SightPlusApplication) getActivity().getApplication()).user().getToken().length() <= 0) {
                NavigateUtils.navigateToLogin(getActivity(), 199);
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Sets the prompt_play preference to "1" the first time only. Later calls leave the
            // stored value alone.
            if (sharedPreferences.getString("prompt_play", null) == null) {
                sharedPreferences.edit().putString("prompt_play", "1").apply();
            }
            if (showEntity == null) {
                ArLog.d(logTag, "no info to play");
            } else {
                // The model type is stored on the application before the host activity starts AR
                // with the show's code. This fragment and the sibling fragments with the listed
                // tags are then hidden.
                SightPlusApplication.getApplication().curModelType = showEntity.getModelType();
                ((FoundActivity) getActivity()).startArByCode(showEntity.getCode());
                //hide the detail fragment
                getFragmentManager().beginTransaction().hide(FoundShowDetailFragment.this).commitAllowingStateLoss();
                hideFragmentByTag("show_active");
                hideFragmentByTag("want_a_try");
                hideFragmentByTag("show_active_related");
                hideFragmentByTag("my_praise");
                // Runs the queued hide transactions at once, so the fragments are out of sight
                // before the analytics event is recorded and the method returns.
                getFragmentManager().executePendingTransactions();

                //analytics
                Analytics.onEvent(getActivity(), "ShowARPlay", "click", labelMap(showId));
            }
        }
    }

    /**
     * Hides the fragment with the given tag only when it exists and is visible.
     * commitAllowingStateLoss lets the hide commit even after the activity has saved its state.
     */
    public void hideFragmentByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * On hide, a playing video is paused and a stopped one has playback stopped. The video view is
     * then hidden and the play control shown. On show, the view and control come back but playback
     * does not restart. Any exception is only printed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (hidden) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.stopPlayback();
                    }
                    videoView.setVisibility(View.GONE);
                    videoReplyButton.setImageResource(R.drawable.video_play);
                    videoControl.setVisibility(View.VISIBLE);
                }
            } else {
                if (videoView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    videoReplyButton.setImageResource(R.drawable.video_play);
                    videoControl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only records the ShowShare analytics event for this show.
     */
    private void shareShow() {
        Analytics.onEvent(getActivity(), "ShowShare", "click", labelMap(showId));
    }
}
