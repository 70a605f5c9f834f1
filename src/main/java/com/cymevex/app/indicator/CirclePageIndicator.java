/*
 * Custom view that draws one dot per adapter page plus a filled dot that slides between them.
 * setViewPager makes this view the pager's page-change listener, and it forwards every callback to
 * the listener given to setOnPageChangeListener. onPageScrolled stores the current page and the
 * fractional offset, and onDraw places the filled dot at (page + offset) times the spacing. The
 * size reported by onMeasure grows with the page count and the radius.
 */
package com.cymevex.app.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页的圆点随 ViewPager 滑动移动。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Radius in pixels; it defaults to 3dp.
	 */
	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Fraction from 0 to 1 of the way to the next page, as reported by onPageScrolled.
	 */
	private float mPageOffset;
	/**
	 * onPageSelected moves the dot only while this is idle, so a swipe cannot make the dot jump
	 * ahead of the scroll.
	 */
	private int mScrollState;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(0xFFDDDDDD);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		// The measured size depends on the radius, so layout has to run again.
		requestLayout();
		invalidate();
	}

	public float getRadius() {
		return mRadius;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Clamps the page after the adapter has shrunk, so the dot is never drawn past the last
		// page.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}

		// 圆心间距为 3 倍半径，整排居中
		float threeRadius = mRadius * 3;
		// Example: 4 pages with radius 6 give a spacing of 18 and a span of 54. On a width of 100
		// with no padding, startX is 23 and the dots sit at 23, 41, 59 and 77.
		float span = (count - 1) * threeRadius;
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float startX = left + (right - left - span) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		float pageFillRadius = mRadius;
		boolean drawStroke = mPaintStroke.getStrokeWidth() > 0;
		if (drawStroke) {
			// The inner fill shrinks by half the stroke width so it sits inside the ring. For
			// example, radius 6 with stroke 2 gives a fill radius of 5.
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2f;
		}
		for (int i = 0; i < count; i++) {
			float cx = startX + i * threeRadius;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageFillRadius, mPaintPageFill);
			}
			if (drawStroke && pageFillRadius != mRadius) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}

		// Example: page 1 with offset 0.5 gives startX + 1.5 × 18, midway between the second and
		// third dots.
		float cx = startX + (mCurrentPage + mPageOffset) * threeRadius;
		canvas.drawCircle(cx, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The pager keeps only one listener set this way, so this detaches the old pager. Any
			// listener set on the new pager directly is replaced.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must have been called first, because mViewPager is used here without a null
		// check.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Updated on every scroll frame, so the filled dot follows the finger.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// width = padding + count diameters + (count − 1) gaps of one radius, which matches
		// onDraw's 3-radius spacing. For example, 4 dots at radius 6 give 48 + 18 + 1 = 67. The
		// extra 1 makes up for the int cast dropping the fraction.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
