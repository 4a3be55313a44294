/*
 * Lets the user pick one social platform and share an existing AR item, activity or show passed in
 * the intent, or publish a local photo or video and then share it. onCreate reads the "sharetype"
 * extra, maps it to a ShareType and adjusts the layout; code "4" skips the form and publishes at
 * once. In the AR, activity and show modes, every click is followed by shareAr, shareActive or
 * shareShow. These open the share sheet for the selected platform and then clear the selection
 * flags. For a local file, sendShare fetches upload tokens, uploads to Qiniu, posts the activity
 * once all uploads finish, then shares it or returns the link. The five selection booleans,
 * privateFlag, pendingUploads and the static errorToastCount are shared between the click handler
 * and these asynchronous callbacks.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.ResponseModel.ReturnResponse;
import cn.garretix.sightplus.ResponseModel.ShowDetailEntity;
import cn.garretix.sightplus.ResponseModel.Token;
import cn.garretix.sightplus.ResponseModel.addActivity;
import cn.garretix.sightplus.general.net.GsonRequest;
import cn.garretix.sightplus.general.net.VolleyManager;
import cn.garretix.sightplus.general.utils.ArLog;
import cn.garretix.sightplus.general.utils.QiniuManager;
import cn.garretix.sightplus.util.Toaster;
import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.model.MimeInfo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DBManager;
import unnamed.Analytics;
import unnamed.TextLengthWatcher;
import unnamed.ShareState;

public class SharedActivity extends Activity {

	private LinearLayout backLayout;
	private LinearLayout actionLayout;
	private RadioButton  wechatMomentsButton;
	private RadioButton  wechatButton;
	private RadioButton  weiboButton;
	private RadioButton  qzoneButton;
	private RadioButton  qqButton;
	/**
	 * Holds the five platform radio buttons; clearCheck on it is how a selected platform gets
	 * unselected.
	 */
	private RadioGroup shareGroup;
	private TextView sendText;
	private RelativeLayout sendLayout;
	private FrameLayout container;
	/**
	 * Local path from the "path" extra, set by sendShare and read again inside the upload and
	 * request callbacks.
	 */
	private String sharePath;
	/**
	 * Mirror which platform button is selected; at most one is true because every selection goes
	 * through resetSelections first.
	 */
	private boolean wechatMomentsSelected = false;
	private boolean wechatSelected = false;
	private boolean weiboSelected = false;
	private boolean qzoneSelected = false;
	private boolean qqSelected = false;
	private EditText editText;
	private TextView notifyText;
	private ShareType shareType;
	/**
	 * Number of Qiniu uploads still running; sendShare sets it to 2 for a video (video plus cover
	 * image) or 1 for a photo, and the completion handler posts the activity when it reaches zero.
	 */
	private volatile int pendingUploads = 1;
	/**
	 * Toggled between "0" and "1" by the private button and sent as the isPrivate request
	 * parameter.
	 */
	private String privateFlag = "0";
	private Button privateButton;
	// 分享类型代码
	private String shareTypeCode;
	// 记录网络连接失败之后弹出提示的次数，如果只连接一次，就不再弹出
	private static int errorToastCount = 0;

	/**
	 * Share modes chosen from the "sharetype" code by applyShareType: "1" Pub_Share, "2"
	 * Share_Active, "3" Share_AR, "5" Share_Show.
	 */
	enum ShareType {
		Pub_Share,
		Share_Active,
		Share_AR,
		Share_Show,
		UNKNOWN;
	}

	/**
	 * Kind of local file being published; sendShare picks MP4 or JPG from the path suffix.
	 */
	enum FileType {
		PNG,
		MP4,
		JPG,
		Unknown;
	}

	/**
	 * Appends the extension for ft to an upload key, e.g. key "k" with MP4 becomes "k.mp4";
	 * Unknown logs an error and returns the key unchanged.
	 */
	private String addExtension(String name, FileType ft) {
		switch (ft) {
		case MP4:
			name += ".mp4";
			break;
		case JPG:
			name += ".jpg";
			break;
		case PNG:
			name += ".png";
			break;
		case Unknown:
			ArLog.e("SharedActivity", " shared file unknown");
			break;
		}

		return name;
	}

	/**
	 * Maps a share type code to shareType and adjusts the layout: "1" reveals the private toggle,
	 * while "2", "3" and "5" hide the container; any other code leaves shareType as it was. It
	 * must run after onCreate has looked up the views.
	 */
	protected void applyShareType(String code)
	{
			if (code.equals("1")) {
				shareType = ShareType.Pub_Share;
				privateButton.setVisibility(View.VISIBLE);
			} else if (code.equals("2")) {
				container.setVisibility(View.GONE);
				shareType = ShareType.Share_Active;
			} else if (code.equals("3")) {
				container.setVisibility(View.GONE);
				shareType = ShareType.Share_AR;
			} 
			else if(code.equals("5"))
			{
				container.setVisibility(View.GONE);
				shareType = ShareType.Share_Show;
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		
		// Reset on each launch so the first network error of this screen shows a toast; later
		// errors stay silent.
		errorToastCount = 0;

		wechatMomentsButton = (RadioButton)findViewById(R.id.share_pengyou);
		wechatButton = (RadioButton) findViewById(R.id.share_friends);
		weiboButton = (RadioButton) findViewById(R.id.share_weibo);
		qzoneButton = (RadioButton) findViewById(R.id.share_qq_zone);
		qqButton = (RadioButton) findViewById(R.id.share_qq_friend);
		shareGroup = (RadioGroup)findViewById(R.id.linear_share);
		sendLayout = (RelativeLayout)findViewById(R.id.rl_send);
		actionLayout = (LinearLayout)findViewById(R.id.relativeLayout2);

		container = (FrameLayout)findViewById(R.id.fl_container);
		sendText = (TextView)findViewById(R.id.share_send);
		
		editText = (EditText)findViewById(R.id.shared_editText);
		notifyText = (TextView)findViewById(R.id.shared_notify_text);

		backLayout = (LinearLayout)findViewById(R.id.back_share);
		privateButton = (Button)findViewById(R.id.btn_privated);

		// Without extras or a type code, shareType stays null, so clicks never trigger an
		// immediate share and only the send button publishes.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String typeCode = extras.getString("sharetype");
			if (typeCode != null) {
				shareTypeCode = typeCode;
				// Code "4" publishes straight away, using the default description because the text
				// box is still empty, and hides the actions. Returning here means no click
				// listeners are registered.
				if(typeCode.equals("4"))
				{
					sendShare();
					actionLayout.setVisibility(View.GONE);
					return;
				}
				
				applyShareType(typeCode);
				// Pub_Share keeps the send form and seeds the moments flag from the button's
				// initial checked state; the other modes log their parcel and switch to the
				// direct-share icons.
				switch (shareType) {
				case Pub_Share:
					wechatMomentsSelected = wechatMomentsButton.isChecked();
					break;
				case Share_Active:
					ActInfo actInfo = getIntent().getParcelableExtra("actData");
					if(actInfo != null){
						ArLog.d("SharedActivity", " act info :  " + actInfo.toString());
					}
					styleShareIcons();
					break;
				case Share_AR:
					ArInfo arInfo = getIntent().getParcelableExtra("arData");
					if(arInfo != null)
					{
						ArLog.d("SharedActivity", " ar info :  " + arInfo.toString() );
					}
					styleShareIcons();
					break;
				case Share_Show:
					ShowDetailEntity.ResultEntity showInfo = getIntent().getParcelableExtra("showData");
					if(showInfo != null)
					{
						ArLog.d("SharedActivity", "show info:" + showInfo.toString() );
					}
					styleShareIcons();
					break;
				default:
					break;
				}
			}
		}
		
		wechatButton.setOnClickListener(clickListener);
		wechatMomentsButton.setOnClickListener(clickListener);
		weiboButton.setOnClickListener(clickListener);
		qzoneButton.setOnClickListener(clickListener);
		qqButton.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
		sendText.setOnClickListener(clickListener);
		privateButton.setOnClickListener(clickListener);
		editText.setOnClickListener(clickListener);
		editText.addTextChangedListener(new TextLengthWatcher(140, editText, notifyText));

		// ADJUST_RESIZE makes the window resize when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		
	}

	/**
	 * Handles every registered view. The labeled block lets the default case break out of the
	 * switch, and every click then continues to the dispatch below.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			springTag:{
				switch (v.getId()) {
				case R.id.share_pengyou:
					// Tapping a selected platform unselects it; tapping another selects it alone.
					// The button and the flag are set together because the flags, not the radio
					// group, decide where sharing goes.
					if(wechatMomentsSelected)
					{
						wechatMomentsButton.setChecked(false);
						wechatMomentsSelected = false;
						shareGroup.clearCheck();	
					}
					else
					{
						wechatMomentsButton.setChecked(true);
						resetSelections();
						wechatMomentsSelected = wechatMomentsButton.isChecked();	
					}
				
					break;
				case R.id.share_friends:
					if(wechatSelected)
					{
						wechatButton.setChecked(false);
						wechatSelected = false;
						shareGroup.clearCheck();	
					}
					else
					{
						resetSelections();
						wechatButton.setChecked(true);
						wechatSelected = wechatButton.isChecked();
					}
					break;
				case R.id.share_weibo:
					if(weiboSelected)
					{
						weiboButton.setChecked(false);
						weiboSelected = false;
						shareGroup.clearCheck();
					}
					else
					{
						resetSelections();
						weiboButton.setChecked(true);
						weiboSelected = weiboButton.isChecked();	
					}
					break;
				case R.id.share_qq_zone:
					if(qzoneSelected)
					{
						qzoneButton.setChecked(false);
						qzoneSelected = false;
						shareGroup.clearCheck();
					}
					else
					{
						resetSelections();
						qzoneButton.setChecked(true);
						qzoneSelected = qzoneButton.isChecked();
					}
					break;
				case R.id.share_qq_friend:
					if(qqSelected)
					{
						qqButton.setChecked(false);
						qqSelected = false;
						shareGroup.clearCheck();	
					}
					else
					{
						resetSelections();
						qqButton.setChecked(true);
						qqSelected = qqButton.isChecked();
					}
					break;
				case R.id.back_share:
					onBackPressed();
					break;
				case R.id.btn_privated:
					// Switches between "0" (no text, unlocked icon) and "1" (private text, locked
					// icon).
					if(privateFlag.equals("0"))
					{
						privateButton.setText(R.string.msg_privated);
						privateFlag = "1";
						
						privateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
					}
					else
					{
						privateButton.setText(null);
						privateFlag = "0";
						privateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
					}
					break;
				// Publishes the local file; the platform flags are read later, when the
				// add-activity response arrives.
				case R.id.share_send:
					sendShare();
					break;
				default:
					break springTag;
				}
			}
			
			// Runs after every click. In the AR, activity and show modes, a click that selects a
			// platform therefore opens its share sheet immediately; Pub_Share and a null shareType
			// do nothing here.
			ShareState.getInstance().reset();
			if(shareType != null)
			{
				switch(shareType)
				{
				case Share_AR:
					shareAr();
					break;
				case Share_Active:
					shareActive();
					break;
				case Share_Show:
					shareShow();
				default:
					break;
				}
			}
		}
		
	};

	/**
	 * Used by the direct-share modes: hides the send row and puts the active-style icon above each
	 * platform button.
	 */
	protected void styleShareIcons()
	{
		sendLayout.setVisibility(View.GONE);
		wechatMomentsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.friends_act, 0, 0);
		wechatButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weixin_act, 0, 0);
		weiboButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_act, 0, 0);
		qzoneButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qq_zone_act, 0, 0);
		qqButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qq_act, 0, 0);
	}
	/**
	 * Clears only the flags, not the checked state of the radio buttons.
	 */
	private void resetSelections() {
		wechatMomentsSelected = false;
		wechatSelected = false;
		weiboSelected = false;
		qzoneSelected = false;
		qqSelected = false;
	}

	/**
	 * Shares the AR item from the "arData" extra to the selected platform. flags ORs a code per
	 * platform, e.g. weibo alone gives 3 and qq alone gives 5; here only whether it is nonzero
	 * matters, and the value is passed to ShareState.
	 */
	private void shareAr() {

		ArInfo arInfo = getIntent().getParcelableExtra("arData");

		if (arInfo == null) {
			ArLog.e("SharedActivity", "shareActive while actInfo is null");
			return;
		} else {
			
			int flags = 0;
			if (wechatSelected) {
				flags = 1;
			}
			if (wechatMomentsSelected) {
				flags |= 2;
			}
			if (weiboSelected) {
				flags |= 3;
			}
			if (qzoneSelected) {
				flags |= 4;
			}
			if (qqSelected) {
				flags |= 5;
			}
			
			if (flags != 0) {
				ShareState.getInstance().setPlatform(flags);
				ShareState.getInstance().setActInfo(null);

				// Shares only the first selected platform in this order; at most one flag is set,
				// so this picks that one.
				if (wechatSelected) {
					shareArInfo(Wechat.NAME, arInfo);
				} else if (wechatMomentsSelected) {
					shareArInfo(WechatMoments.NAME, arInfo);
				} else if (weiboSelected) {
					shareArInfo(SinaWeibo.NAME, arInfo);
				} else if (qzoneSelected) {
					shareArInfo(QZone.NAME, arInfo);
				} else if (qqSelected) {
					shareArInfo(QQ.NAME, arInfo);
				}
			}
			
		}
		
		// Clearing the flags means the next tap on the same button selects it again and shares
		// again, instead of unselecting it.
		resetSelections();
		
	}
	
	/**
	 * Builds a one-key share for an AR item. The "{lang}" placeholder in the share URL is replaced
	 * by the app language, e.g. ".../{lang}/item" with "en" becomes ".../en/item". That URL serves
	 * as title link, content link and site link, and the image is given as a remote URL.
	 */
	private void shareArInfo(String platform, ArInfo ai) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();

		String title = getString(R.string.ar_play_detail_title);
		String content = getString(R.string.ar_play_detail_content);
		oks.setTitle(title);
		String uri = ai.getShareUrl();
		String lang = ((SightPlusApplication) getApplication()).getLanguage();
		uri = uri.replace("{lang}", lang);
		oks.setTitleUrl(uri);
		oks.setText(content);
		oks.setImageUrl(ai.getPhoto());
		oks.setUrl(uri);

		oks.setComment(ai.getContent());
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(uri);
		oks.show(this);
	}
	
	/**
	 * Same share sheet as shareArInfo but with the show texts, followed by an analytics click
	 * event for the platform.
	 */
	private void shareShowEntity(String platform, ShowDetailEntity.ResultEntity ai) {
		ShareSDK.initSDK(this);
		
		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();

		String title = getString(R.string.ar_show_detail_title);
		String content = getString(R.string.ar_show_detail_content);
		oks.setTitle(title);
		String uri = ai.getShareUrl();
		String lang = ((SightPlusApplication) getApplication()).getLanguage();
		uri = uri.replace("{lang}", lang);
		oks.setTitleUrl(uri);
		oks.setText(content);
		oks.setImageUrl(ai.getPhoto());
		oks.setUrl(uri);

		oks.setComment(ai.getContent());
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(uri);
		oks.show(this);
		reportClick(platform, ai.getId());

	}
	
	/**
	 * Maps a platform name to an analytics label and sends a "click" event with the item id in the
	 * "label" attribute; an unrecognised platform sends an empty label.
	 */
	private void reportClick(String platform, String id) {
		Map<String, String> attrs = new HashMap<>();
		attrs.put("label", id);
		String label ;
		if(platform.equals(Wechat.NAME)){
			label = "ShowWechatButton";
		} else if(platform.equals(WechatMoments.NAME)){
			label = "ShowMomentsButton";
		} else if(platform.equals(SinaWeibo.NAME)){
			label = "ShowWeiboButton";
		} else if(platform.equals(QQ.NAME)){
			label = "ShowQQfriendsButton";
		} else if(platform.equals(QZone.NAME)){
			label = "ShowQZoneButton";
		} else {
			label = "";
		}
		Analytics.onEvent(this, label, "click", attrs);

	}

	/**
	 * Shares a published activity. An empty description falls back to the album title, and the
	 * photo is passed as a local file path rather than a URL. Both the description and the link
	 * must be set before calling.
	 */
	private void shareActInfo(String platform, ActInfo ai) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();
		ai.getShare();
		String desc;
		if(ai.getDesc().length() == 0)
		{
			desc = getString(R.string.ar_album_title);
		}
		else
		{
			desc = ai.getDesc();
		}
		String content = getString(R.string.ar_album_content);

		oks.setTitle(desc);
		String uri = ai.getLink();
		String lang = ((SightPlusApplication) getApplication()).getLanguage();
		uri = uri.replace("{lang}", lang);
		oks.setTitleUrl(uri);
		oks.setText(content);
		oks.setImagePath(ai.getPhoto());
		oks.setUrl(uri);

		oks.setComment(content);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(uri);

		oks.show(this);
	}

	/**
	 * Same flow as shareAr, for the show entity in the "showData" extra.
	 */
	private void shareShow() {
		
		ShowDetailEntity.ResultEntity showInfo = getIntent().getParcelableExtra("showData");

		if (showInfo == null) {
			ArLog.e("SharedActivity", "shareActive while actInfo is null");
			return;
		} else {
			
			int flags = 0;
			if (wechatSelected) {
				flags = 1;
			}
			if (wechatMomentsSelected) {
				flags |= 2;
			}
			if (weiboSelected) {
				flags |= 3;
			}
			if (qzoneSelected) {
				flags |= 4;
			}
			if (qqSelected) {
				flags |= 5;
			}
			
			if (flags != 0) {
				ShareState.getInstance().setPlatform(flags);
				ShareState.getInstance().setActInfo(null);

				if (wechatSelected) {
					shareShowEntity(Wechat.NAME, showInfo);
				} else if (wechatMomentsSelected) {
					shareShowEntity(WechatMoments.NAME, showInfo);
				} else if (weiboSelected) {
					shareShowEntity(SinaWeibo.NAME, showInfo);
				} else if (qzoneSelected) {
					shareShowEntity(QZone.NAME, showInfo);
				} else if (qqSelected) {
					shareShowEntity(QQ.NAME, showInfo);
				} 
			}
			
		}
		
		resetSelections();
		
	
	}
	/**
	 * Same flow as shareAr, for the activity in "actData", except that ShareState receives the
	 * activity with its AR info cleared, and qq is checked before qzone.
	 */
	private void shareActive() {
		ActInfo actInfo = getIntent().getParcelableExtra("actData");
		if (actInfo == null) {
			ArLog.e("SharedActivity", "shareActive while actInfo is null");
			return;
		} else {
			
			int flags = 0;
			if (wechatSelected) {
				flags = 1;
			}
			if (wechatMomentsSelected) {
				flags |= 2;
			}
			if (weiboSelected) {
				flags |= 3;
			}
			if (qqSelected) {
				flags |= 5;
			}
			if (qzoneSelected) {
				flags |= 4;
			}
			
			if (flags != 0) {
				ShareState.getInstance().setPlatform(flags);
				ShareState.getInstance().setActInfo(actInfo);
				ShareState.getInstance().setArInfo(null);

				if (wechatSelected) {
					shareActInfo(Wechat.NAME, actInfo);
				} else if (wechatMomentsSelected) {
					shareActInfo(WechatMoments.NAME, actInfo);
				} else if (weiboSelected) {
					shareActInfo(SinaWeibo.NAME, actInfo);
				} else if (qqSelected) {
					shareActInfo(QQ.NAME, actInfo);
				} else if (qzoneSelected) {
					shareActInfo(QZone.NAME, actInfo);
				}
			}	
			
		}
		
		resetSelections();

	}
	
	/**
	 * Publishes the local photo or video from the "path" extra. It builds an ActInfo, uploads the
	 * files to Qiniu with fresh tokens, then posts the activity and shares it. Every early return
	 * happens before the progress dialog is shown.
	 */
	public void sendShare() {
		// 上传图片或视频后发布动态并分享
		if (getIntent() == null || getIntent().getExtras() == null) {
			ArLog.e("SharedActivity", "pShare while path == null");
			return;
		}
		sharePath = getIntent().getExtras().getString("path");
		if (sharePath == null) {
			ArLog.e("SharedActivity", "pShare while path == null");
			return;
		}

		String inputText = editText.getText().toString();
		if (inputText.length() == 0) {
		}
		
		ArLog.d("SharedActivity", "shared path: " + sharePath);

		FileType fileType;
		

		// matches tests the whole path and is case-sensitive: "/a/b.mp4" is a video, "/a/b.MP4" or
		// "/a/b.png" is refused, and a bare ".mp4" fails because .+ needs at least one character.
		if (sharePath.matches(".+\\.mp4")) {
			fileType = FileType.MP4;
			pendingUploads = 2;
		} else if (sharePath.matches(".+\\.jpg")) {
			fileType = FileType.JPG;
			pendingUploads = 1;
		} else {
			// 非图片、视频文件、无法分享
			ArLog.e("SharedActivity", "want share unknown file, url: " + sharePath);
			return;
		}

		String imgPath = null;
		final ActInfo actInfo = new ActInfo();

		// 如果是视频，分享的图片为视频对应的图片而非视频本身
		if (fileType == FileType.MP4) {
			// The cover image shares the video's base name in the icon folder, e.g. "/x/abc.mp4"
			// gives "<external storage>/Pictures/SightPlus/icon/abc.jpg"; without that file
			// nothing is published.
			String photoName = sharePath.substring(sharePath.lastIndexOf("/") + 1);
			photoName = photoName.substring(0, photoName.lastIndexOf("."));
			ArLog.d("SharedActivity", "photo Name : " + photoName);
			imgPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/SightPlus/icon/" + photoName;
			imgPath += ".jpg";
			ArLog.d("SharedActivity", "full Name : " + imgPath);
			
			if(!new File(imgPath).exists())
			{
				ArLog.e("SharedActivity", "photo file for video not exist");
				return;
			}
			actInfo.setVideo(sharePath);
			actInfo.setPhoto(imgPath);
			
		} else {
			actInfo.setPhoto(sharePath);
		}
		
		// The database supplies the AR name and the request metadata, so nothing proceeds if it
		// failed to initialise.
		if(DBManager.getInstance(getApplicationContext()).isInited() == false)
		{
			ArLog.d("SharedActivity", "DBManager inited failed...");
			return;
		}
		MimeInfo mimeInfo =  DBManager.getInstance(getApplicationContext()).getMimeInfo(sharePath);
		// A missing record or record name falls back to a fixed app name; otherwise the record's
		// description becomes the AR name.
		if(mimeInfo == null || mimeInfo.getName() == null){
			ArLog.e("SharedActivity", " no related ar info for : " + sharePath);
			actInfo.setArName("视+");
		}else{
			actInfo.setArName(mimeInfo.getDesc());
		}
		
		// Only the ActInfo description falls back to the album title; the request's desc parameter
		// is sent as typed, even when empty.
		if(inputText.length() == 0 )
		{
			actInfo.setDesc(getString(R.string.ar_album_title));
		}
		else
		{
			actInfo.setDesc(inputText);
		}
		// 创建 ProgressDialog
		final ProgressDialog progressDialog = new ProgressDialog(this);
		// 点击外部不取消
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置 ProgressDialog 样式为水平样式，不设置为圆形样式
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 显示
		progressDialog.show();

		// Shared by all token and add-activity requests: any Volley failure ends the screen with
		// RESULT_CANCELED, and it toasts only if no toast has been shown since onCreate.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ArLog.d("Volley", "Volley wrong "+ error);
				progressDialog.dismiss();
				if (errorToastCount == 0) {
					errorToastCount++;
					Toaster.showToast(getApplicationContext(), R.string.net_response_101013);
				}
				SharedActivity.this.setResult(RESULT_CANCELED, null);
				SharedActivity.this.finish();
			}
		};

		// One-element arrays let the anonymous callbacks store the uploaded photo and video URLs
		// for the later getParams call.
		final String[] assetUrl = new String[1];
		final String[] imgUrl = new String[1];

		// 七牛上传之后处理
		UpCompletionHandler upHandler = new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Log.i("qiniu", "complete: " + key + ",\r\n " + info + ",\r\n " + response);

				// A failed upload closes the dialog but leaves the screen open. pendingUploads is
				// not decremented, so no activity is posted.
				if (!info.isOK()) {
					progressDialog.dismiss();
					if (errorToastCount == 0) {
						errorToastCount++;
						Toaster.showToast(getApplicationContext(), R.string.net_response_101013);
					}
				} else {
					// 所有文件上传完成后发送请求
					synchronized (this) {
						// Decrements under a lock on the single shared handler, so even if the
						// video and image completions run concurrently, exactly one of them sees
						// zero and sends the request.
						if (--pendingUploads == 0) {
							ArLog.d("SharedActivity", "will send add activity");
							final String token = ((SightPlusApplication) getApplication()).user().getToken();
							String url = null;
							// A token longer than one character uses the signed-in endpoint and is
							// also sent as a parameter; otherwise the guest endpoint is used.
							if (token.length() > 1) {
								url = "https://mobile-appv3.app-host.example/activity/add-activity";
							} else {
								url = "https://mobile-appv3.app-host.example/activity/add-guest-activity";
							}

							GsonRequest<ReturnResponse<addActivity>> gsonRequest = new GsonRequest<ReturnResponse<addActivity>>(
									Method.POST, url, new TypeToken<ReturnResponse<addActivity>>() {}.getType(),
									new Response.Listener<ReturnResponse<addActivity>>() {
										@Override
										public void onResponse(ReturnResponse<addActivity> response) {
											ArLog.d("Volley", "add guest activity Return " + response.toString());

											// Stamps the local time as "yyyy/MM/dd HH:mm" and
											// copies the id, share URL and share data from the
											// response.
											Date now = new Date();
											SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
											String time = dateFormat.format(now);
											ArLog.d("SharedActivity", "time : " + time);

											actInfo.setTime(time);
											actInfo.setId(response.getM().getId());
											actInfo.setLink(response.getM().getShareUrl());
											actInfo.setShare(response.getM().getShare());
											ArLog.d("SharedActivity", " arinfo: " + actInfo.toString());

											// 本地缓存
											if (token.length() == 0) {
												DBManager.getInstance(getApplicationContext()).saveActInfo(actInfo);
											}

											// 结束进度条显示
											progressDialog.dismiss();

											// Uses the same platform codes as shareActive. The
											// selection was made before Send and is still in
											// place, because Pub_Share clicks do not clear it.
											int flags = 0;
											if (wechatMomentsSelected) {
												flags = 2;
											}
											
											if (wechatSelected) {
												flags |= 1;
											}
											if (weiboSelected) {
												flags |= 3;
											}
											if (qqSelected) {
												flags |= 5;
											}
											if (qzoneSelected) {
												flags |= 4;
											}
											
											if (flags != 0) {
												ShareState.getInstance().setPlatform(flags);
												ShareState.getInstance().setActInfo(actInfo);
												ShareState.getInstance().setArInfo(null);

												if (wechatSelected) {
													shareActInfo(Wechat.NAME, actInfo);
												} else if (wechatMomentsSelected) {
													shareActInfo(WechatMoments.NAME, actInfo);
												} else if (weiboSelected) {
													shareActInfo(SinaWeibo.NAME, actInfo);
												} else if (qqSelected) {
													shareActInfo(QQ.NAME, actInfo);
												} else if (qzoneSelected) {
													shareActInfo(QZone.NAME, actInfo);
												}
											} else {
												// 未选择社交平台
												if(shareTypeCode != null && shareTypeCode.equals("4"))
												{
													 Intent data = new Intent();
													 data.putExtra("link", actInfo.getLink());
													 data.putExtra("arname", actInfo.getArName());
													 SharedActivity.this.setResult(RESULT_OK, data);
													 SharedActivity.this.finish();

												}
												
											}
										}
									}, errorListener) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();

									if (token.length() > 1) {
										params.put("token", token);
									}
									params.put("photo", imgUrl[0]);
									
									if (fileType == FileType.MP4) {
										params.put("video", assetUrl[0]);
									}
									MimeInfo mimeInfo =  DBManager.getInstance(getApplicationContext()).getMimeInfo(sharePath);
									if(mimeInfo == null){
										ArLog.e("SharedActivity", " no related Gallery info for file " + sharePath);
										params.put("title", "视+新视界");
										params.put("ieId", "");
										params.put("meta", "");
									}else{
										params.put("title", mimeInfo.getDesc());
										params.put("ieId", mimeInfo.getIeId());
										params.put("meta", mimeInfo.getMeta() != null? mimeInfo.getMeta() : "");
										ArLog.d("SharedActivity", " current desc: " + mimeInfo.getDesc());
										ArLog.d("SharedActivity", " current idie: " + mimeInfo.getIeId());
										ArLog.d("SharedActivity", " current comt: " + inputText);
										ArLog.d("SharedActivity", " current name: " + sharePath);
									}

									params.put("desc", inputText);
									params.put("isPrivate", privateFlag);
									params.put("dev", Build.MODEL);
									params.put("system", Build.VERSION.RELEASE);

									return params;
								}
							};

							VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(gsonRequest);
						}
					}
				}
			}
		};

		// 七牛上传进度
		UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				// percent is a fraction, e.g. 0.42 becomes 42 on the dialog's default 0 to 100
				// scale.
				int currentProgress = (int) (percent * 100);
				// 如果是视频，只更新视频进度，不更新图片
				if (fileType == FileType.MP4) {
					if (key.endsWith(".mp4")) {
						progressDialog.setProgress(currentProgress);
					}
				} else {
					progressDialog.setProgress(currentProgress);
				}
			}
		}, null);

		// 分享视频等处理
		if (fileType == FileType.MP4) {
			// Video branch: two token requests run independently. Each one uploads its own file
			// with the returned token and key, and this one stores the video URL in assetUrl.
			GsonRequest<ReturnResponse<Token>> videoTokenRequest = new GsonRequest<ReturnResponse<Token>>(Method.GET,
				"https://storage.app-host.example/storageApi/getUploadTokenByType?type=video",
				new TypeToken<ReturnResponse<Token>>() {}.getType(),
				new Response.Listener<ReturnResponse<Token>>() {
					@Override
					public void onResponse(ReturnResponse<Token> response) {
						ArLog.d("Volley", "Volley Return " + response.toString());
						ArLog.d("Volley", "Volley detail: " + response.getErrorCode() + " : " + response.getM().getKey());
						// The upload key is the server key plus the extension, and the public URL
						// is the asset base followed by that key, e.g. base "B/" and key "k" give
						// "B/k.mp4".
						String fileName = addExtension(response.getM().getKey(), fileType);
						assetUrl[0] = response.getM().getAssetUrl() + fileName;
						ArLog.d("Volley", "uploaded video src: " + assetUrl[0]);

						QiniuManager.getInstance().getUploadManager().put(sharePath, fileName,
							response.getM().getToken(), upHandler, uploadOptions);

					}
						
					}, errorListener) {};

			VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(videoTokenRequest);

			GsonRequest<ReturnResponse<Token>> imageTokenRequest = new GsonRequest<ReturnResponse<Token>>(Method.GET,
				"https://storage.app-host.example/storageApi/getUploadTokenByType?type=image",
				new TypeToken<ReturnResponse<Token>>() {}.getType(),
				new Response.Listener<ReturnResponse<Token>>() {

					@Override
					public void onResponse(ReturnResponse<Token> response) {
						ArLog.d("Volley", "Volley Return " + response.toString());
						ArLog.d("Volley", "Volley detail: " + response.getErrorCode() + " : " + response.getM().getKey());
						// The image key always gets ".jpg" here, even though fileType is MP4
						// in this branch.
						String fileName = addExtension(response.getM().getKey(), FileType.JPG);

						imgUrl[0] = response.getM().getAssetUrl() + fileName;
						ArLog.d("Volley", "uploaded video img: " + imgUrl[0]);
						ArLog.d("Volley", "file :" + fileName);

						File file = new File(fileName);
						if (!file.exists()) {
							ArLog.d("Volley", "not exist file :" + fileName);
						}

						// Uploads the local cover image found earlier, not sharePath, under the
						// .jpg key.
						QiniuManager.getInstance().getUploadManager().put(actInfo.getPhoto(), fileName,
							response.getM().getToken(), upHandler, uploadOptions);

					}
						
					}, errorListener) {};

			VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(imageTokenRequest);
		}
		// 分享图片处理
		else {
			// Photo branch: a single token request and upload of sharePath; pendingUploads is 1,
			// so its completion posts the activity.
			GsonRequest<ReturnResponse<Token>> imageTokenRequest = new GsonRequest<ReturnResponse<Token>>(Method.GET,
				"https://storage.app-host.example/storageApi/getUploadTokenByType?type=image",
				new TypeToken<ReturnResponse<Token>>() {}.getType(),
				new Response.Listener<ReturnResponse<Token>>() {

						@Override
						public void onResponse(ReturnResponse<Token> response) {
							ArLog.d("Volley", "Volley Return " + response.toString());
							ArLog.d("Volley",
									"Volley detail: " + response.getErrorCode() + " : " + response.getM().getKey());
							String fileName = addExtension(response.getM().getKey(), fileType);

							imgUrl[0] = response.getM().getAssetUrl() + fileName;
							ArLog.d("Volley", "image: " + imgUrl[0]);

							QiniuManager.getInstance()
									.getUploadManager()
									.put(sharePath, fileName, response.getM().getToken(), upHandler, uploadOptions);
						}
					},

				errorListener) {};

			VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(imageTokenRequest);

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
		
	}

}
