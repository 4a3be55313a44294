/*
 * Shows a list of saved items under a header with a cover image, a title and share buttons, plays
 * an item's video or shows its photo full screen, and shares items to Weibo, WeChat and Qzone.
 * onCreate wires the views and reads the item list from MimeInfoManager, either at once or 600 ms
 * later if the manager is not yet loaded, then calls refreshContent. refreshContent picks one of
 * four screen states from whether that list is empty and whether the user id is empty, and
 * installs an ActListAdapter that calls back through the ActListListener methods here. Full-screen
 * viewing adds the window FULLSCREEN flag and hides contentLayout; back presses and the two exit
 * methods undo both. Each share method swaps the app language in for the first "{lang}" in the
 * item link.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.net.VolleyManager;
import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.StatusBarUtil;
import cn.garretix.sightplus.util.Toaster;
import cn.garretix.sightplus.util.wxUtil;
import cn.garretix.sightplus.wxapi.WXEntryActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActListAdapter;
import unnamed.ActListListener;
import unnamed.MimeInfoManager;
import unnamed.QqShareApi;
import unnamed.WeiboMessage;
import unnamed.WeiboShareApi;
import unnamed.WeiboShareFactory;
import unnamed.WeiboShareRequest;
import unnamed.WeiboUtility;
import com.squareup.picasso.Picasso;

public class ActiveActivity extends Activity implements ActListListener {
	private ImageButton backButton;
	private ImageView shareWeiboImage, shareWechatImage, shareQzoneImage,
			closeButton, fullscreenButton;
	private ImageView coverImage;
	private TextView emptyText, titleText, shareMoreText;
	private ListView listView;
	private LinearLayout emptyLayout, contentLayout;
	private RelativeLayout placeholderLayout, actInfoLayout;
	/**
	 * Item passed in the launching intent under "actData"; while it is null the header share
	 * buttons do nothing and the info banner stays hidden.
	 */
	private ActInfo actInfo;
	/**
	 * List from MimeInfoManager; onCreate replaces a null result with an empty list, so
	 * refreshContent can call size() on it without a null check.
	 */
	private ArrayList<ActInfo> actInfos;
	/**
	 * Backing list for the adapter in the branches with a user id; it is created empty each time,
	 * just before adapter.loadPage(1).
	 */
	private ArrayList<ActInfo> pageActInfos;
	private ActListAdapter adapter;
	/**
	 * Re-read from the application's user on each refreshContent; an empty string selects the
	 * branches that use the local list or the placeholder.
	 */
	private String userId;
	// weibo
	private WeiboShareApi weiboApi = null;
	private WebpageObject weiboWebpage;
	private VideoView videoView;
	private ImageView fullscreenImage;
	private final String logTag = getClass().getSimpleName();
	// WX share
	private IWXAPI wxApi;
	// qzone share
	private QqShareApi tencentApi;
	/**
	 * Rebuilt on every shareToQzone call and holds exactly one URL, the item's photo.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Created in onCreate on the main thread; its only use is the delayed list load.
	 */
	private Handler handler;

	/**
	 * One listener serves the header buttons, the banner controls, the back button and the empty
	 * text, dispatching on view id; ids with no case, such as the content layout and the
	 * full-screen image, reach default and do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// The header's share buttons share the item the screen was opened with, if any.
			case R.id.shareWeiboImage:
				if (actInfo != null)
					shareToWeibo(actInfo);
				break;
			case R.id.shareWechatImage:
				if (actInfo != null)
					shareToWechat(actInfo, SendMessageToWX.Req.WXSceneTimeline);
				break;
			case R.id.shareQzoneImage:
				if (actInfo != null)
					shareToQzone(actInfo);
				break;
			case R.id.closeButton:
				// Both the close button and the "share more" text only hide the banner; neither
				// clears actInfo, so the header share buttons still act on it.
				actInfoLayout.setVisibility(View.GONE);
				break;
			case R.id.fullscreenButton:
				// Sends the same extras as onItemShare, sharetype "2" plus the item under
				// "actData", but with the item the screen was opened with, which may be null.
				intent = new Intent(ActiveActivity.this, WXEntryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sharetype", "2");
				bundle.putParcelable("actData", actInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.emptyText:
				// The empty-state text opens MainActivity with pager index 1.
				intent = new Intent(ActiveActivity.this, MainActivity.class);
				intent.putExtra("pagerIndex", 1);
				startActivity(intent);
				break;
			case R.id.backButton:
				finish();
				break;
			case R.id.shareMoreText:
				actInfoLayout.setVisibility(View.GONE);
				break;
			case R.id.act_list_item_layout:
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any toast shown through Toaster so it does not stay on screen after this
		// activity pauses.
		Toast toast = Toaster.getmToast();
		if (toast != null)
			toast.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back leaves video full screen first, then image full screen, and closes the activity
		// only when neither overlay is visible.
		if (videoView.getVisibility() == View.VISIBLE) {
			exitVideoFullscreen();
		} else if (fullscreenImage.getVisibility() == View.VISIBLE) {
			exitImageFullscreen();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.StatusBarLightMode(this);
		setContentView(R.layout.activity_active);
		/** 统计应用启动数据 **/
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		listView = (ListView) this.findViewById(R.id.act_list_view);
		contentLayout = (LinearLayout) this
				.findViewById(R.id.content_layout);
		fullscreenImage = (ImageView) this.findViewById(R.id.fullscreenImage);
		videoView = (VideoView) this.findViewById(R.id.videoView);
		placeholderLayout = (RelativeLayout) this
				.findViewById(R.id.placeholder_layout);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);

		contentLayout.setOnClickListener(clickListener);
		fullscreenImage.setOnClickListener(clickListener);

		// Returning true for every event means the VideoView consumes all touches, including the
		// DOWN and MOVE events it ignores.
		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap toggles once, when the finger lifts.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
				return true;
			}
		});

		LayoutInflater inflater = this.getLayoutInflater();

		// Inflated with listView as parent only to resolve layout params; addHeaderView then
		// attaches it as a non-selectable header.
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.fragment_active_tab, listView, false);

		listView.addHeaderView(header, null, false);
		// A one-pixel, non-selectable footer; it adds one to the list count, which the scroll
		// listeners' last-position test counts.
		TextView foot = new TextView(this);

		foot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		listView.addFooterView(foot, null, false);

		actInfoLayout = (RelativeLayout) this
				.findViewById(R.id.act_title_layout);
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);

		// The banner starts hidden and is shown only when the intent carries a non-null "actData"
		// item.
		actInfoLayout.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			actInfo = bundle.getParcelable("actData");
			if (actInfo != null) {
				actInfoLayout.setVisibility(View.VISIBLE);
			}
		}

		// These views live in the inflated header, so they are looked up on it; closeButton and
		// shareMoreText come from the activity layout instead.
		coverImage = (ImageView) header.findViewById(R.id.cover_image);
		emptyText = (TextView) header.findViewById(R.id.empty_text);
		titleText = (TextView) header.findViewById(R.id.title_text);
		shareWeiboImage = (ImageView) header
				.findViewById(R.id.shareWeiboImage);
		shareWechatImage = (ImageView) header
				.findViewById(R.id.shareWechatImage);
		shareQzoneImage = (ImageView) header
				.findViewById(R.id.shareQzoneImage);
		closeButton = (ImageView) findViewById(R.id.closeButton);
		fullscreenButton = (ImageView) header
				.findViewById(R.id.fullscreenButton);
		shareWeiboImage.setOnClickListener(clickListener);
		shareWechatImage.setOnClickListener(clickListener);
		shareQzoneImage.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		fullscreenButton.setOnClickListener(clickListener);

		shareMoreText = (TextView) findViewById(R.id.shareMoreText);
		shareMoreText.setOnClickListener(clickListener);
		emptyText.setOnClickListener(clickListener);

		handler = new Handler();
		// When the manager is not yet loaded, the list is read once, 600 ms later, with no further
		// retry; the Runnable repeats the same steps as the else branch.
		if (!MimeInfoManager.getInstance(getApplicationContext()).isLoaded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actInfos = MimeInfoManager.getInstance(getApplicationContext()).getActInfos();
                    if (actInfos == null) {
                        actInfos = new ArrayList<ActInfo>();
                    }
                    for (ActInfo info : actInfos) {
                        ArLog.d(logTag, " info list: " + info.toString());
                    }
                    userId = ((SightPlusApplication) getApplication()).user().getUserId();
                    // Shows a hint only for more than three local items with an empty user id,
                    // e.g. four items and id "".
                    if (actInfos.size() > 3 && userId.length() == 0) {
                        Toaster.showToast(ActiveActivity.this, R.string.save_downloaded_mime_info);
                    }
                    refreshContent();
                }
            }, 600);
        } else {
            actInfos = MimeInfoManager.getInstance(getApplicationContext()).getActInfos();
            if (actInfos == null) {
                actInfos = new ArrayList<ActInfo>();
            }
            for (ActInfo info : actInfos) {
                ArLog.d(logTag, " info list: " + info.toString());
            }
            userId = ((SightPlusApplication) getApplication()).user().getUserId();
            if (actInfos.size() > 3 && userId.length() == 0) {
                Toaster.showToast(ActiveActivity.this, R.string.save_downloaded_mime_info);
            }
            refreshContent();
        }
	}

	/**
	 * Chooses the screen by two tests: an empty list with an empty id shows the placeholder; an
	 * empty list with an id shows the profile header and server pages from page 1; local items
	 * with an empty id list those items directly; local items with an id show the profile header
	 * and a dialog. userId is re-read first because it may have changed, for example after
	 * returning from MainActivity.
	 */
	private void refreshContent() {
		userId = ((SightPlusApplication) getApplication()).user().getUserId();
		if (actInfos.size() == 0) {
			if (userId.length() == 0) {
				emptyLayout.setVisibility(View.GONE);
				placeholderLayout.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.INVISIBLE);
				placeholderLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				titleText.setText(((SightPlusApplication) getApplication())
						.user().getUsername());
				// The header drawable serves as both the loading and the error image for the
				// avatar.
				ImageListener listener = ImageLoader.getImageListener(
						coverImage, R.drawable.header, R.drawable.header);
				VolleyManager.getInstance(getApplicationContext())
						.getmImageLoader()
						.get(((SightPlusApplication) getApplication())
								.user().getAvatar(), listener);
				// A fresh list and adapter replace any earlier ones, so calling this again does
				// not append to old pages.
				pageActInfos = new ArrayList<ActInfo>();
				adapter = new ActListAdapter(ActiveActivity.this,
						R.layout.act_list_item, pageActInfos, userId, this);
				listView.setAdapter(adapter);
                adapter.loadPage(1);
				listView.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The next page is requested only on a fling that leaves the last position
						// in view. getCount includes the header and footer: with 10 items it is
						// 12, so the footer at position 11 has to be showing.
						if (scrollState == SCROLL_STATE_FLING
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) {
							// actInfos is not the adapter's list in this branch, so these logs
							// report the local list's size, not the number of loaded pages.
							ArLog.d(logTag, " actInfos size:"
									+ actInfos.size() + ", start refresh, scroll");
							adapter.loadNextPage();
                            ArLog.d(logTag, " actInfos size:"
                                    + actInfos.size() + ", start end, scroll");
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
			}
		} else {
			if (userId.length() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				placeholderLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				// Here the adapter wraps actInfos itself rather than pageActInfos, and no page
				// load is started.
				adapter = new ActListAdapter(ActiveActivity.this,
						R.layout.act_list_item, actInfos, userId, this);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == SCROLL_STATE_FLING
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) {
							ArLog.d(logTag, " actInfos size:"
									+ actInfos.size() + ", start refresh, scroll");
							adapter.loadNextPage();
                            ArLog.d(logTag, " actInfos size:"
                                    + actInfos.size() + ", start end, scroll");
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
			} else {
				emptyLayout.setVisibility(View.INVISIBLE);
				placeholderLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(((SightPlusApplication) getApplication())
						.user().getUsername());
				ImageListener listener = ImageLoader.getImageListener(
						coverImage, R.drawable.header, R.drawable.header);
				VolleyManager.getInstance(getApplicationContext()).getmImageLoader().get(((SightPlusApplication) getApplication()).user().getAvatar(), listener);
				// Wrapping the activity in a ContextThemeWrapper styles the dialog with
				// Theme_Dialog.
				new AlertDialog.Builder(new ContextThemeWrapper(
						ActiveActivity.this, R.style.Theme_Dialog))
						.setMessage(R.string.save_downloaded_mime_info2)
						.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												ActiveActivity.this,
												MainActivity.class);
										// Request code 205 is matched in onActivityResult, which
										// calls refreshContent again on RESULT_OK.
										startActivityForResult(intent,
												205);
									}
								})
						.setNegativeButton(R.string.not,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Declining swaps in an empty local list and shows server
										// pages from page 1, as in the empty-list branch but
										// without the header updates.
										actInfos = new ArrayList<ActInfo>();
										// refresh state
										pageActInfos = new ArrayList<ActInfo>();
										adapter = new ActListAdapter(
												ActiveActivity.this,
												R.layout.act_list_item,
												pageActInfos, userId, ActiveActivity.this);
										listView.setAdapter(adapter);
										ArLog.d(logTag, " actInfos size:"
												+ actInfos.size()
												+ ", start refresh");
                                        // Both log lines around this call print 0, since actInfos
                                        // was just replaced with an empty list.
                                        adapter.loadPage(1);
										ArLog.d(logTag, " actInfos size:"
												+ actInfos.size()
												+ ", start end");
										listView.setOnScrollListener(new OnScrollListener() {

											@Override
											public void onScrollStateChanged(
													AbsListView view,
													int scrollState) {
												if (scrollState == SCROLL_STATE_FLING
														&& view.getLastVisiblePosition() == view
																.getCount() - 1) {
													ArLog.d(logTag,
															" actInfos size:"
																	+ actInfos
																			.size()
																	+ ", start refresh, scroll");
													adapter.loadNextPage();
                                                    ArLog.d(logTag,
                                                            " actInfos size:"
                                                                    + actInfos
                                                                    .size()
                                                                    + ", start end, scroll");
                                                }
                                            }

											@Override
											public void onScroll(
													AbsListView view,
													int firstVisibleItem,
													int visibleItemCount,
													int totalItemCount) {
											}
										});
									}
								}).create().show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 205:
			if (resultCode == RESULT_OK) {
				refreshContent();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEmpty() {
		emptyLayout.setVisibility(View.GONE);
		placeholderLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataLoaded() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		refreshContent();

	}

	@Override
	public void onItemClick(ActInfo info) {
		ArLog.d(logTag, " select item: " + info.toString());
		if (info.getVideo() != null && info.getVideo().contains("mp4")) {
			videoView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			// The window flag is added to the current attributes and takes effect once they are
			// set back; the exit methods clear the same flag.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			videoView.setVisibility(View.VISIBLE);
			getWindow().setAttributes(params);
			// 设置VideoView的视频源的数据来自uri,
			videoView.setMediaController(null);
			Uri uri = Uri.parse(info.getVideo());
			videoView.setVideoURI(uri);
			// Fills the parent RelativeLayout by aligning all four edges, so the video covers the
			// hidden content.
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(videoParams);
			videoView.start();
			videoView.requestFocus();
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Toast.makeText(ActiveActivity.this, R.string.complete, Toast.LENGTH_SHORT).show();
							exitVideoFullscreen();
						}
					});
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener and show the second toast.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer player, int what, int extra) {
					Toast.makeText(ActiveActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
					exitVideoFullscreen();
					return true;
				}
			});
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			fullscreenImage.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);

			getWindow().setAttributes(params);
			if (userId.length() == 0) {
				Picasso.with(getApplicationContext())
						.load("file://" + info.getPhoto())
						.fit().into(fullscreenImage);
			} else {
				ImageListener listener = ImageLoader.getImageListener(
						fullscreenImage, 0, 0);
				VolleyManager.getInstance(getApplicationContext())
						.getmImageLoader().get(info.getPhoto(), listener);
			}
		}
	}

	@Override
	public void onItemShare(ActInfo info) {
		Intent intent = new Intent(ActiveActivity.this, WXEntryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sharetype", "2");
		bundle.putParcelable("actData", info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void exitVideoFullscreen() {
		// Clears only the FULLSCREEN bit with AND-NOT, leaving the other window flags, and brings
		// back the list.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		videoView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		getWindow().setAttributes(params);
	}

	private void exitImageFullscreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		fullscreenImage.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		getWindow().setAttributes(params);
	}

	/**
	 * The Weibo API is created and registered once and then reused. The title is the share's Weibo
	 * title, or the item name when that title is empty, or "" when there is no share data. A
	 * request is sent only when the photo path is an existing file.
	 */
	public void shareToWeibo(final ActInfo info) {
		File file = new File(info.getPhoto());
		if (weiboApi == null) {
			weiboApi = WeiboShareFactory.createWeiboApi(this,
					"YOUR_WEIBO_APP_KEY");
			weiboApi.registerApp();
		}
		if (!weiboApi.isClientReady()) {
			Toaster.showToast(ActiveActivity.this, R.string.valid_weibo_client);
		} else {
			String title;
			ArInfo.Share share = info.getShare();
			if (share != null) {
				if (share.getWeiboTitle1().length() == 0) {
					title = info.getArName();
				} else {
					title = share.getWeiboTitle1();
				}
			} else {
				title = "";
			}

			if (file.exists()) {
				WeiboMessage weiboMessage = new WeiboMessage();

				weiboWebpage = new WebpageObject();
				weiboWebpage.identify = WeiboUtility.generateGuid();
				// Scales the thumbnail so its longer side is about 80 px: a 800x600 photo gives
				// scale 800/80 = 10 and an 80x60 thumbnail; the division is integer, so 850 wide
				// gives 10 and 85 px.
				Bitmap thumb = BitmapFactory.decodeFile(info.getPhoto());
				Matrix matrix = new Matrix();
				float scale = 1.0f;
				if (thumb.getWidth() > thumb.getHeight()) {
					scale = thumb.getWidth() / 80;
				} else {
					scale = thumb.getHeight() / 80;
				}
				matrix.postScale(1 / scale, 1 / scale);
				thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(),
						thumb.getHeight(), matrix, true);

				weiboWebpage.setThumbImage(thumb);
				String link;
				// Only the first "{lang}" is replaced: with getLanguage() returning "en",
				// "p/{lang}/x" becomes "p/en/x"; a link without the marker is used as is.
				int modeIndex = info.getLink().indexOf("{lang}");
				if (modeIndex != -1) {
					String linkFirstPart = info.getLink().substring(0,
							modeIndex);
					linkFirstPart += ((SightPlusApplication) getApplication())
							.getLanguage();
					link = linkFirstPart
							+ info.getLink().substring(
									modeIndex + "{lang}".length());
				} else {
					link = info.getLink();
				}
				ArLog.d(logTag, " photo url: " + link);
				weiboWebpage.actionUrl = link;
				weiboWebpage.title = title;
				weiboWebpage.description = info.getDesc();
				weiboMessage.mediaObject = weiboWebpage;

				WeiboShareRequest request = new WeiboShareRequest();
				// The current time in milliseconds serves as the transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				weiboApi.sendRequest(ActiveActivity.this, request);
			}
			// Requests the photo through the shared image loader whether or not the file existed;
			// both callbacks ignore the outcome.
			VolleyManager.getInstance(getApplicationContext())
					.getmImageLoader()
					.get(info.getPhoto(), new ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageContainer response,
								boolean isImmediate) {
						}
					});
		}
	}

	/**
	 * The title and summary come from the share's Qzone fields, each falling back to the item name
	 * or description when empty; with no share data both stay "". Sharing happens only when
	 * VolleyManager returns both a hash and a bitmap for the photo URL, though the request carries
	 * the URL list, not the bitmap.
	 */
	public void shareToQzone(final ActInfo info) {
		imageUrls = new ArrayList<String>();
		imageUrls.add(0, info.getPhoto());
		if (tencentApi == null) {
			tencentApi = QqShareApi.create("YOUR_QQ_APP_ID",
					SightPlusApplication.getContext());
		}

		String title = "";
		String desc = "";
		ArInfo.Share share = info.getShare();
		if (share != null) {
			if (share.getQqZoneTitle().length() == 0) {
				title = info.getArName();
			} else {
				title = share.getQqZoneTitle();
			}

			if (share.getQqZoneDesc().length() == 0) {
				desc = info.getDesc();
			}else{
				desc = share.getQqZoneDesc();
			}

		} else {
			title = "";
		}

		// Uses the application context from SightPlusApplication rather than this activity for the
		// lookup and the trailing request.
		VolleyManager vManager = VolleyManager.getInstance(SightPlusApplication
				.getContext());
		String hash = vManager.getBitmapHash(info.getPhoto());
		if (hash != null) {
			Bitmap bitmap = vManager.getBitmapFromHash(hash);
			if (bitmap != null) {
				Bundle params = new Bundle();
				String link;
				int modeIndex = info.getLink().indexOf("{lang}");
				if (modeIndex != -1) {
					String linkFirstPart = info.getLink().substring(0,
							modeIndex);
					linkFirstPart += ((SightPlusApplication) getApplication())
							.getLanguage();
					link = linkFirstPart
							+ info.getLink().substring(
									modeIndex + "{lang}".length());
				} else {
					link = info.getLink();
				}
				params.putString("targetUrl", link);
				params.putString("title", title);
				params.putString("summary", desc);
				params.putStringArrayList("imageUrl", imageUrls);
				params.putString("appName", getPackageName());
                tencentApi.shareToQzone(this, params, new WXEntryActivity());
			}
		}

		VolleyManager.getInstance(SightPlusApplication.getContext())
				.getmImageLoader()
				.get(info.getPhoto(), new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
					}

				});
	}

	private void shareToWechat(final ActInfo info, final int sceneFlag) {
		// The WeChat API is created and registered once and then reused; a missing WeChat app ends
		// in a toast and nothing is sent.
		if (wxApi == null) {
			final String APP_ID = "YOUR_WECHAT_APP_ID";
			wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
			wxApi.registerApp(APP_ID);
		}
		File file = new File(info.getPhoto());
		if (!wxApi.isWXAppInstalled()) {
			Toaster.showToast(ActiveActivity.this, R.string.valid_wechat_client);
		} else {
			final String description, title;
			ArInfo.Share share = info.getShare();
			if (share != null) {
				if (share.getWechatFriendTitle().length() == 0) {
					title = info.getArName();
				} else {
					title = share.getWechatFriendTitle();
				}

				if (share.getWechatFriendDesc().length() == 0) {
					description = info.getDesc();
				} else {
					description = share.getWechatFriendDesc();
				}
			} else {
				// Without share data, title and description are both "".
				description = title = "";
			}

			// A local file gives a thumbnail scaled to about 80 px on its longer side, as in
			// shareToWeibo, and the request is sent at once; otherwise the photo is fetched, and
			// the request is sent from the loader callback.
			if (file.exists()) {
				Bitmap thumb = BitmapFactory.decodeFile(info.getPhoto());
				Matrix matrix = new Matrix();
				float scale = 1.0f;
				if (thumb.getWidth() > thumb.getHeight()) {
					scale = thumb.getWidth() / 80;
				} else {
					scale = thumb.getHeight() / 80;
				}
				matrix.postScale(1 / scale, 1 / scale);
				thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(),
						thumb.getHeight(), matrix, true);

				WXWebpageObject webpage = new WXWebpageObject();
				String link;
				int modeIndex = info.getLink().indexOf("{lang}");
				if (modeIndex != -1) {
					String linkFirstPart = info.getLink().substring(0,
							modeIndex);
					linkFirstPart += ((SightPlusApplication) getApplication())
							.getLanguage();
					link = linkFirstPart
							+ info.getLink().substring(
									modeIndex + "{lang}".length());
				} else {
					link = info.getLink();
				}
				ArLog.d(logTag, " photo url: " + link);
				webpage.webpageUrl = link;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				msg.thumbData = wxUtil.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The "webpage" prefix plus the current milliseconds forms the transaction id.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				// The scene comes from the caller; the header button passes the timeline scene.
				req.scene = sceneFlag;
				wxApi.sendReq(req);
			} else {
				VolleyManager vManager = VolleyManager
						.getInstance(getApplicationContext());

				vManager.getmImageLoader().get(info.getPhoto(),
						new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
							@Override
							public void onResponse(ImageContainer response,
									boolean isImmediate) {
								Bitmap bmp = response.getBitmap();
								// A null bitmap from the loader ends in a "download failed" toast
								// and nothing is sent.
								if (bmp == null) {
									Toaster.showToast(ActiveActivity.this, R.string.download_photo_failed);
								} else {
									WXWebpageObject webpage = new WXWebpageObject();
									String link;
									int modeIndex = info.getLink()
											.indexOf("{lang}");
									if (modeIndex != -1) {
										String linkFirstPart = info
												.getLink()
												.substring(0, modeIndex);
										linkFirstPart += ((SightPlusApplication) getApplication())
												.getLanguage();
										link = linkFirstPart
												+ info.getLink()
														.substring(
																modeIndex
																		+ "{lang}"
																				.length());
									} else {
										link = info.getLink();
									}
									// Unlike the local-file branch, this thumbnail is not scaled
									// down to 80 px. It is a copy: bmp stays in the image cache.
									Bitmap thumb = bmp.copy(
											Bitmap.Config.ARGB_8888, false);
									ArLog.d(logTag,
											" photo url: " + link);
									webpage.webpageUrl = link;
									WXMediaMessage msg = new WXMediaMessage(
											webpage);
									msg.title = title;
									msg.description = description;
									msg.thumbData = wxUtil
											.bmpToByteArray(
													thumb, true);
									// The copy is recycled only after its bytes are in thumbData.
									thumb.recycle();

									final SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = "webpage"
											+ System.currentTimeMillis();
									req.message = msg;
									req.scene = sceneFlag;
									wxApi.sendReq(
											req);
								}
							}
						});

			}
		}
	}
}
