package cn.garretix.sightplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.ResponseModel.ArCmts;
import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.StatusBarUtil;

import com.android.volley.Request;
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

import unnamed.DetailCommentListener;
import unnamed.FoundDetailClickListener;
import unnamed.CoverLongClickListener;
import unnamed.FoundDetailErrorListener;
import unnamed.ArInfoTypeToken;
import unnamed.FoundDetailResponseListener;
import unnamed.ItemsDialogClickListener;
import unnamed.LinkSpan;
import unnamed.CommentAdapter;
import unnamed.CommentAdapterListener;
import unnamed.MarkCodeManager;
import unnamed.Analytics;
import unnamed.ImageLoader;

public class Found_Detail_Activity extends Activity implements DetailCommentListener, CommentAdapterListener {
    private final String logTag = getClass().getSimpleName();
    private String sharesTag = "shares";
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
    private ArInfo arInfo;
    private RelativeLayout emptyView;
    private LinearLayout contentLayout;
    private TextView errorText;
    private TextView retryText;
    private static String currentId;
    private boolean loaded;
    private ListView commentList;
    private String attr;
    private LinearLayout tagContainer;
    private DisplayMetrics displayMetrics;
    private LinearLayout shareLayout;

    private ArInfo decodeArInfo(String s) throws IOException, ClassNotFoundException {
        String info = URLDecoder.decode(s, "UTF-8");

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(info.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        ArInfo arInfo = (ArInfo) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();

        return arInfo;
    }

    private String encodeArInfo(ArInfo info) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(out);

        objOut.writeObject(info); // Write the entire Object to the ObjectOutputStream
        String s = URLEncoder.encode(out.toString("ISO-8859-1"), "UTF-8");

        objOut.close();
        out.close();

        return s;
    }

    private void showItemsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));

        final String[] items = {getResources().getString(R.string.report_content)};

        builder.setItems(items, new ItemsDialogClickListener(this));

        AlertDialog alertDialog2 = builder.create();
        alertDialog2.show();
        WindowManager.LayoutParams layoutParams = alertDialog2.getWindow().getAttributes();

        layoutParams.width = 500;

        alertDialog2.getWindow().setAttributes(layoutParams);

    }

    private void populateViews(ArInfo arInfo) {
        ImageLoader.with(SightPlusApplication.getAppContext()).load(arInfo.getPhoto()).placeholder(R.drawable.logo_loading).into(this.coverImage);
        titleText.setText(arInfo.getTitle());
        contentText.setText(Html.fromHtml(arInfo.getContent()));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence currentText = contentText.getText();
        if (currentText instanceof Spannable) {
            int end = currentText.length();
            Spannable html = (Spannable) contentText.getText();
            URLSpan[] urls = html.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(currentText);
            style.clearSpans();
            for (URLSpan url : urls) {
                LinkSpan mySpan = new LinkSpan(url.getURL(), this);

                style.setSpan(mySpan, html.getSpanStart(url),
                        html.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentText.setText(style);
        }

        likeCountText.setText(arInfo.getLikeCount());

        if (MarkCodeManager.getInstance(getApplicationContext()).isMarked(currentId)) {
            likeIcon.setImageResource(R.drawable.action_like_pressed);
        }

        currentId = arInfo.getId();

        commentList.setVisibility(View.VISIBLE);

        for (int i = -1; i < arInfo.getTags().length; i ++) {
            TextView it = new TextView(this);
            if (i == -1) {
                if (attr.equals("1")) {
                    it.setText(getString(R.string.hot));
                } else if (attr.equals("2")) {
                    it.setText(getString(R.string.recommend));
                } else {
                    continue;
                }
            } else {
                it.setText(arInfo.getTags()[i].getTagName());

            }
            it.setTextSize(12);
            it.setTextColor(getResources().getColor(R.color.uploading_confirm_text));
            it.setBackgroundResource(R.drawable.tag_background);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams
                    .WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins((int) (17 * getResources().getDisplayMetrics().density), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            it.setLayoutParams(layoutParams);
            it.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            tagContainer.addView(it);
        }
        commentAdapter.loadPage(1);
    }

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

        attr = extras.getString("attr");

        commentList = (ListView) findViewById(R.id.comment_list);

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.found_detail_header, commentList, false);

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
        coverImage.setOnLongClickListener(new CoverLongClickListener(this));

        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        int width = displayMetrics.widthPixels;

        coverImage.getLayoutParams().width = width;
        coverImage.getLayoutParams().height = width * 555 / 1005;

        comments = new ArrayList<>();

        commentAdapter = new CommentAdapter(this, R.layout.comment_item, comments, currentId, this);

        commentList.setAdapter(commentAdapter);
        commentAdapter.attachListView(commentList);

        commentList.setVisibility(View.INVISIBLE);

        FoundDetailErrorListener errorListener = new FoundDetailErrorListener(this);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Type type = new ArInfoTypeToken(this).getType();

        VolleyManager.getInstance(getApplicationContext()).GsonRequestWrapperWithTagNetError(Request.Method.GET, type,
                "http://user.arservice.example/mobile/get-ar-info?id=" + currentId + "&lang=" + getLanguageCode(),
                new FoundDetailResponseListener(this, sharedPreferences), null, logTag, errorListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onEventEnd(this, "detailVCSeconds", "durations");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> param = new HashMap<String, String>();
        param.put("action", "findDetailVC");
        if (arInfo != null) {
            param.put("label", arInfo.getId());
        }

        Analytics.onEventBegin(this, "detailVCSeconds", "durations", param);
    }

}
