/*
 * Shows one AR item in detail. onCreate builds a ListView whose header holds the cover, text, tags
 * and action buttons, then requests the item from the server by the "id" extra. On success, the
 * reply is stored in default SharedPreferences under foundDetail<id> as a serialized, URL-encoded
 * copy and shown through populateViews. On a network error or an empty result, that copy is
 * decoded and shown instead, or an empty view if there is none. populateViews starts the comment
 * list, whose CommentAdapter fetches further pages itself as the list scrolls, and nested
 * listeners handle share, play, like, comment and report by reaching back into this activity's
 * fields.
 */
package cn.garretix.sightplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.Dialog.CmtsFragment;
import cn.garretix.sightplus.domain.play.GetArCommentResponse.ArCmts;
import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.net.RequestWrapper;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.StatusBarUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CommentsHost;
import unnamed.CommentAdapterListener;
import unnamed.CommentListAdapter;
import unnamed.LikeStore;
import unnamed.LoginGuard;
import unnamed.Analytics;
import com.squareup.picasso.Picasso;

public class Found_Detail_Activity extends Activity implements CommentsHost, CommentAdapterListener {
    private final String logTag = getClass().getSimpleName();
    private String sharesTag = "shares";
    /**
     * Fragment-manager tag for the comments dialog, used both from the comment click and after a
     * login result.
     */
    private String cmtsTag = "cmts";
    private TextView titleText;
    private ImageView coverImage;
    private TextView contentText;
    private ImageView commentIcon;
    private ImageView moreIcon;
    private LinearLayout likeLayout;
    private TextView likeCountText;
    private ImageView likeIcon;
    private TextView shareCountText;
    private ArrayList<ArCmts.CmtInfo> comments;
    private CommentAdapter commentAdapter;
    private Button actionButton;
    private TextView moreText;
    /**
     * Set only by a successful reply and null until then. While it is null, the click listener
     * ignores share, play and like.
     */
    private ArInfo arInfo;
    private RelativeLayout emptyView;
    private LinearLayout contentLayout;
    private TextView errorText;
    private TextView retryText;
    /**
     * Item id from the "id" extra. It is used in the request URL, the cache key, the comment
     * requests, and the like and report parameters.
     */
    private String currentId;
    private boolean loaded;
    private ListView commentList;
    /**
     * The "attr" extra, or "" when missing. populateViews turns "1" and "2" into a leading badge.
     */
    private String attr;
    private LinearLayout tagContainer;
    private DisplayMetrics displayMetrics;
    private LinearLayout shareLayout;

    /**
     * Reverses encodeArInfo. URL-decoding gives back the string, and ISO-8859-1, which maps each
     * char from 0 to 255 to the same byte, restores the serialized bytes for ObjectInputStream. An
     * object of another class fails the cast with ClassCastException.
     */
    private ArInfo decodeArInfo(String encoded) throws IOException, ClassNotFoundException {
        String info = URLDecoder.decode(encoded, "UTF-8");

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(info.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        ArInfo arInfo = (ArInfo) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();

        return arInfo;
    }

    /**
     * Java serialization produces arbitrary bytes. Decoding them as ISO-8859-1 turns each byte
     * into one char without loss, and URL-encoding makes the result a plain string for a
     * preference. For example, byte 0xAC becomes char U+00AC and then %C2%AC.
     */
    private String encodeArInfo(ArInfo info) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(out);

        objOut.writeObject(info); // Write the entire Object to the ObjectOutputStream
        String encoded = URLEncoder.encode(out.toString("ISO-8859-1"), "UTF-8");

        objOut.close();
        out.close();

        return encoded;
    }

    /**
     * Offers a single item, report content, handled by ItemsDialogClickListener. It opens from the
     * more icon, the more text and a long press on the cover.
     */
    private void showItemsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));

        final String[] items = {getResources().getString(R.string.report_content)};

        builder.setItems(items, new ItemsDialogClickListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        // The width is in pixels, so the dialog's physical size varies with screen density. It is
        // applied to the window after show().
        layoutParams.width = 500;

        alertDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Fills the header from the item, then loads comment page 1. Both the network reply and the
     * cached copy call it.
     */
    private void populateViews(ArInfo arInfo) {
        // Picasso loads the cover asynchronously and shows logo_loading until the photo arrives.
        Picasso.with(SightPlusApplication.getContext()).load(arInfo.getPhoto()).placeholder(R.drawable.logo_loading).into(this.coverImage);
        titleText.setText(arInfo.getTitle());
        contentText.setText(Html.fromHtml(arInfo.getContent()));
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        // The block runs only when the view holds its text as a Spannable. It replaces each
        // URLSpan with a LinkSpan over the same start and end, so links open inside the app.
        CharSequence currentText = contentText.getText();
        if (currentText instanceof Spannable) {
            int end = currentText.length();
            Spannable html = (Spannable) contentText.getText();
            URLSpan[] urls = html.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(currentText);
            // clearSpans removes every span from the copy, so formatting from the HTML is dropped
            // and only the re-added links remain.
            style.clearSpans();
            for (URLSpan url : urls) {
                LinkSpan mySpan = new LinkSpan(url.getURL(), this);

                style.setSpan(mySpan, html.getSpanStart(url),
                        html.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentText.setText(style);
        }

        // toggleLike later parses this text as an integer to step the count up or down.
        likeCountText.setText(arInfo.getLikeCount());

        // This check uses currentId as set from the intent extra; the item's own id is assigned on
        // the next lines.
        if (LikeStore.getInstance(getApplicationContext()).isLiked(currentId)) {
            likeIcon.setImageResource(R.drawable.action_like_pressed);
        }

        currentId = arInfo.getId();

        // The list was made INVISIBLE in onCreate and is revealed once content is present.
        commentList.setVisibility(View.VISIBLE);

        // The loop starts at -1 to reserve a slot for the attribute badge: attr "1" adds hot, "2"
        // adds recommend, and anything else skips it with continue. For example, attr "2" with 3
        // tags adds 4 views, while attr "" with 3 tags adds 3. Views are appended to tagContainer
        // without clearing it first.
        for (int i = -1; i < arInfo.getTags().length; i ++) {
            TextView tagView = new TextView(this);
            if (i == -1) {
                if (attr.equals("1")) {
                    tagView.setText(getString(R.string.hot));
                } else if (attr.equals("2")) {
                    tagView.setText(getString(R.string.recommend));
                } else {
                    continue;
                }
            } else {
                tagView.setText(arInfo.getTags()[i].getTagName());

            }
            tagView.setTextSize(12);
            tagView.setTextColor(getResources().getColor(R.color.uploading_confirm_text));
            tagView.setBackgroundResource(R.drawable.tag_background);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams
                    .WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            // Converts 17 dp to pixels using the screen density, for example 51 px at density 3.0;
            // the int cast truncates any fraction.
            layoutParams.setMargins((int) (17 * getResources().getDisplayMetrics().density), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            tagView.setLayoutParams(layoutParams);
            tagView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            tagContainer.addView(tagView);
        }
        // Page 1 has to be requested here, because CommentAdapter only asks for further pages
        // after a page has arrived.
        commentAdapter.loadPage(1);
    }

    /**
     * getString's default "" means no copy was kept for this id, which shows the empty view with
     * network_unavailable. A copy that fails to decode leaves arInfo null, so nothing is shown and
     * neither view is switched.
     */
    private void loadCachedInfo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String content = sharedPreferences.getString("foundDetail" + currentId, "");
        ArInfo arInfo = null;
        if (!(content != null && content.length() > 0)) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorText.setText(R.string.network_unavailable);
        } else {
            try {
                arInfo = decodeArInfo(content);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (arInfo != null) {
                populateViews(arInfo);
            }
        }
    }

    @Override
    public void reloadComments() {
        // clear also resets the adapter's page counter to 0, so scrolling cannot request more
        // until page 1 returns again.
        commentAdapter.clear();
        commentAdapter.loadPage(1);
    }

    @Override
    public void onCommentsLoaded() {
        commentList.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void onCommentsLoadFailed() {

    }

    /**
     * Maps the R.string.language resource to the server's lang value: EN to en_us, CHS to zh_cn,
     * CHT to zh_tw. Any other value keeps the default zh_cn.
     */
    public String getLanguageCode() {
        String localLangCode = getResources().getString(R.string.language);

        String langCode = "zh_cn";

        if (localLangCode.equals("EN")) {
            langCode = "en_us";
        } else if (localLangCode.equals("CHS")) {
            langCode = "zh_cn";
        } else if (localLangCode.equals("CHT")) {
            langCode = "zh_tw";
        }

        return langCode;
    }

    private View.OnClickListener clickListener = new FoundDetailClickListener(this);

    @Override
    public void updateShareCount(int count) {
        shareCountText.setText(Integer.toString(count));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 201 is the request code the comment click passes to navigateToLogin. A successful login
        // therefore opens the comments dialog the user asked for.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            cn.garretix.sightplus.Dialog.CmtsFragment cmts = cn.garretix.sightplus.Dialog.CmtsFragment.newInstance(currentId);
            cmts.show(getFragmentManager(), cmtsTag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ArLog.d(logTag, " back stack count: " + getFragmentManager().getBackStackEntryCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is showing; the flag is added before
        // super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_found__detail);

        StatusBarUtil.StatusBarLightMode(this);

        PushAgent.getInstance(getApplicationContext()).onAppStart();

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            ArLog.d(logTag, "created with no bundle");
        } else {
            currentId = extras.getString("id");
        }

        // Bundle.getString with a default returns "" when the key is absent or null, and the
        // null-bundle case also gives "". attr is therefore never null for the equals checks in
        // populateViews.
        attr = extras == null ? "" : extras.getString("attr", "");

        commentList = (ListView) findViewById(R.id.comment_list);

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.found_detail_header, commentList, false);

        // The header is added before setAdapter, which ListView required before Android 4.4.
        // Passing false for isSelectable keeps the header from being selected or clicked as a list
        // row.
        commentList.addHeaderView(header, null, false);


        titleText = (TextView) findViewById(R.id.found_detail_title);
        coverImage = (ImageView) findViewById(R.id.found_detail_cover);
        contentText = (TextView) findViewById(R.id.found_detail_content);
        commentIcon = (ImageView) findViewById(R.id.found_detail_comment_icon);
        moreIcon = (ImageView) findViewById(R.id.found_detail_more_icon);
        likeLayout = (LinearLayout) findViewById(R.id.found_detail_like_layout);
        likeCountText = (TextView) findViewById(R.id.found_detail_like_count);
        likeIcon = (ImageView) findViewById(R.id.found_detail_like_icon);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        tagContainer = (LinearLayout) findViewById(R.id.found_detail_tag_container);
        shareCountText = (TextView) findViewById(R.id.found_detail_share_count);
        actionButton = (Button) findViewById(R.id.found_detail_action_button);
        moreText = (TextView) findViewById(R.id.found_detail_more_text);
        emptyView = (RelativeLayout) findViewById(R.id.found_detail_empty);
        contentLayout = (LinearLayout) findViewById(R.id.found_detail_content_layout);
        errorText = (TextView) findViewById(R.id.found_detail_error);
        retryText = (TextView) findViewById(R.id.found_detail_retry);

        shareLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        commentIcon.setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);
        retryText.setOnClickListener(clickListener);
        // A long press on the cover opens the same report menu as the more icon.
        coverImage.setOnLongClickListener(new CoverLongClickListener(this));

        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        int width = displayMetrics.widthPixels;

        coverImage.getLayoutParams().width = width;
        // Keeps the cover at a 1005:555 ratio across the full screen width. For example, 1080 px
        // wide gives 1080 * 555 / 1005 = 596 px high after integer division.
        coverImage.getLayoutParams().height = width * 555 / 1005;

        comments = new ArrayList<>();

        // The adapter shares the comments list and reports back to this activity through
        // CommentAdapterListener.
        commentAdapter = new CommentAdapter(this, R.layout.comment_item, comments, currentId, this);

        commentList.setAdapter(commentAdapter);
        // The adapter becomes the list's scroll listener, and that is what drives paging.
        commentAdapter.attachListView(commentList);

        // Hidden until populateViews has content; INVISIBLE still keeps its layout space.
        commentList.setVisibility(View.INVISIBLE);

        FoundDetailErrorListener errorListener = new FoundDetailErrorListener(this);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The TypeToken subclass carries the generic reply type ArInfoReply for Gson.
        Type type = new ArInfoTypeToken(this).getType();

        // The reply goes to FoundDetailResponseListener. A network error goes to
        // FoundDetailErrorListener, which falls back to the cached copy. The request is tagged
        // with logTag.
        VolleyManager.getInstance(getApplicationContext()).GsonRequestWrapperWithTagNetError(Request.Method.GET, type,
                "http://user.arservice.example/mobile/get-ar-info?id=" + currentId + "&lang=" + getLanguageCode(),
                new FoundDetailResponseListener(this, sharedPreferences), null, logTag, errorListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the duration event begun in onResume; the two calls pair up on every resume and
        // pause.
        Analytics.onEventEnd(this, "detailVCSeconds", "durations");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> param = new HashMap<String, String>();
        param.put("action", "findDetailVC");
        // On the first resume the request has not answered yet, so arInfo is null and the event
        // has no label. Later resumes, such as after returning from sharing, carry the item id.
        if (arInfo != null) {
            param.put("label", arInfo.getId());
        }

        Analytics.onEventBegin(this, "detailVCSeconds", "durations", param);
    }


    private boolean isLoggedIn() {
        // A user counts as logged in when the stored token is non-empty.
        return ((SightPlusApplication) getApplication()).user().getToken().length() > 0;
    }

    /** Likes the item, or takes the like back, on the server; the icon and count follow its answer. */
    private void toggleLike() {
        // The id and the liked state are captured at the tap, so the reply is applied to the item
        // as it was then.
        final String id = currentId;
        final boolean liked = LikeStore.getInstance(this).isLiked(id);
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", ((SightPlusApplication) getApplication()).user().getToken());
        VolleyManager.getInstance(getApplicationContext()).FJRequestWrapper(Request.Method.POST,
                liked ? RequestWrapper.Delete_Ar_Like : RequestWrapper.Add_Ar_Like, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only errorCode "0" counts as success. Any other reply leaves the store,
                        // the icon and the count unchanged.
                        if (!"0".equals(response.optString("errorCode"))) {
                            return;
                        }
                        if (liked) {
                            LikeStore.getInstance(Found_Detail_Activity.this).removeLike(id);
                        } else {
                            LikeStore.getInstance(Found_Detail_Activity.this).addLike(id);
                        }
                        likeIcon.setImageResource(liked ? R.drawable.detail_un_like : R.drawable.action_like_pressed);
                        // For example, "12" with liked true becomes 11, and with liked false
                        // becomes 13.
                        int count = Integer.parseInt(likeCountText.getText().toString()) + (liked ? -1 : 1);
                        likeCountText.setText(String.valueOf(count));
                    }
                }, null);
    }

    /** The header's buttons: share, play the AR, like, comment, more, retry. */
    private static class FoundDetailClickListener implements View.OnClickListener {
        private final Found_Detail_Activity activity;

        FoundDetailClickListener(Found_Detail_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Retry, more and comment work without the item's details and are checked first. The
            // empty info == null branch then swallows share, play and like until arInfo is set.
            int id = v.getId();
            ArInfo info = activity.arInfo;
            if (id == R.id.found_detail_retry) {
                // recreate reruns onCreate, which repeats the request.
                activity.recreate();
            } else if (id == R.id.found_detail_more_icon || id == R.id.found_detail_more_text) {
                activity.showItemsDialog();
            } else if (id == R.id.found_detail_comment_icon) {
                if (activity.isLoggedIn()) {
                    CmtsFragment.newInstance(activity.currentId).show(activity.getFragmentManager(), activity.cmtsTag);
                } else {
                    // Request code 201 brings the login result back to onActivityResult, which
                    // then opens the comments.
                    NavigateUtils.navigateToLogin(activity, 201);
                }
            } else if (info == null) {
                // share, play and like need the item's details
            } else if (id == R.id.share_layout) {
                // The item goes to SharedActivity as a Parcelable under arData, with sharetype
                // "3".
                activity.startActivity(new Intent(activity, SharedActivity.class).putExtra("arData", (android.os.Parcelable) info)
                        .putExtra("sharetype", "3"));
            } else if (id == R.id.found_detail_action_button) {
                // Play hands the item's code to MainActivity with type "1", the same extras
                // FoundActivity.startArByCode sends.
                activity.startActivity(new Intent(activity, MainActivity.class).putExtra("type", "1")
                        .putExtra("code", info.getCode()));
            } else if (id == R.id.found_detail_like_layout) {
                // LoginGuard calls toggleLike through its callback once the user is logged in.
                LoginGuard.check(activity, new LoginGuard.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        activity.toggleLike();
                    }
                });
            }
        }
    }

    private static class CoverLongClickListener implements View.OnLongClickListener {
        private final Found_Detail_Activity activity;

        CoverLongClickListener(Found_Detail_Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            activity.showItemsDialog();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /** Item 0, "report content", sends a report on this item through the feedback service. */
    private static class ItemsDialogClickListener implements DialogInterface.OnClickListener {
        private final Found_Detail_Activity activity;

        ItemsDialogClickListener(Found_Detail_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the first item exists; any other index is ignored.
            if (which != 0) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("content", "report AR " + activity.currentId);
            params.put("token", ((SightPlusApplication) activity.getApplication()).user().getToken());
            // The report is sent as feedback content "report AR <id>" with the user's token. The
            // toast shows on any reply, and no error listener is passed.
            VolleyManager.getInstance(activity.getApplicationContext()).FJRequestWrapper(Request.Method.POST,
                    RequestWrapper.User_Feed_back, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cn.garretix.sightplus.util.Toaster.showToast(activity, R.string.report_sent);
                        }
                    }, null);
        }
    }

    /** Without the network, the copy kept by the last visit is shown. */
    private static class FoundDetailErrorListener implements Response.ErrorListener {
        private final Found_Detail_Activity activity;

        FoundDetailErrorListener(Found_Detail_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.loadCachedInfo();
        }
    }

    /** The get-ar-info reply: {"errorCode", "result": ArInfo}. */
    private static class ArInfoReply {
        String errorCode;
        ArInfo result;
    }

    /**
     * The constructor ignores the activity. Subclassing is what lets TypeToken read ArInfoReply
     * from its generic superclass.
     */
    private static class ArInfoTypeToken extends TypeToken<ArInfoReply> {
        ArInfoTypeToken(Activity activity) {
        }
    }

    /** Shows the item and keeps a copy of it under foundDetail<id> for an offline visit. */
    private static class FoundDetailResponseListener implements Response.Listener<ArInfoReply> {
        private final Found_Detail_Activity activity;
        private final SharedPreferences sharedPreferences;

        FoundDetailResponseListener(Found_Detail_Activity activity, SharedPreferences sharedPreferences) {
            this.activity = activity;
            this.sharedPreferences = sharedPreferences;
        }

        @Override
        public void onResponse(ArInfoReply response) {
            // A reply that parsed but has no result is treated like a network error and falls back
            // to the cached copy.
            if (response.result == null) {
                activity.loadCachedInfo();
                return;
            }
            // arInfo is set before populating, so the click listener's null check now lets share,
            // play and like through.
            activity.arInfo = response.result;
            try {
                // The copy is stored under the reply's id, which is the key loadCachedInfo reads
                // through currentId. A failed encode is only logged, and the item is still shown.
                sharedPreferences.edit().putString("foundDetail" + response.result.getId(),
                        activity.encodeArInfo(response.result)).apply();
            } catch (IOException e) {
                ArLog.e(activity.logTag, "cannot keep the item: " + e);
            }
            activity.populateViews(response.result);
        }
    }

    /** A link in the item's text opens in the app's web page. */
    private static class LinkSpan extends ClickableSpan {
        private final String url;
        private final Activity activity;

        LinkSpan(String url, Activity activity) {
            this.url = url;
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            // The URL goes to ViewWebViewActivity under the "link" extra.
            activity.startActivity(new Intent(activity, cn.garretix.sightplus.util.ViewWebViewActivity.class)
                    .putExtra("link", url));
        }
    }

    /** The AR item's comments: fetches its pages itself, the next one when the list is scrolled to its end. */
    private static class CommentAdapter extends CommentListAdapter implements AbsListView.OnScrollListener {
        private final Context context;
        private final String arId;
        private final CommentAdapterListener listener;
        /**
         * Last page received, 0 before any. onScroll only asks for page + 1 once this is above 0.
         */
        private int page;
        private boolean lastPage;
        /**
         * Set while a request is in flight, so the many onScroll calls at the end of the list
         * start only one request.
         */
        private boolean loading;

        CommentAdapter(Activity activity, int rowLayout, ArrayList<ArCmts.CmtInfo> comments, String arId,
                       CommentAdapterListener listener) {
            // The base adapter's item and avatar callbacks get empty bodies, so those taps do
            // nothing here.
            super(activity, rowLayout, comments, arId, new CommentListAdapter.Callback() {
                @Override
                public void onCommentItemClick(int pos) {
                }

                @Override
                public void onAvatarClick(ArCmts.CmtInfo cmtInfo) {
                }
            });
            // Volley is reached through the application context rather than the activity.
            this.context = activity.getApplicationContext();
            this.arId = arId;
            this.listener = listener;
        }

        /**
         * Requests one page of comments for arId. page and lastPage change only when a page
         * arrives, so a failed page is requested again on the next scroll to the end.
         */
        void loadPage(final int page) {
            loading = true;
            Response.Listener<CommentsReply> onPage = new Response.Listener<CommentsReply>() {
                @Override
                public void onResponse(CommentsReply reply) {
                    loading = false;
                    if (reply.result == null) {
                        listener.onCommentsLoadFailed();
                        return;
                    }
                    CommentAdapter.this.page = page;
                    // For example, with totalPage 3, pages 1 and 2 leave lastPage false, and page
                    // 3 sets it so paging stops.
                    lastPage = page >= reply.result.totalPage;
                    for (ArCmts.CmtInfo info : reply.result.cmtInfos) {
                        add(info);
                    }
                    listener.onCommentsLoaded();
                }
            };
            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    listener.onCommentsLoadFailed();
                }
            };
            VolleyManager.getInstance(context).GsonRequestWrapperWithTagNetError(Request.Method.GET,
                    new TypeToken<CommentsReply>() {}.getType(),
                    RequestWrapper.Get_Ar_Comment + "?id=" + arId + "&page=" + page, onPage, null, "comments", onError);
        }

        @Override
        public void clear() {
            super.clear();
            // Returns to the state before page 1, so reloadComments starts paging again from the
            // top.
            page = 0;
            lastPage = false;
        }

        void attachListView(ListView listView) {
            listView.setOnScrollListener(this);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            // Fires when the last row is visible, for example first 10 plus visible 6 against a
            // total of 16.
            if (page > 0 && !lastPage && !loading && firstVisible + visibleCount >= totalCount) {
                loadPage(page + 1);
            }
        }
    }

    /** A page of get-ar-comment: {"errorCode", "result": {"cmtInfos": [...], "totalPage"}}. */
    private static class CommentsReply {
        CommentsPage result;
    }

    /**
     * totalPage is compared with the page number to decide lastPage.
     */
    private static class CommentsPage {
        ArrayList<ArCmts.CmtInfo> cmtInfos;
        int totalPage;
    }
}
