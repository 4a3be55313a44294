/*
 * Draws a horizontal row of page dots with one of them highlighted. init loads two dot bitmaps and
 * uses filled grey circles when either bitmap is missing. onDraw moves a 12dp square from left to
 * right, one step per dot. setCount changes the number of dots and asks the parent to lay out
 * again, because the measured width depends on it, while setCurrent only redraws.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import unnamed.BitmapLoader;
import unnamed.DisplayUtil;

public class IndicatorView extends View{

	private int mCount = 0;
	private int mCurrentIndex = 0;
	private Bitmap mIndicatorNormal = null;
	private Bitmap mIndicatorSelected = null;
	private Paint mPaintSelected = null;
	private Paint mPaintNormal = null;
	private int mIndicatorSize;
	private int mMargin;
	private int mTop;
	/**
	 * Source rectangle for drawBitmap: the whole normal bitmap, which is scaled into each dot
	 * square.
	 */
	private Rect mRect;
	/**
	 * Destination square, shifted along the row while drawing.
	 */
	private Rect mRectIndicator;
	
	public IndicatorView(Context context) {
		super(context);
		init(context);
	}
	
	public void setCount(int count) {
		// A negative count becomes 0, so onMeasure and onDraw never see one.
		mCount = Math.max(0, count);
		ViewParent parent = getParent();
		if (parent!=null) {
			parent.requestLayout();
		}
	}
	
	public void setCurrent(final int index) {
		// Clamps to 0..count-1: with 3 dots, index 5 gives 2 and -1 gives 0; with no dots every
		// index gives 0.
		mCurrentIndex = Math.max(0, index>=mCount?mCount-1:index);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reset on every draw because the loops below shift it right with offset.
		mRectIndicator.set(0, mTop, mIndicatorSize, mIndicatorSize+mTop);
		if (mIndicatorNormal != null && mIndicatorSelected != null) {
			for (int i=0 ;i < mCount;i++) {
				// Each step moves by one dot width plus the gap, so dot i starts at
				// i*(size+margin).
				canvas.drawBitmap(mCurrentIndex==i?mIndicatorSelected:mIndicatorNormal, mRect, mRectIndicator, null);
				mRectIndicator.offset(mIndicatorSize+mMargin,0);
			}
		} else {
			for (int i=0 ;i < mCount;i++) {
				// Circle with radius half the dot size, centred in the current square.
				canvas.drawCircle(mRectIndicator.centerX(), mRectIndicator.centerY(), mIndicatorSize/2, mCurrentIndex==i?mPaintSelected:mPaintNormal);
				mRectIndicator.offset(mIndicatorSize+mMargin,0);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count dots plus the gaps between them. For example, 12dp dots, 34dp gaps and 3
		// pages give 3*46-34 = 104dp; no pages give 0. Height adds mTop above and below the dot:
		// 12+60 = 72dp.
		setMeasuredDimension(measureSize(widthMeasureSpec, Math.max(0, (mIndicatorSize+mMargin)*mCount-mMargin)), measureSize(heightMeasureSpec, mIndicatorSize+mTop*2));
	}
	
	/**
	 * EXACTLY takes the given size, AT_MOST caps the wanted size at the limit, and UNSPECIFIED
	 * keeps the wanted size; for example, wanting 104 under AT_MOST 80 gives 80.
	 */
	private int measureSize(int measureSpec,int defaultValue) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = defaultValue;
        switch (mode) {
            case MeasureSpec.EXACTLY:
            	result = size;
                break;
            case MeasureSpec.AT_MOST:
            	result = Math.min(defaultValue, size);
                break;
        }
        return result;
	}

	private void init(Context context) {
		mIndicatorNormal = BitmapLoader.loadBitmap("pageIndicatorNormal", this, getResources());
		mIndicatorSelected = BitmapLoader.loadBitmap("pageIndicatorSelected", this, getResources());
		mIndicatorSize = (int) DisplayUtil.dpToPx(12, context);
		mMargin = (int) DisplayUtil.dpToPx(34, context);
		mTop = (int) DisplayUtil.dpToPx(30, context);
		mRectIndicator = new Rect(0, mTop, mIndicatorSize,mIndicatorSize+mTop);
		// Paints are made only when a bitmap is missing, the same test onDraw uses to choose
		// circles over bitmaps.
		if (mIndicatorNormal == null || mIndicatorSelected == null) {
			mRect = new Rect(0, 0, mIndicatorSize,mIndicatorSize);
			mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintSelected.setStyle(Paint.Style.FILL);
			mPaintSelected.setColor(Color.parseColor("#333333"));
			mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintNormal.setStyle(Paint.Style.FILL);
			mPaintNormal.setColor(Color.parseColor("#dbdbdb"));
		} else {
			mRect = new Rect(0, 0, mIndicatorNormal.getWidth(),mIndicatorNormal.getHeight());
		}
	}
}
