package com.landenia.app.wheel.widget;

/**
 * 定义轮视图界面滚动侦听器。
 */
public interface OnWheelScrollListener {

	/**
	 * 在滚动开始调用。
	 * 
	 * @param wheel
	 *            滚动视图
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束时调用。
	 * 
	 * @param wheel
	 *            滚动视图
	 */
	void onScrollingFinished(WheelView wheel);
}
