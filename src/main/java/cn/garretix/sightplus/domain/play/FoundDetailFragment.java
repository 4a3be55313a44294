/*
 * Shows one AR item's detail screen (photo, title, HTML description, up to three show thumbnails,
 * like count and a paged comment list) and lets the user like, comment, reply, delete, share, save
 * the photo or start AR playback. Loading runs as a chain through FoundDetailPresenter: initView,
 * when online, calls loadArInfo; onArInfoSuccess caches the serialized result in shared
 * preferences and calls bindArInfo; bindArInfo swaps in the server id and requests comments, whose
 * callback fills the list shared with CommentListAdapter. Like, comment and delete actions go to
 * the presenter and return through the DetailView callbacks, guarded by the likeInProgress and
 * commentSending flags. Several actions first require a non-empty login token and otherwise open
 * LoginActivity for a result. Playback hands the item code to the host FoundActivity and hides
 * this and several tagged fragments.
 */
package cn.garretix.sightplus.domain.play;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.ArInfoActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.LoginActivity;
import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.general.dialog.CmtsFragment;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.util.Toaster;
import cn.garretix.sightplus.general.widget.RoundLayout;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.calletix.kendal.commonframe.general.widget.PullListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionSheetDialog;
import unnamed.Analytics;
import unnamed.CommentListAdapter;
import unnamed.DialogUtils;
import unnamed.EventBusHolder;
import unnamed.FoundDetailContract;
import unnamed.FoundDetailPresenter;
import com.squareup.picasso.Picasso;
import unnamed.LikeChangedEvent;
import unnamed.LikeStore;

/**
 * Acts as the presenter's DetailView, as the comment adapter's callback for item and avatar taps,
 * and as the CmtsFragment listener told when a comment was sent there.
 */
public class FoundDetailFragment extends BaseFragment
        implements CmtsFragment.CommentSentListener ,CommentListAdapter.Callback, FoundDetailContract.DetailView{
    /**
     * Request codes for LoginActivity. onActivityResult resumes an action only for SEND_COMMENT
     * and REPLY_COMMENT, so logging in for a like, for playback or from an avatar returns without
     * repeating that tap.
     */
    private final static int LOGIN_FOR_PRAISE = 199;
    private static final int LOGIN_FOR_GO = 200;
    private static final int SEND_COMMENT = 201;
    private static final int REPLY_COMMENT = 202;
    private final String tag = getClass().getSimpleName();
    /**
     * Id of the comment last tapped in the list; deleteComment sends it as the target to delete.
     */
    private String replyTargetId;
    /**
     * This same list instance is handed to CommentListAdapter, so the callbacks change it in place
     * and then call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<GetArCommentResponse.ArCmts.CmtInfo> comments = new ArrayList<GetArCommentResponse.ArCmts.CmtInfo>();
    private TextView titleView, subTitleView,descView,retryButton;
    private ImageView photoView,likeIcon,firstShowImage,secondShowImage,thirdShowImage,showMoreImage;
    private LinearLayout shareLayout,likeLayout,commentLayout,tagLayout,playLayout;
    private RoundLayout showFirstContainer,showSecondContainer,showThirdContainer,showMoreContainer;
    private Button wantGoButton;
    private PullListView commentListView;
    private CommentListAdapter commentAdapter;
    /**
     * This fragment's article: set from its arguments in initView and again in bindArInfo with
     * the server id.
     */
    private String artId;
    private View emptyFooterView;
    /**
     * pageIndex is 1-based and counts pages already requested: onLoadMore increments it, and
     * refreshList and onSendSuccess reset it to 1. pageSize is only compared against the length of
     * a returned page.
     */
    private int pageIndex = 1,pageSize = 15;
    private RelativeLayout noNetLayout,normalLayout;
    /**
     * Names the screen that opened this fragment, read from the "type" argument. It chooses the
     * origin string passed when opening related shows, and hideTabFragments rewrites it to a
     * matching "click_play" value.
     */
    public String fromType;
    /**
     * Filled lazily in initView and used only to size the photo to the screen width.
     */
    private DisplayMetrics displayMetrics;
    /**
     * 刷新类型
     */
    public enum LoadType{
        /**
         * 刷新
         */
        REFRESHINE,
        /**
         * 加载更多
         */
        LOADING_MORE
    }
    /**
     * Decides whether onCommentsSuccess replaces the list or appends to it; after a load-more only
     * refreshList sets it back to REFRESHINE.
     */
    private LoadType loadType = LoadType.REFRESHINE;

    /**
     * Built with this fragment as its view, so every presenter result comes back through the
     * DetailView callbacks below.
     */
    private FoundDetailPresenter presenter = new FoundDetailPresenter(this);
    private TextView likeCountView,commentCountView;
    /**
     * Like count expected once the pending add or cancel succeeds; the success callbacks copy it
     * into arInfo and the count view.
     */
    private int pendingLikeCount;
    /**
     * Set while an add-like request is outstanding. A tap while it is set only clears it and sends
     * nothing.
     */
    private boolean likeInProgress;
    private GetArInfoResponse.ArInfo arInfo;
    /**
     * Page size requested from the server. It equals pageSize, so a full page holds 15 comments.
     */
    private int loadCount = 15;
    /**
     * Host activity captured in onAttach; used for dialogs, preferences, the application's user,
     * LikeStore and intents.
     */
    private Activity activity;
    private TextView noNetText;
    public FoundDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_found_detail, container, false);
    }

    /**
     * Runs once the view is inflated: reads the item id and origin type from the arguments, wires
     * the pull-to-refresh comment list and its header, and looks up the views. When online it
     * starts loading; when offline only the no-network layout shows and nothing is requested until
     * the retry button is tapped.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        baseHelper().setTitle(getString(R.string.detail));
        baseHelper().setRightNaviImage(R.drawable.detail_getpic);

        Bundle bundle = getArguments();

        if(bundle == null){
            ArLog.d(tag,"created with no bundle");
        }else {
            artId = bundle.getString("id");
            fromType = bundle.getString("type");
        }

        commentListView = (PullListView) rootView.findViewById(R.id.play_listview);


        // The adapter receives artId as it is now, the argument id; a later reassignment of the
        // field in bindArInfo does not change the string the adapter was given.
        commentAdapter = new CommentListAdapter(activity,
                R.layout.found_detail_pl_list, comments, artId,FoundDetailFragment.this);
        commentListView.setAdapter(commentAdapter);

        ViewGroup header = (ViewGroup) View.inflate(getActivity(), R.layout.detail_list_header,null);
        commentListView.setPullLoadEnable(true);
        commentListView.setPullRefreshEnable(true);
        commentListView.notifyLoadMore(true);
        commentListView.supportAutoLoad(true);
        commentListView.setPullListViewListener(new PullRefreshListener());
        commentListView.addHeaderView(header);


        titleView = (TextView) rootView.findViewById(R.id.title_dt_fd);
        subTitleView = (TextView) rootView.findViewById(R.id.title_sub);
        photoView = (ImageView) rootView.findViewById(R.id.photo_dt_fd);
        descView = (TextView) rootView.findViewById(R.id.desc_dt_fd);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.share);
        likeLayout = (LinearLayout)rootView.findViewById(R.id.detail_good_ll);
        likeCountView = (TextView)rootView.findViewById(R.id.num_good_dt_fd);
        likeIcon= (ImageView)rootView.findViewById(R.id.detail_good);
        commentLayout = (LinearLayout)rootView.findViewById(R.id.cmts_pl_fd_dt);
        tagLayout = (LinearLayout)rootView.findViewById(R.id.detail_ll_tag);

        commentCountView = (TextView)rootView.findViewById(R.id.detail_cmts_number);

        firstShowImage = (ImageView)rootView.findViewById(R.id.iv_show_first);
        secondShowImage = (ImageView)rootView.findViewById(R.id.iv_show_second);
        thirdShowImage = (ImageView)rootView.findViewById(R.id.iv_show_third);
        showMoreImage = (ImageView)rootView.findViewById(R.id.iv_show_more);
        showFirstContainer = (RoundLayout)rootView.findViewById(R.id.rl_show_first);
        showSecondContainer = (RoundLayout)rootView.findViewById(R.id.rl_show_second);
        showThirdContainer = (RoundLayout)rootView.findViewById(R.id.rl_show_third);
        showMoreContainer = (RoundLayout)rootView.findViewById(R.id.rl_show_more);
        firstShowIcon = (ImageView)rootView.findViewById(R.id.iv_show_first_icon);
        wantGoButton = (Button)rootView.findViewById(R.id.want_a_go);
        noNetLayout = (RelativeLayout)rootView.findViewById(R.id.rl_found_detail_no_net);
        normalLayout = (RelativeLayout)rootView.findViewById(R.id.net_is_normal);
        playLayout = (LinearLayout)rootView.findViewById(R.id.ll_play);
        noNetText = (TextView)rootView.findViewById(R.id.center_no_net);
        retryButton = (TextView)rootView.findViewById(R.id.found_try_reload);

        displayName = getString(R.string.guest);
        // While the first request runs, both the normal and no-network layouts stay hidden;
        // onArInfoSuccess or a comment callback makes the normal one visible.
        if(NetWorkUtils.isNetWorkConn(getActivity())){
            normalLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            if(displayMetrics == null){
                displayMetrics = getResources().getDisplayMetrics();
            }
            int screen_width = displayMetrics.widthPixels;
            photoView.getLayoutParams().width = screen_width;
            // Keeps the photo at a 1005:555 aspect ratio across the full screen width, using
            // integer division: a 1080-pixel-wide screen gives 1080 * 555 / 1005 = 596 pixels
            // high.
            photoView.getLayoutParams().height = screen_width * 555 / 1005;
            photoView.requestLayout();
            baseHelper().showLoading(getString(R.string.update_loading));
            loadDetail();
        }else {
            normalLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }

        shareLayout.setOnClickListener(clickListener);
        commentLayout.setOnClickListener(clickListener);
        wantGoButton.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
        firstShowImage.setOnClickListener(clickListener);
        secondShowImage.setOnClickListener(clickListener);
        thirdShowImage.setOnClickListener(clickListener);
        showMoreImage.setOnClickListener(clickListener);

        // A long press on the photo offers the same save action as the title bar's picture menu.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the duration event started in bindArInfo, but only while an activity is still
        // available to pass to Analytics.
        if(getActivity() != null){
            Analytics.onEventEnd(getActivity(),"ARDetailDur","click");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses any loading indicator still showing, for instance when the fragment detaches
        // before a request answers.
        baseHelper().dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when LoginActivity returns. After a successful login for SEND_COMMENT it opens the
     * new-comment input (mode 1, no addressee). For REPLY_COMMENT it opens the reply input (mode
     * 2), addressed to the nickName stored by the last comment tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_COMMENT && resultCode == Activity.RESULT_OK) {
            DialogUtils.showCommentInputDialog(activity, 1, "", new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String s) {
                    sendComment(s);
                    hideKeyboard(v);//hide soft keyboard
                }
            });
        } else if (requestCode== REPLY_COMMENT && resultCode== Activity.RESULT_OK) {
            DialogUtils.showCommentInputDialog(activity, 2, nickName, new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String s) {
                    sendReply(s);
                    hideKeyboard(v);//hide soft keyboard
                }
            });
        }
    }

    /**
     * Maps the system_language string resource to the locale code sent with the info request. "EN"
     * gives en_us, "CHS" gives zh_cn and "CHT" gives zh_tw; any other value falls back to zh_cn.
     */
    public String localeCode() {
        String curLanguage =  getResources().getString(R.string.system_language);
        String locale ;
        if (curLanguage.equals("EN")) {
            locale = "en_us";//国际化
        } else if (curLanguage.equals("CHS")) {
            locale = "zh_cn";
        } else if (curLanguage.equals("CHT")) {
            locale = "zh_tw";
        } else {
            locale = "zh_cn";//default is Chinese
        }
        return locale;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests the item info for artId in the current locale; called from initView and from the
     * retry button.
     */
    private void loadDetail(){
        presenter.loadArInfo(localeCode(), artId);
    }

    /**
     * Restarts the comment list at page 1 after a comment was sent from CmtsFragment. The list is
     * cleared here, so the result lands in an empty list whichever loadType is current.
     */
    @Override
    public void onSendSuccess() {
        comments.clear();
        pageIndex = 1;
        presenter.loadComments(artId, pageIndex, loadCount);
    }

    /**
     * Turns the info object into a string for shared preferences. It uses Java serialization into
     * a byte array, decodes that as ISO-8859-1 so each byte becomes exactly one char, then
     * URL-encodes the result as UTF-8. A type that cannot be serialized makes writeObject throw an
     * IOException, and the caller then stores null.
     */
    private String serializeInfo(GetArInfoResponse.ArInfo info) throws IOException {
        // Serialize to a byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        ObjectOutputStream oos = new ObjectOutputStream(bos) ;
        oos.writeObject(info);
        // Get the bytes of the serialized object
        String serialize = bos.toString("ISO-8859-1");
        serialize = URLEncoder.encode(serialize, "UTF-8");
        oos.close();
        bos.close();
        return serialize;
    }

    /**
     * Runs when the info request answers, including reloads from refreshList. It picks the layout
     * by current connectivity and asks for the user's like list. If the response carries a result,
     * it caches that result under "foundDetail" plus the id and binds it to the views; a null
     * result is only logged.
     */
    @Override
    public void onArInfoSuccess(BaseModel model) {
        if (model == null || getActivity() == null) {
            return;
        }
        if(NetWorkUtils.isNetWorkConn(getActivity())){
            normalLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        } else {
            normalLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
        // Like state is re-read from the server on every info load; onLikeListSuccess then
        // refreshes LikeStore and the like icon.
        presenter.loadLikeList(((SightPlusApplication) getActivity().getApplication()).user().getToken());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        arInfo = ((GetArInfoResponse) model).result;
        if (arInfo == null) {
            ArLog.e(tag, "detail:  ar id: " + artId+" info null");
            return;
        } else {
            String infoString = null;
            try {
                infoString = serializeInfo(arInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The key uses artId before bindArInfo replaces it with the server id, so on the first
            // load the key holds the id from the arguments.
            pref.edit().putString("foundDetail" + artId, infoString).apply();
            bindArInfo(arInfo);
        }
    }

    @Override
    public void onArInfoFailed(BaseModel model) {
        // Any failed info request shows the no-network layout; normalLayout is left as it was.
        baseHelper().dismissLoading();
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the shared comment list from one page. A refresh clears the list first and stops the
     * pull spinner, while a load-more appends. The count view shows the total reported by the
     * server, not the list size.
     */
    @Override
    public void onCommentsSuccess(BaseModel model) {
        normalLayout.setVisibility(View.VISIBLE);
        baseHelper().dismissLoading();
        if (model != null) {
            GetArCommentResponse.ArCmts cmts = ((GetArCommentResponse) model).result;
            GetArCommentResponse.ArCmts.CmtInfo[] infos = cmts.getCmtInfos();
            commentCountView.setText(cmts.getCount());
            if (loadType == LoadType.REFRESHINE) {
                comments.clear();
                commentListView.setRefreshing(false);
            }
            for (int i = 0; i < infos.length; i++) {
                comments.add(infos[i]);
            }

            // The empty-state footer is inflated once and reused on later pages.
            if (emptyFooterView == null && activity != null) {
                emptyFooterView = LayoutInflater.from(activity).inflate(R.layout.play_empty_view,null,false);
            }
            // An empty list gets the empty footer. It is added only while the list has at most one
            // footer, so repeated empty results do not stack copies. Any comment in the list
            // removes it.
            if (comments.size() <= 0) {
                if(commentListView.getFooterViewCount() <=1){
                    commentListView.addFooterView(emptyFooterView);
                }
            }else {
                commentListView.removeFooterView(emptyFooterView);
            }
            commentAdapter.notifyDataSetChanged();
            // Load-more stays enabled only when a page returned exactly pageSize (15, as loadCount requests) items. A
            // shorter page, or none, is taken as the last one.
            if(infos != null && infos.length == pageSize){
                commentListView.setPullLoadEnable(true);
            }else {
                commentListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * After a failed page, load-more stays off until a later page comes back full, for example
     * after a pull to refresh.
     */
    @Override
    public void onCommentsFailed(BaseModel model) {
        normalLayout.setVisibility(View.VISIBLE);
        baseHelper().dismissLoading();
        if(commentListView != null){
            commentListView.setPullLoadEnable(false);
        }
    }

    /**
     * Commits the expected count: with a count of "12", toggleLike stored 13, so the view now
     * shows 13 and the liked icon. A LikeChangedEvent tells other bus subscribers that like state
     * changed.
     */
    @Override
    public void onAddLikeSuccess(BaseModel model) {  //点赞
        if (model != null) {
            likeInProgress = false;
            arInfo.setLikeCount(Integer.toString(pendingLikeCount));
            likeCountView.setText(arInfo.getLikeCount());
            likeIcon.setImageResource(R.drawable.detail_like);
            EventBusHolder.bus.post(new LikeChangedEvent());
        }
    }

    /**
     * Only clears the busy flag; LikeStore still holds the entry that toggleLike added before the
     * request.
     */
    @Override
    public void onAddLikeFailed(BaseModel model) {
        likeInProgress = false;
    }

    /**
     * Also sets RESULT_OK on the host activity, so it returns that to its caller when it finishes;
     * the add path does not set a result.
     */
    @Override
    public void onCancelLikeSuccess(BaseModel model) {  //去掉赞
        if (model != null) {
            activity.setResult(Activity.RESULT_OK);
            likeInProgress =false;
            arInfo.setLikeCount(Integer.toString(pendingLikeCount));
            likeCountView.setText(arInfo.getLikeCount());
            likeIcon.setImageResource(R.drawable.detail_un_like);
            EventBusHolder.bus.post(new LikeChangedEvent());
        }
    }

    @Override
    public void onCancelLikeFailed(BaseModel model) {
        likeInProgress = false;
    }

    /**
     * Ends the sending state, reloads the item and its comments through refreshList, and shows a
     * message for the server error codes that showErrorToast recognises.
     */
    @Override
    public void onSendCommentSuccess(BaseModel model) {
        baseHelper().dismissLoading();
        if (model != null) {
            refreshList();
            CommonResponse common = (CommonResponse) model;
            commentSending = false;
            showErrorToast(common.errorCode);
        }
    }

    /**
     * Maps three specific server error codes to their message strings; a null code or any other
     * code shows nothing.
     */
    private void showErrorToast(String errorCode) {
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

    @Override
    public void onSendCommentFailed(BaseModel model) {
        baseHelper().dismissLoading();
        commentSending = false;
    }

    /**
     * Reloads through refreshList so the list matches the server after a deletion.
     */
    @Override
    public void onDeleteCommentSuccess(BaseModel model) {
        if (model != null) {
            refreshList();
        }
    }

    @Override
    public void onDeleteCommentFailed(BaseModel model) {

    }

    /**
     * Replaces LikeStore's contents with the liked target ids from the server, then sets the icon
     * for artId. An empty or null list leaves both LikeStore and the icon untouched.
     */
    @Override
    public void onLikeListSuccess(BaseModel model) {
        if (model != null) {
            ArrayList<LikeListResponse.LikeId> like_list = ((LikeListResponse) model).result;
            if (like_list != null && like_list.size() > 0) {
                LikeStore.getInstance(activity).clear();
                for (LikeListResponse.LikeId elem : like_list) {
                    LikeStore.getInstance(activity).addLike(elem.targetId);
                }
                if (LikeStore.getInstance(activity).isLiked(artId)) {
                    likeIcon.setImageResource(R.drawable.detail_like);
                } else {
                    likeIcon.setImageResource(R.drawable.detail_un_like);
                }
            }
        }
    }

    @Override
    public void onLikeListFailed(BaseModel model) {

    }

    /**
     * Writes a bitmap to external storage off the main thread and reports the outcome in a toast
     * back on the main thread.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Object, String> {

        private SaveImageTask() {
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String state) {
            showSaveResult(state);
        }

        /**
         * Saves params[0] as a quality-100 JPEG named "photo" plus the current time in
         * milliseconds, under Pictures/Calletix on external storage, creating the folder when
         * missing. The result starts as the failure message, so any exception returns that. On
         * success it becomes the success message plus the file path, and the media scanner is told
         * about the file so galleries list it.
         */
        protected String saveBitmap(Bitmap...params){
            String result = null;
            try {
                result = FoundDetailFragment.this.getResources().getString(R.string.save_failed);
                String sdPath = Environment.getExternalStorageDirectory().toString();
                File appDir = new File(sdPath+"/Pictures/Calletix");
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                Date currentData = new Date();
                File currentImage = new File(appDir.getAbsolutePath(), "photo"+currentData.getTime()+".jpg");
                FileOutputStream fos = new FileOutputStream(currentImage);
                params[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                result = FoundDetailFragment.this.getResources().getString(R.string.save_success)+":"+currentImage.getAbsolutePath();
                MediaScannerConnection.scanFile(activity, new String[]{currentImage.toString()}, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread. The photo's drawing cache is released only here, after the
         * background write, so the bitmap handed to the task stays intact while it is compressed.
         */
        protected void showSaveResult(String result){
            super.onPostExecute(result);
            Toaster.showCustomToast(FoundDetailFragment.this.activity, result);
            photoView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Offers a single "save image" action. Choosing it snapshots the photo through its drawing
     * cache; if no cache bitmap is available, nothing is saved and the cache stays enabled.
     */
    private void showSaveDialog(){
        ActionSheetDialog.Builder saveImageDialogBuilder = new ActionSheetDialog.Builder(new ContextThemeWrapper(activity, R.style.ActionSheetDialogStyle));
        saveImageDialogBuilder.setItems(new String[]{getResources().getString(R.string.save_image)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoView.setDrawingCacheEnabled(true);
                Bitmap bitmap = photoView.getDrawingCache();
                if(bitmap != null){
                    new SaveImageTask().execute(bitmap);
                }
            }
        });
        ActionSheetDialog saveImageDialog = saveImageDialogBuilder.create();
        saveImageDialog.show();
        // The window attributes are changed after show(), and the width is a fixed 500 pixels.
        WindowManager.LayoutParams layoutParams = saveImageDialog.getWindow().getAttributes();
        layoutParams.width = 500;
        saveImageDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Deletes the comment whose id the tap that opened the menu stored in replyTargetId, using the
     * current user's token.
     */
    private void deleteComment(){
        SightPlusApplication.User user = ((SightPlusApplication)activity.getApplication()).user();
        String token = user.getToken();
        presenter.deleteComment(token, replyTargetId);
    }

    /**
     * Comment id and author id of the last tapped comment; sendReply sends both to address the
     * reply.
     */
    private String commentId, userId;
    /**
     * Starts as the guest label set in initView and is replaced on comment taps.
     */
    private String displayName;
    @Override
    public void onCommentItemClick(int pos) {
        if(comments == null ){
            return;
        }
        commentId = comments.get(pos).getCommentId();
        replyTargetId = commentId ;
        username = comments.get(pos).getUsername();
        nickName = comments.get(pos).getNickName();
        userId = comments.get(pos).getUserId();

        if (nickName != null && nickName.length() >0) {
            displayName = nickName;
        } else if (username != null && username.length() >0) {
            displayName = getString(R.string.sight_plus_user);
        }
        boolean isSelfComment = comments.get(pos).getUserId().equals(((SightPlusApplication)activity.getApplication()).user().getUserId());
        showCommentMenu(isSelfComment);
    }

    private void showCommentMenu(boolean own){
        DialogUtils.showCommentMenuDialog(activity, own, new DialogUtils.OnCommentMenuListener() {
            @Override
            public void onReply() {
                replyComment();
            }

            @Override
            public void onDelete() {
                deleteComment();
            }
        });
    }

    /**
     * With a non-empty token it opens the reply input addressed to nickName. Otherwise it opens
     * LoginActivity with REPLY_COMMENT, and onActivityResult opens the same input after a
     * successful login.
     */
    private void replyComment() {
        String token = (((SightPlusApplication)activity.getApplication()).user().getToken());
        if (token.length() > 0) {
            DialogUtils.showCommentInputDialog(activity, 2, nickName, new DialogUtils.OnCommentInputListener() {
                @Override
                public void onSend(View v, String s) {
                    sendReply(s);
                    hideKeyboard(v);//hide soft keyboard
                }
            });
        }else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, REPLY_COMMENT);
        }
    }


    /**
     * Opens the input for a top-level comment; the comment bar reaches it only after its login
     * check.
     */
    private void sendCommentDialog() {
        DialogUtils.showCommentInputDialog(activity, 1, "", new DialogUtils.OnCommentInputListener() {
            @Override
            public void onSend(View v, String s) {
                sendComment(s);
                hideKeyboard(v);//hide soft keyboard
            }
        });
    }

    /**
     * Hides the soft keyboard raised by the input dialog, using the window token of the view
     * passed to onSend.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Set while a comment or reply request is outstanding; sendReply and sendComment drop new
     * sends until a send callback clears it.
     */
    private boolean commentSending;
    /**
     * Sends the text as a reply, with the author id and comment id stored by onCommentItemClick as
     * the last two targets. A null token shows a login prompt; empty text or a send already in
     * flight returns silently.
     */
    private void sendReply(String comment){
        String token = (((SightPlusApplication)activity.getApplication()).user().getToken());
        if (token == null) {
            baseHelper().showToast(getString(R.string.login_before_comment));
            return ;
        } else if (comment == null || comment.length() ==0) {
            return ;
        }else if(commentSending){
            return;
        }
        commentSending = true;
        baseHelper().showLoading(getString(R.string.sending));
        presenter.sendComment(token, artId, userId, comment, commentId);
    }

    /**
     * Works like sendReply, but passes an empty comment id, which makes it a top-level comment.
     * The token is not checked here.
     */
    private void sendComment(String comment){
        String token = (((SightPlusApplication)activity.getApplication()).user().getToken());
        if (comment == null || comment.length() ==0) {
            return ;
        }else if(commentSending){
            return;
        }
        commentSending = true;
        baseHelper().showLoading(getString(R.string.sending));
        presenter.sendComment(token, artId, userId, comment, "");
    }

    /**
     * Toggles the like locally first, through LikeStore. If addLike reports true, an add request
     * goes out and the expected count is the current one plus one. Otherwise removeLike is tried,
     * and if it reports true a cancel request goes out with the count minus one; with "7", that is
     * 8 or 6. A tap while an add is in flight only clears likeInProgress. The count string must
     * parse as an integer.
     */
    private void toggleLike(){
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            baseHelper().showToast(getString(R.string.scan_net_wrong));
        } else {
            if (likeInProgress) {
                ArLog.d(tag, "add like while onprogress");
                likeInProgress = false;
            } else {
                boolean added = LikeStore.getInstance(activity).addLike(artId);
                if(arInfo != null){
                    if (added) {
                        ArLog.d(tag, "volley may add good goon.......");
                        pendingLikeCount = Integer.parseInt(arInfo.getLikeCount()) + 1;
                        likeInProgress = true;
                        String token = ((SightPlusApplication)activity.getApplication()).user().getToken();
                        presenter.addLike(artId, token);
                    } else {
                        ArLog.d(tag, "volley may delete good");
                        if(LikeStore.getInstance(activity).removeLike(artId)){
                            pendingLikeCount = Integer.parseInt(arInfo.getLikeCount()) - 1;
                            String token = ((SightPlusApplication)activity.getApplication()).user().getToken();
                            presenter.cancelLike(artId, token);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets paging to a fresh first page and reloads the item info rather than only the comments.
     * onArInfoSuccess then rebinds the views, and bindArInfo requests page 1 of the comments.
     */
    private void refreshList(){
        if(commentListView == null){
            return;
        }
        commentListView.setPullRefreshEnable(true);
        pageIndex = 1;
        loadType = LoadType.REFRESHINE;
        presenter.loadArInfo(localeCode(), artId);
    }

    /**
     * The title bar's picture button opens a menu. It can save the photo as the long press does,
     * or, once arInfo has loaded, share it to WeChat as an image using the photo URL.
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        DialogUtils.showPictureMenuDialog(activity,new DialogUtils.OnPictureMenuListener() {
            @Override
            public void onSaveImage() {
                photoView.setDrawingCacheEnabled(true);
                Bitmap bitmap = photoView.getDrawingCache();
                if(bitmap != null){
                    new SaveImageTask().execute(bitmap);
                }
            }

            @Override
            public void onShareWechat() {
                if(arInfo != null){
                    ShareSDK.initSDK(activity);
                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    Wechat.ShareParams params = new Wechat.ShareParams();
                    params.setShareType(Platform.SHARE_IMAGE);
                    params.setUrl(arInfo.getPhoto());
                    params.setImageUrl(arInfo.getPhoto());
                    platform.share(params);
                }
            }
        });
    }

    /**
     * Opens the share sheet with share target "3" when info has loaded and the device is online;
     * before info loads, a tap does nothing.
     */
    private void shareArInfo() {
        if(arInfo != null){
            if (!NetWorkUtils.isNetWorkConn(activity)) {
                baseHelper().showToast(getString(R.string.scan_net_wrong));
            } else {
                showShareDialog("3", arInfo);
            }
        }
    }


    public void showShareDialog(String shareTaget,GetArInfoResponse.ArInfo arInfo) {
        ShareFragment shareFragment = ShareFragment.newInstance(shareTaget, arInfo);
        FragmentManager manager = getFragmentManager();
        shareFragment.show(manager, "shareAR");
    }

    /**
     * 点击作者头像
     * @param cmtInfo
     */
    @Override
    public void onAvatarClick(GetArCommentResponse.ArCmts.CmtInfo cmtInfo) {
        // Viewing a profile requires a non-empty token. Otherwise LoginActivity starts with
        // LOGIN_FOR_GO, which onActivityResult does not act on.
        if(((SightPlusApplication)(activity.getApplication())).user().getToken().length() >0){
            //（评论id 不存在时 userId = "0"） userId 不存在时跳转无资料界面
            if("0".equals(cmtInfo.getUserId())){
                baseHelper().showToast(getString(R.string.he_has_no_profile));
            } else {
                NavigateUtils.navigateToOtherPersonMain(activity,
                        cmtInfo.getUserId(),cmtInfo.getNickName(),cmtInfo.getSign(),cmtInfo.getBigAvatar());
            }
        } else{
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, LOGIN_FOR_GO);
        }
    }

    /**
     * A pull refreshes from page 1. Load-more ignores the page index the list passes, requests the
     * fragment's own pageIndex plus one, and switches to append mode.
     */
    class PullRefreshListener implements PullListView.PullListViewListener{

        @Override
        public void onRefresh() {
            refreshList();
        }

        @Override
        public void onLoadMore(int pageIndex) {
            FoundDetailFragment.this.pageIndex +=1;
            loadType = LoadType.LOADING_MORE;
            presenter.loadComments(artId, FoundDetailFragment.this.pageIndex, loadCount);
        }
    }

    /**
     * Icon over the first show thumbnail; bindArInfo hides it when the item has no shows.
     */
    private ImageView firstShowIcon;

    /**
     * Replaces the description's URL spans, so a tapped link opens ArInfoActivity with the url and
     * flag "found_detail" instead of the default handler, and is drawn without an underline. Being
     * static, it holds only the context it is given.
     */
    static class UrlSpan extends ClickableSpan {
        private String url;
        private Context context;
        public UrlSpan(String url,Context context){
            this.url = url;
            this.context = context;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context,ArInfoActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("flag","found_detail");
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Fills the views from the info, but only while the fragment is added. It logs a click event
     * and starts the ARDetailDur duration that onDestroy ends, then loads the photo with a colour
     * placeholder and sets the texts.
     */
    private void bindArInfo(GetArInfoResponse.ArInfo arInfo){
        if(!isAdded()){
            return;
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("ardetailid",arInfo.getCode());
        Analytics.onEvent(getActivity(),"ARDetailButton","click",map);
        Analytics.onEventBegin(getActivity(),"ARDetailDur","click",map);
        Picasso.with(SightPlusApplication.getContext()).
                load(arInfo.getPhoto()).placeholder(R.color.f9f9f9).into(photoView);
        titleView.setText(arInfo.getTitle());
        subTitleView.setText(arInfo.getSubTitle());
        // Html.fromHtml treats raw line breaks as whitespace, so each CRLF pair becomes <br /> to
        // keep the line structure; getContent must not be null here.
        descView.setText(Html.fromHtml(arInfo.getContent().replaceAll("\r\n","<br />")));
        descView.setMovementMethod(LinkMovementMethod.getInstance());//设置超链接可点击
        CharSequence text = descView.getText();
        // Rebuilds the text so it carries only UrlSpans: the URL spans are read, all spans are
        // cleared from a copy, and a UrlSpan is set over each link's original range. Other HTML
        // styling goes with the cleared spans, and links stay plain text if activity is null.
        if(text instanceof Spannable){
            int end = text.length();
            Spannable sp   = (Spannable)descView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//移除所有的spans
            for(URLSpan url : urls){
                if(activity != null){
                    UrlSpan myURLSpan = new UrlSpan(url.getURL(),activity);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            descView.setText(style);

        }
        // Shows one container per show, up to three: one show fills the first, two fill the second
        // as well, and three or more also reveal the third and the "more" container. With no
        // shows, the first container stays visible with an empty image and no icon.
        if(arInfo.getShowList() != null && arInfo.getShowList().length >0){
            showFirstContainer.setVisibility(View.VISIBLE);
            Picasso.with(SightPlusApplication.getContext())
                    .load(arInfo.getShowList()[0].getPhoto()).placeholder(R.color.aliceblue).error(R.color.aliceblue).into(firstShowImage);
            if(arInfo.getShowList().length > 1){
                showSecondContainer.setVisibility(View.VISIBLE);
                Picasso.with(SightPlusApplication.getContext())
                        .load(arInfo.getShowList()[1].getPhoto()).placeholder(R.color.aliceblue).error(R.color.aliceblue).into(secondShowImage);
            }
            if(arInfo.getShowList().length > 2){
                showThirdContainer.setVisibility(View.VISIBLE);
                Picasso.with(SightPlusApplication.getContext())
                        .load(arInfo.getShowList()[2].getPhoto()).placeholder(R.color.aliceblue).error(R.color.aliceblue).into(thirdShowImage);
                showMoreContainer.setVisibility(View.VISIBLE);
            }
        }else {
            showFirstContainer.setVisibility(View.VISIBLE);
            firstShowIcon.setVisibility(View.GONE);
            firstShowImage.setImageResource(R.drawable.empty);
        }
        likeCountView.setText(arInfo.getLikeCount());

        // Only sets the liked icon here; onLikeListSuccess sets either state. artId then takes the
        // server id, and the comments page at pageIndex is requested with it.
        if(activity != null){
            if (LikeStore.getInstance(activity).isLiked(artId)) {
                likeIcon.setImageResource(R.drawable.detail_like);
            }
            artId = arInfo.getId();
            presenter.loadComments(artId, pageIndex, loadCount);
        }
    }

    /**
     * Starts AR playback for the loaded item when online. It records "1" under "prompt_play" the
     * first time, passes the item code to the host FoundActivity, and hides this fragment and four
     * tagged fragments. It then logs an ARPlay event and hides the tab fragments.
     */
    private void playArInfo() {
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            baseHelper().showToast(activity.getString(R.string.scan_net_wrong));
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            String promptPlay = pref.getString("prompt_play", null);
            if (promptPlay == null) {
                pref.edit().putString("prompt_play", "1").apply();
            }
            if (arInfo == null) {
                ArLog.d(tag, "no info to play");
            } else {
                // The model type is stored on the application before playAr runs. The host must be
                // a FoundActivity or the cast throws.
                SightPlusApplication.getApplication().curModelType = arInfo.getModelType();
                FoundActivity homeActivity = (FoundActivity) getActivity();
                homeActivity.playAr(arInfo.getCode());

                getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
                hideFragmentByTag("show_active");
                hideFragmentByTag("want_a_try");
                hideFragmentByTag("show_active_related");
                hideFragmentByTag("my_praise");
                // Runs the queued hide transactions immediately rather than on a later main-thread
                // pass.
                getFragmentManager().executePendingTransactions();

                Map<String,String> map = new HashMap<String,String>();
                map.put("ardetailid",arInfo.getCode());
                Analytics.onEvent(homeActivity,"ARPlay","click",map);

                hideTabFragments();
            }
        }
    }

    /**
     * Rewrites fromType from the list the user came from to its matching "click_play" value (other
     * origins keep theirs), then hides four more tagged fragments.
     */
    private void hideTabFragments(){
        if("type_from_search_or_more".equals(fromType) || "type_from_search_inner_more".equals(fromType)){
            fromType = "type_from_search_click_play";
        }else if("type_from_message_comment_list".equals(fromType)){
            fromType = "type_from_comment_click_play";
        }else if("type_official_notice_list".equals(fromType)){
            fromType = "type_from_official_notice_list_click_play";
        }
        hideFragmentByTag("main_input");
        hideFragmentByTag("more_search");
        hideFragmentByTag("message_comment");
        hideFragmentByTag("message_center");
    }
    /**
     * Hides the fragment with that tag only if it exists and is visible. commitAllowingStateLoss
     * lets the commit go through even after the activity has saved its state, where commit would
     * throw.
     */
    public void hideFragmentByTag(String tag){
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        if(f != null && f.isVisible()){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(f).commitAllowingStateLoss();
        }
    }
    /**
     * One listener for every clickable view, dispatched on view id. Each thumbnail plays its
     * show's video only when that index exists, and account actions check the token first,
     * otherwise opening LoginActivity with their request code.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_show_first:
                    if(arInfo != null && arInfo.getShowList() != null &&  arInfo.getShowList().length>0){
                        NavigateUtils.navigateMediaPlayActivity(activity,arInfo.getShowList()[0].getVideo());
                    }
                    break;
                case R.id.iv_show_second:
                    if(arInfo != null && arInfo.getShowList() != null && arInfo.getShowList().length>1){
                        NavigateUtils.navigateMediaPlayActivity(activity, arInfo.getShowList()[1].getVideo());
                    }
                    break;
                case R.id.iv_show_third:
                    if(arInfo != null && arInfo.getShowList() != null && arInfo.getShowList().length>2){
                        NavigateUtils.navigateMediaPlayActivity(activity,arInfo.getShowList()[2].getVideo());
                    }
                    break;
                case R.id.iv_show_more:
                    // "More" opens the related-shows screen for the first show's ieId and the item
                    // title, with an origin string chosen from fromType; an unmatched fromType
                    // passes an empty string.
                    if(arInfo != null && arInfo.getShowList()!=null &&arInfo.getShowList().length>0){
                        String from = "";
                        if("type_from_message_comment_list".equals(fromType)){
                            from = "enter_relate_from_message_comment";
                        }else if("type_from_search_or_more".equals(fromType) || "type_from_search_inner_more".equals(fromType)){
                            from = "enter_relate_from_search_page";
                        }else if("type_official_notice_list".equals(fromType)){
                            from = "enter_relate_from_official_notice_page";
                        }
                        NavigateUtils.navigateToRelateShowFragment(activity,arInfo.getShowList()[0].getIeId(),arInfo
                                .getTitle(),from);
                    }
                    break;
                case R.id.cmts_pl_fd_dt:
                    String token = ((SightPlusApplication) activity.getApplication()).user().getToken();
                    if (token.length() > 0) {
                        sendCommentDialog();
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivityForResult(intent, SEND_COMMENT);
                    }
                    break;
                case R.id.detail_good_ll:                  //点赞
                    String curToken = ((SightPlusApplication)activity.getApplication()).user().getToken();
                    if (curToken.length() > 0) {
                        toggleLike();
                    } else {
                        Intent praiseIntent = new Intent(activity, LoginActivity.class);
                        startActivityForResult(praiseIntent, LOGIN_FOR_PRAISE);
                    }
                    break;
                case R.id.share:
                    shareArInfo();
                    break;
                // Retry re-requests the info only when online; onArInfoSuccess then brings the
                // normal layout back.
                case R.id.found_try_reload:
                    if(!NetWorkUtils.isNetWorkConn(activity)){
                        baseHelper().showToast(getString(R.string.no_net_title));
                    }else {
                        loadDetail();
                    }
                    break;
                case R.id.want_a_go:
                    String goToken = ((SightPlusApplication)activity.getApplication()).user().getToken();
                    if (goToken.length() > 0) {
                        playArInfo();
                    } else {
                        Intent goIntent = new Intent(activity, LoginActivity.class);
                        startActivityForResult(goIntent, LOGIN_FOR_GO);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String paramOne;
    private String paramTwo;
    /**
     * Read only to choose displayName when the tapped comment's nickname is empty.
     */
    private String username;
    /**
     * Nickname of the last tapped comment's author, shown as the addressee in the reply input.
     */
    private String nickName;
}
