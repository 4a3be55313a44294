/*
 * Builds an in-app browser panel: a WebView filling the remaining height, a 1dp divider, and a
 * toolbar of five image buttons for back, forward, reload, open in another app and close. The
 * WebView client keeps link loads inside this view. After each finished page it updates the back
 * and forward buttons and tells an optional listener, marking only the first load. Every button
 * click goes to onClick, which picks the button by identity and calls its protected handler, which
 * a subclass can override.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import unnamed.BitmapLoader;
import unnamed.DisplayUtil;
import unnamed.LogUtil;

public class ADView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Used to start the external browser and, in close, to finish the host; that cast needs the
	 * context to be an Activity.
	 */
	private Context mContext;
	private ImageButton mBtnBack;
	private ImageButton mBtnForword;
	private ImageButton mBtnReload;
	private ImageButton mBtnBrowser;
	private WebView mWebView;
	/**
	 * Passed to the listener as isFirst: true for the first finished page only, then false for
	 * good.
	 */
	private boolean isFirstTime = true;
	private WebLoadListener mWebLoadListener;
	private ImageButton mButtonClose;
	private LinearLayout mContent;
	
	public ADView(Context context,String url,WebLoadListener webLoadListener) {
		super(context);
		mContext = context;
		mWebLoadListener = webLoadListener;
		setOrientation(VERTICAL);
		mWebView = new WebView(context);
		isFirstTime = true;
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(getWebViewClient());
		// Zero height with weight 1 gives the WebView all the height left after the divider and
		// toolbar, which are added after it at their own sizes.
		addView(mWebView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		//设置分隔线
		View divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#ececec"));
		addView(divider,LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(1, context));
		
		//创建内容菜单栏容器，LinearLayout，用来放置按钮
		mContent = new LinearLayout(context);
		// When this background image cannot be loaded, the toolbar gets a plain white background
		// instead.
		Drawable drawable = getDrawable("appx_bg.9");
		if (drawable == null) {
			mContent.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			mContent.setBackgroundDrawable(drawable);
		}
		
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		//初始化菜单按钮
		init(context);
		//将容器添加
		addView(mContent,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Creates the toolbar buttons in left-to-right order; each has weight 1, so spare width is
	 * split evenly among them. Back and forward start disabled because a fresh WebView has no
	 * history, and onPageFinished enables them later. Reload, open and close get no disabled image
	 * because nothing here disables them.
	 */
	private void init(Context context) {
		mBtnBack = new ImageButton(context);
		mBtnBack.setBackgroundColor(Color.TRANSPARENT);
		mBtnBack.setEnabled(false);
		mBtnBack.setOnClickListener(this);
		mBtnBack.setImageDrawable(getDrawable("appx_pre_off", "appx_pre_on", "appx_pre"));
		mContent.addView(mBtnBack,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		
		mBtnForword = new ImageButton(context);
		mBtnForword.setEnabled(false);
		mBtnForword.setBackgroundColor(Color.TRANSPARENT);
		mBtnForword.setOnClickListener(this);
		mBtnForword.setImageDrawable(getDrawable("appx_next_off", "appx_next_on", "appx_next"));
		mContent.addView(mBtnForword,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		
		mBtnReload = new ImageButton(context);
		mBtnReload.setOnClickListener(this);
		mBtnReload.setBackgroundColor(Color.TRANSPARENT);
		mBtnReload.setImageDrawable(getDrawable(null,"appx_refresh_on", "appx_refresh"));
		mContent.addView(mBtnReload,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		
		mBtnBrowser = new ImageButton(context);
		mBtnBrowser.setOnClickListener(this);
		mBtnBrowser.setBackgroundColor(Color.TRANSPARENT);
		mBtnBrowser.setImageDrawable(getDrawable(null,"appx_out_on", "appx_out"));
		mContent.addView(mBtnBrowser,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
	    
		mButtonClose = new ImageButton(context);
		mButtonClose.setOnClickListener(this);
		mButtonClose.setBackgroundColor(Color.TRANSPARENT);
		mButtonClose.setImageDrawable(getDrawable(null,"appx_exit_on", "appx_exit"));
		mContent.addView(mButtonClose,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
	}
	
	/**
	 * A StateListDrawable uses the first state set that matches, so the order of addState matters.
	 * A disabled button shows the disabled image even while pressed, any other unpressed button
	 * shows the normal image, and only a pressed enabled button shows the pressed one. With
	 * stateDisabled null, a disabled unpressed button falls through to the normal image.
	 */
	private StateListDrawable getDrawable(String stateDisabled,String statePressed, String stateNormal) {
		StateListDrawable drawable = new StateListDrawable();
		if (stateDisabled!=null) {
			drawable.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), BitmapLoader.loadBitmap(stateDisabled, this, getResources())));
		}
		drawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(),BitmapLoader.loadBitmap(stateNormal, this, getResources())));
		drawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, new BitmapDrawable(getResources(), BitmapLoader.loadBitmap(statePressed, this, getResources())));
		return drawable;
	}
	
	/**
	 * Loads one bitmap and converts it with this view's resources; the constructor checks for a
	 * null result.
	 */
	private Drawable getDrawable(String stateNormal) {
		Resources resources = getResources();
		return DisplayUtil.toDrawable(BitmapLoader.loadBitmap(stateNormal, this, resources), resources);
	}

	private WebViewClient getWebViewClient() {
		return new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.log("innerbrower executeThread to load url:"+url);
			}

			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, so both buttons follow the history the WebView
				// has built so far.
				mBtnBack.setEnabled(view.canGoBack());
				mBtnForword.setEnabled(view.canGoForward());
				if (mWebLoadListener != null) {
					mWebLoadListener.onPageLoaded(url,isFirstTime);
				}
				// Cleared after the listener call, so the first callback gets true and every later
				// one gets false.
				if (isFirstTime) {
					isFirstTime = false;
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		};
	}
	
	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void onClick(View view) {
		// Matches the clicked view by identity against the stored buttons; a click from any other
		// view does nothing.
		if (view == mBtnBack) {
			goBack(view);
		}
		else if (view == mBtnForword) {
			goForward(view);
		}
		else if (view == mBtnReload) {
			reload(view);
		}
		else if (view == mBtnBrowser) {
			startBrowser(view);
		} else if (view == mButtonClose) {
			close(view);
		}
	}
	
	/**
	 * 点击回退按钮触发事件
	 * @param view
	 */
	protected void goBack(View view) {
		// History is checked again here because the button state is only refreshed when a page
		// finishes.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}
	
	/**
	 * 点击前进按钮触发事件
	 * @param view
	 */
	protected void goForward(View view) {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}
	
	/**
	 * 点击刷新按钮触发事件
	 * @param view
	 */
	protected void reload(View view) {
		mWebView.reload();
	}
	
	/**
	 * 点击浏览器按钮触发事件
	 * @param view
	 */
	protected void startBrowser(View view) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the page currently shown, not the starting url, in whatever app handles
		// ACTION_VIEW.
		i.setData(Uri.parse(mWebView.getUrl()));
		mContext.startActivity(i);
	}
	
	/**
	 * 点击关闭按钮触发事件
	 * @param view
	 */
	protected void close(View view) {
		((Activity)mContext).finish();
	}

	/**
	 * Called after every finished page with its url and whether it was the first load of this
	 * view.
	 */
	public interface WebLoadListener {
		void onPageLoaded(String url,boolean isFirst);
	}
}
