package com.cymevex.app.adapter;

import android.widget.BaseAdapter;

/**
 * 柱状图（HistogramView）的适配器基类：每个 item 是一根柱子。HistogramView 在每次重建柱子前
 * 把自己可用的高度写进 maxViewHeight，子类按它算出柱高。
 */
public abstract class HistogramBaseAdapter extends BaseAdapter {
	/** 柱状图区域的高度（像素），由 HistogramView 设置 */
	protected int maxViewHeight;

	/**
	 * Only stored here. A subclass reads maxViewHeight when sizing bars, so it is 0 until the view
	 * sets it.
	 */
	public void setMaxViewHeight(int maxViewHeight) {
		this.maxViewHeight = maxViewHeight;
	}
}
