/*
 * A horizontally scrolling row of bars, each one the item view the HistogramBaseAdapter returns
 * for a position. The bars sit in a horizontal LinearLayout that fills the viewport height.
 * buildBars empties it, passes the usable height to the adapter through setMaxViewHeight, then
 * adds one view per item. Bars are rebuilt on setAdapter, on any change reported to mObserver, and
 * after a height change.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cymevex.app.adapter.HistogramBaseAdapter;

/**
 * 柱状图：横向可滚动的一排柱子，每根柱子是适配器的一个 item 视图。
 * 柱高由适配器根据 maxViewHeight（本控件的可用高度）计算；大小变化或数据变化时重建所有柱子。
 */
public class HistogramView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private HistogramBaseAdapter mAdapter;
	/**
	 * Both a change and an invalidation rebuild every bar. The observer is registered only on the
	 * current adapter.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildBars();
		}

		@Override
		public void onInvalidated() {
			buildBars();
		}
	};

	public HistogramView(Context context) {
		this(context, null);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setFillViewport(true);
	}

	public void setAdapter(HistogramBaseAdapter adapter) {
		// Without unregistering, changes in the old adapter would keep rebuilding the bars for the
		// new one.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		buildBars();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh) {
			// 不在布局过程中增删子视图，放到下一轮消息里重建
			post(new Runnable() {
				@Override
				public void run() {
					buildBars();
				}
			});
		}
	}

	/**
	 * 按适配器当前的数据重建所有柱子
	 */
	private void buildBars() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// Before the first layout getHeight() is 0, so the adapter receives zero or a negative
		// height. onSizeChanged rebuilds once the real height is known.
		mAdapter.setMaxViewHeight(getHeight() - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so each rebuild creates all the bar views anew.
			View bar = mAdapter.getView(i, null, mContainer);
			mContainer.addView(bar);
		}
	}
}
