/*
 * Shows banner content in a RelativeLayout. A single view is shown directly, while several views
 * go into a swipeable ViewPager with a dot IndicatorView at the bottom centre. Page changes update
 * the indicator and are passed on to an optional PageListener. The same listener hears when the
 * banner is attached to or detached from a window. Static helpers give the banner's pixel size
 * from fixed dp dimensions.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import unnamed.DisplayUtil;

public class BannerAdView extends RelativeLayout{
	
	/**
	 * Holds the last attach state reported, so the listener hears only real changes.
	 */
	public boolean isAttach = false;
	
	public PageListener mListener;
	
	/**
	 * Fixed values for the banner; the two banner dimensions are in dp and are converted by the
	 * measure helpers below.
	 */
	enum Dimension{
		
		BANNER_WIDTH(320),
		BANNER_HEIGHT(50),
		TEXT_SIZE_TITLE(16),
		TEXT_SIZE_SUB(14),
		PER_TIME(5000)
		;
		private int size;
		
		Dimension(int size){
			this.size = size;
		}
	}
	
	public BannerAdView(Context context) {
		super(context);
	}
	
	public void clear(){
		removeAllViews();
	}

	public void addImageViews(final ArrayList<View> views){
		// A null or empty list changes nothing.
		if (views!= null && views.size()>0) {
			// A single view is added without clearing; only the multi-view path removes the old
			// children first.
			if (views.size() == 1) {
				addImageView(views.get(0));
			} else {
				removeAllViews();
				final IndicatorView indicator = new IndicatorView(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.addRule(ALIGN_PARENT_BOTTOM);
				params.addRule(CENTER_HORIZONTAL);
				indicator.setLayoutParams(params);
				addView(indicator);
				indicator.setCount(views.size());
				final ViewPager pager = new ViewPager(getContext());
				LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				pagerParams.addRule(ALIGN_PARENT_LEFT);
				pagerParams.addRule(ALIGN_PARENT_TOP);
				pager.setLayoutParams(pagerParams);
				// Inserted at index 0 so the pager is drawn first and the indicator, added
				// earlier, stays on top of the pages.
				addView(pager,0);
				pager.setAdapter(new PagerAdapter() {
					@Override
					public boolean isViewFromObject(View view, Object object) {
						// instantiateItem returns the page view itself as its key, so an identity
						// check is enough.
						return view == object;
					}
					
					@Override
					public int getCount() {
						return views.size();
					}

					@Override
					public void destroyItem(View container, int position,
							Object object) {
						((ViewPager)container).removeView((View)object);
					}
					
					public Object instantiateItem(View container ,int position){
						// Pages are the caller's own views, so a view that already has another
						// parent cannot be added here.
						View view = views.get(position);
						((ViewPager)container).addView(view,0);
						return view;
					}
				});
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Moves the highlighted dot before notifying the listener.
						indicator.setCurrent(position);
						if (mListener != null) {
							mListener.onPageSelected(position);
						}
					}
					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						
					}
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
			}
		}
	}
	
	public void addImageView(View view){
		addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	private int dp2px(int dp) { 
		return (int) (DisplayUtil.dpToPx(dp, getContext()) + 0.5f); 
	}; 
	
	/**
	 * Returns pixels: the parent's current width when isMatchParent is true (0 before the parent
	 * is laid out), otherwise 320dp converted. Adding 0.5 before the cast rounds to the nearest
	 * pixel, so a converted 74.6 becomes 75.
	 */
	public static int measureWidth (ViewGroup parent,boolean isMatchParent){
		double screenWidth = (isMatchParent==true)?parent.getWidth():DisplayUtil.dpToPx(Dimension.BANNER_WIDTH.size, parent.getContext());
		return (int) (screenWidth+0.5);
	}
	
	/**
	 * Same rounding as measureWidth, applied to the 50dp banner height.
	 */
	public static int measureHeight (ViewGroup parent){
		double screenHeight = DisplayUtil.dpToPx(Dimension.BANNER_HEIGHT.size, parent.getContext());
		return (int) (screenHeight+0.5);
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This method and onDetachedFromWindow flip isAttach and notify only on a change, so a
		// repeated call for the same state sends nothing.
		if (isAttach == false) {
			isAttach = true;
			if (mListener != null) {
				mListener.onWindowAttachChanged(true);
			}
		}
	};
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isAttach==true) {
			isAttach = false;
			if (mListener != null) {
				mListener.onWindowAttachChanged(false);
			}
		}
	};
	
	public interface PageListener {
		public void onPageSelected(int current);
		public void onWindowAttachChanged(boolean attach);
	}
}
