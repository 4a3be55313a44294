/*
 * A RelativeLayout that loads banner ads through an AdControl and shows them once the layout has a
 * parent. Attaching or laying out calls showAdd. On its first call for an attachment, showAdd
 * shows cached ad data or asks the control to load. The control's callback then notifies the
 * listener and, if still parented, calls showAd, which builds or rebuilds a BannerAdView of image
 * pages. setAdContext must run before anything loads, since loading and showAd use the control's
 * activity. destroy releases and nulls the control.
 */
package com.dorlavan.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.ui.BannerAdView;

import java.util.ArrayList;

import unnamed.AdSdk;
import unnamed.AdListener;
import unnamed.AdControl;
import unnamed.AdViewUtils;

public class BannerAd extends RelativeLayout
{
    public static final int SIZE_320X50 = 0;
    public static final int SIZE_FLEXIBLE =1;
    
    public static final int SIZE_FULL_FLEXIBLE =2;

    /**
     * Holds the activity, placement id, ad type, loaded ad list and the callback; filled by the
     * constructor and setAdContext.
     */
    private AdControl mBannerAdControl = new AdControl();

    private int mAdSizeType = SIZE_320X50;
    /**
     * Smaller screen side in pixels, taken once at construction; a 1080x1920 display gives 1080.
     */
    private int mMinWidth;
    
    private BannerAdView mAdView;
    
    private BannerAdListener mAdListener = null;
    /**
     * True once showAdd has acted for the current attachment; cleared on detach so the next attach
     * or layout can show again.
     */
    private boolean mShowStarted = false;

    private void configWH(){
    }

    public void setAdListener(BannerAdListener listener){
        mAdListener = listener;
    }

    public void setAdSize(int type){
        mAdSizeType = type;
        configWH();
    }

    public void destroy(){
        // The control is released before the reference is dropped, so its resources are freed
        // while it is still reachable.
        if( mBannerAdControl != null ) mBannerAdControl.release();
        mAdListener = null;
        mBannerAdControl = null;
        // The ad view may still be in the layout; its detach must not reach the nulled control.
        if( mAdView != null ) mAdView.mListener = null;
        mAdView = null;
    }

    public void setAdContext(Activity activity,String appKey,String placementId)
    {
        mBannerAdControl.activity = activity;
        mBannerAdControl.placementId = placementId;
        // Ad type 3 is fixed for this banner, and the SDK is initialised with the application
        // context rather than the activity.
        mBannerAdControl.adType = 3;
        AdSdk.init(activity.getApplicationContext(),appKey);
    }


    public BannerAd(Context context) {
        super(context);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        mMinWidth = getMinWidth(context);
        mBannerAdControl.callback = createCallBack();
    }

    public BannerAd(Activity context,String appKey) {
        // The view itself gets the application context, while the activity is kept in the control
        // for image creation and dp conversion; "3" becomes the placement id.
        this(context.getApplicationContext());
        setAdContext(context, appKey,"3");
    }

    private AdControl.Callback createCallBack()
    {
        return new AdControl.Callback()
        {

            @Override
            public void onDataLoaded(ArrayList<PlatformAdInfo> data, boolean result)
            {
                // The listener is told of success or failure, but showing does not depend on it
                // being set.
                if( mAdListener != null )
                {
                    if( result )
                    {
                        mAdListener.onAdvertisementDataDidLoadSuccess();
                    }
                    else
                    {
                        mAdListener.onAdvertisementDataDidLoadFailure();
                    }
                }
                // Shown, with or without a listener, when the banner has a parent at the time the
                // data arrives.
                if( result && isShow() ) {
                    showAd(true);
                }

            }

            @Override
            public boolean isAdValid(PlatformAdInfo data, boolean local)
            {
                // An ad counts only if it has a link URL and an image source matching where the
                // data came from. Local data needs a downloaded path, and remote data needs an
                // image URL. For example, local with an empty path gives false.
                return data.isValidClicableAd() && ((local && !data.getAdImgPath().isEmpty()) || (!local && !data.getAdImgUrl().isEmpty()));
            }

            @Override
            public void onAdEvent(String errorMsg, int type)
            {
                if( mAdListener != null )
                {
                    // Event codes are 3 for click, 8 for a new intent and 2 for shown; any other
                    // code is ignored.
                    switch( type )
                    {
                    case 3:
                        mAdListener.onAdvertisementViewDidClick();
                        // a click also starts a new intent
                    case 8:
                        mAdListener.onAdvertisementViewWillStartNewIntent();
                        break;
                    case 2:
                        mAdListener.onAdvertisementViewDidShow();
                        break;
                    }
                }
            }
        };
    }

    private static int getMinWidth(Context context){
        // Reads real metrics from the default display, so the result is in physical pixels, not
        // dp.
        Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width  = displayMetrics.widthPixels;
        return Math.min(width,height);
    }
    
    private void showAdd( boolean animation ){
        // Acts at most once per attachment, and only while parented. Without cached data it starts
        // a load, and onDataLoaded shows the ad later.
        if(!mShowStarted && isShow() ) {
            mShowStarted = true;
            if( mBannerAdControl.hasAdData() ) {
                showAd( animation );
            }else{
                mBannerAdControl.loadAds();
            }
        }
    }    
    
    private boolean isShow(){
        return getParent() != null;
    }
    

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout( changed, l, t, r, b);
        configWH();
        // showAdd only acts while mShowStarted is false, so whenever it acts it is asked to
        // animate.
        showAdd(!mShowStarted);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Without this reset, a banner moved to a new parent would never show again.
        mShowStarted = false;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Attach may come before the parent is set, so onLayout repeats the same call.
        showAdd(true);
    }
    
    private void showAd( boolean animation ) {
        final ArrayList<PlatformAdInfo> infos = mBannerAdControl.adInfos;

        if( mAdView == null )
        {
            mAdView = new BannerAdView(getContext());
            // The listener is created only once, with the view. Window attach reports event 2.
            // Detach reports event 4 and starts a fresh load, whose result rebuilds the pages.
            mAdView.mListener = new BannerAdView.PageListener()
            {
                
                @Override
                public void onWindowAttachChanged(boolean isAttach)
                {
                    if( isAttach )
                    {
                        mBannerAdControl.reportEvents( mBannerAdControl.adInfos,2);
                    }
                    else
                    {
                        mBannerAdControl.reportEvents( mBannerAdControl.adInfos,4);
                        mBannerAdControl.loadAds();
                    }
                    
                }
                
                @Override
                public void onPageSelected(int position)
                {
                    // Guards page indexes beyond the ad list the listener holds.
                    if( position < infos.size() )
                    {
                        PlatformAdInfo info = infos.get(position);
                        mBannerAdControl.reportEvent( info, 2);
                    }
                }
            };  
        }
        else
        {
            // The existing view is reused: its pages are cleared and it is removed before new
            // pages are added.
            mAdView.clear();
            // Taking our own ad view out is no loss of the window: no hidden report and no reload.
            mAdView.isAttach = false;
            removeView(mAdView);
        }
        ArrayList<View> views = new ArrayList<View>();

        ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
        int maxWidth = 0;
        
        for( final PlatformAdInfo info : infos )
        {
            maxWidth = Math.max( maxWidth,info.getImageWidth());
            Math.max( maxWidth,info.getImageHeight());
            String path = info.getAdImgPath();
            // A null image view means that ad gets no page, so the pager can hold fewer pages than
            // there are ads.
            final View imageView = AdViewUtils.createImageView(path,mBannerAdControl.activity,this);
            if(imageView!= null )
            {
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Each page's click hands its own ad record to the control for click
                        // handling.
                        mBannerAdControl.onAdClick( info,true);
                    }
                });
                AdViewUtils.applyScaleType( imageView,type );
                views.add(imageView);
            }
        }
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        // The ad area is a fixed 300x50 dp box, centred horizontally at the top of the banner,
        // whatever the image sizes.
        LayoutParams params = new RelativeLayout.LayoutParams(
                (int)AdViewUtils.dpToPx(300,mBannerAdControl.activity),
                (int)AdViewUtils.dpToPx(50,mBannerAdControl.activity));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAdView.addImageViews(views);
        addView(mAdView,params);
        
       if( animation ) animate(2);
    }
    
    @SuppressLint("NewApi")
    private void animate( int animationType ){
    }
    
    public interface BannerAdListener extends AdListener{
    }
}
