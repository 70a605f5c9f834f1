/*
 * The wheel's position is currentItem plus scrollingOffset, a pixel shift of the drawn rows that
 * doScroll folds into whole-item steps. Drags reach doScroll through the GestureDetector. Flings
 * and the final snap run on a Scroller, whose positions animationStep feeds to doScroll every
 * FRAME_DELAY ms. When a fling ends it hands over to justify; when the snap ends, finishScrolling
 * zeroes the offset and notifies the scroll listeners. Change listeners hear each change of
 * currentItem as it happens, including in the middle of a scroll.
 */
package com.cymevex.app.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图：竖直滚动的数字（文字）滚轮，中间一项为当前项。
 * 拖动或快速滑动改变当前项，松手后自动对齐到最近的一项。
 */
public class WheelView extends View {

	/** 滚动对齐动画时长 */
	private static final int SCROLLING_DURATION = 400;

	/** 动画帧间隔 */
	private static final int FRAME_DELAY = 16;

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;

	/** 文字大小（像素） */
	public int TEXT_SIZE;

	/** 可见条目数 */
	protected int visibleItems = DEF_VISIBLE_ITEMS;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	// 样式
	private int valueTextColor = 0xF0000000;
	private int itemTextColor = 0xFF999999;
	private Drawable selectionDivider;
	private int selectionDividerHeight;
	/**
	 * Any value up to 0 makes onDraw space the two dividers one item height apart.
	 */
	private int selectionDividerDistance = -1;

	private TextPaint valuePaint;
	private TextPaint itemPaint;
	/**
	 * The TEXT_SIZE the paints were built with; -1 forces ensurePaints to rebuild them.
	 */
	private int paintTextSize = -1;
	/**
	 * The widest item text in pixels; onDraw uses it to place the label just right of the items.
	 */
	private int maxItemWidth;

	// 滚动
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	/**
	 * Tells animationStep whether the running Scroller motion is the final snap, which ends
	 * scrolling, or a fling, which is followed by a snap.
	 */
	private boolean isJustifying;
	/**
	 * Each fling or snap starts the Scroller at 0, so each frame applies only the change since
	 * this value.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// 18 sp in pixels; for example, scaledDensity 2 gives 36 px text and, through
		// getItemHeight, 72 px rows.
		TEXT_SIZE = (int) (18 * scaledDensity);
		selectionDivider = new ColorDrawable(0xFFCCCCCC);
		selectionDividerHeight = Math.max(1, (int) density);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * 设置样式（NumberPicker 等子类使用）
	 * 
	 * @param divider 选中项上下的分割线，null 不画
	 * @param dividerHeight 分割线高度，小于 0 用默认值
	 * @param dividerDistance 两条分割线的间距，小于 0 为条目高度
	 * @param textSize 文字大小（像素），小于等于 0 不变
	 * @param valueColor 选中项文字颜色
	 * @param itemColor 其它项文字颜色
	 */
	protected void setWheelStyle(Drawable divider, int dividerHeight, int dividerDistance, int textSize,
			int valueColor, int itemColor) {
		selectionDivider = divider;
		if (dividerHeight >= 0) {
			selectionDividerHeight = dividerHeight;
		}
		selectionDividerDistance = dividerDistance;
		if (textSize > 0) {
			TEXT_SIZE = textSize;
		}
		valueTextColor = valueColor;
		itemTextColor = itemColor;
		// Forces the paints to be rebuilt at the new size when next used.
		paintTextSize = -1;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置适配器；当前项超出新的条目数时落在最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// For example, currentItem 10 with a new 5-item adapter becomes 4, and an empty adapter
		// gives 0; change listeners are not told.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String newLabel) {
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，变化时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Only a cyclic wheel wraps: with 12 items, index -1 gives -1 % 12 = -1, then 11. A
			// non-cyclic wheel ignores out-of-range indexes.
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Listeners are called synchronously with the old and new index, so they also run during
		// drags and flings, not only when scrolling stops.
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private String getItemText(int index) {
		String text = adapter.getItem(index);
		return text == null ? "" : text;
	}

	private int getItemHeight() {
		// Each row is twice the text size and at least 1 px, so the divisions in doScroll never
		// divide by zero.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private void ensurePaints() {
		if (valuePaint != null && paintTextSize == TEXT_SIZE) {
			return;
		}
		paintTextSize = TEXT_SIZE;
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(TEXT_SIZE);
		itemPaint.setTextAlign(Paint.Align.CENTER);
	}

	private int measureMaxItemWidth() {
		int width = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			width = Math.max(width, (int) Math.ceil(valuePaint.measureText(getItemText(i))));
		}
		// A wheel with no items, or only empty ones, still gets the width of two digits.
		if (width == 0) {
			width = (int) Math.ceil(valuePaint.measureText("00"));
		}
		return width;
	}

	private int getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		// The label width plus a quarter of the text size as a gap, matching the offset used when
		// drawing it.
		return (int) Math.ceil(valuePaint.measureText(label)) + TEXT_SIZE / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ensurePaints();
		maxItemWidth = measureMaxItemWidth();
		// The width is the items, the label and one TEXT_SIZE of spare room, plus padding. The
		// height is visibleItems rows, e.g. 5 × 72 = 360 px.
		int width = maxItemWidth + getLabelWidth() + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ensurePaints();
		if (maxItemWidth == 0) {
			maxItemWidth = measureMaxItemWidth();
		}
		int itemHeight = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int centerY = (top + bottom) / 2;

		// 选中项上下两条分割线
		if (selectionDivider != null && selectionDividerHeight > 0) {
			// For example, with 72 px rows, 1 px dividers and a centre at 180, the lines fill y
			// 143 and 216, framing the middle row from 144 to 216.
			int distance = selectionDividerDistance > 0 ? selectionDividerDistance : itemHeight;
			int lineTop = centerY - distance / 2 - selectionDividerHeight;
			selectionDivider.setBounds(left, lineTop, right, lineTop + selectionDividerHeight);
			selectionDivider.draw(canvas);
			int lineBottom = centerY + distance / 2;
			selectionDivider.setBounds(left, lineBottom, right, lineBottom + selectionDividerHeight);
			selectionDivider.draw(canvas);
		}

		int count = getItemsCount();
		if (count == 0) {
			return;
		}

		int labelWidth = getLabelWidth();
		float centerX = left + (right - left - labelWidth) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shifts the baseline so that the text's vertical middle sits on the row's centre y.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		// One row more than half on each side, so a row sliding in during a scroll is already
		// drawn; 5 visible items draw i = -3..3, and clipping keeps the extra rows inside the
		// padding.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index %= count;
				if (index < 0) {
					index += count;
				}
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			TextPaint paint;
			// Only the row within half a row of the centre gets the value colour, so the highlight
			// moves over as a scroll passes the midpoint.
			if (distance < itemHeight / 2f) {
				paint = valuePaint;
				paint.setColor(valueTextColor);
			} else {
				// 离中心越远越淡
				paint = itemPaint;
				paint.setColor(itemTextColor);
				// Alpha falls with distance from the centre and stops at 20% of itemTextColor's
				// alpha. With half = 3 and 72 px rows, a row 72 px away keeps 1 - 72/252 ≈ 71%.
				float fade = 1f - distance / (itemHeight * (half + 0.5f));
				paint.setAlpha((int) (Color.alpha(itemTextColor) * Math.max(0.2f, fade)));
			}
			canvas.drawText(getItemText(index), centerX, y + baselineShift, paint);
		}
		canvas.restore();

		if (labelWidth > 0) {
			valuePaint.setColor(valueTextColor);
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + maxItemWidth / 2f + TEXT_SIZE / 4f, centerY + baselineShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over a vertical drag on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A release that starts no fling snaps to the nearest item; after a fling, animationStep
		// starts the snap instead.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it where it is, and the new drag continues from
			// the current offset.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(animationStep);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the finger's upward movement, so it is negated: dragging down gives a
			// positive delta that moves the rows down and lowers currentItem.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			int minY, maxY;
			if (isCyclic) {
				// Half of Integer.MAX_VALUE in each direction acts as no limit while keeping the
				// range from overflowing.
				minY = -Integer.MAX_VALUE / 2;
				maxY = Integer.MAX_VALUE / 2;
			} else {
				// 快速滑动不越过首尾项
				maxY = currentItem * itemHeight - scrollingOffset;
				minY = -(getItemsCount() - 1 - currentItem) * itemHeight - scrollingOffset;
			}
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			scroller.forceFinished(true);
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			removeCallbacks(animationStep);
			postDelayed(animationStep, FRAME_DELAY);
			return true;
		}
	};

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (!isJustifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * 按像素移动滚轮内容，越过整项时改变当前项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Whole rows passed, truncated toward zero: with 72 px rows, an offset of 150 passes 2
		// rows, lowers currentItem by 2 and keeps 6 px.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else if (pos < 0) {
			// A non-cyclic wheel stops at its ends and counts only the rows it really passed.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is saved before the listeners run and the remainder is computed from the
		// saved value, so a listener that changes scrollingOffset, as setCurrentItem does, cannot
		// change this step's result.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		scrollingOffset = offset - passed * itemHeight;
		if (!isCyclic) {
			// 首尾最多拉出半项
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			}
			if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	/**
	 * 滚动到最近的一项
	 */
	private void justify() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int distance;
		// An offset of more than half a row finishes the move to the neighbouring item if one
		// exists. With 72 px rows, offset 50 scrolls 22 px further, while offset 20 scrolls 20 px
		// back.
		if (offset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			distance = -itemHeight - offset;
		} else {
			distance = -offset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
		removeCallbacks(animationStep);
		postDelayed(animationStep, FRAME_DELAY);
	}

	private void startScrolling() {
		// Listeners get onScrollingStarted once per scroll, not once per drag event.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Zeroing the offset also drops any leftover pixels, so the wheel rests exactly on
		// currentItem.
		scrollingOffset = 0;
		isJustifying = false;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
