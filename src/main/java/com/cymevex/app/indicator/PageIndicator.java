/*
 * Declares a ViewPager page-change listener that also attaches to a ViewPager, follows its current
 * item and forwards page-change events to another listener.
 */
package com.cymevex.app.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
	public void notifyDataSetChanged();
	public void setCurrentItem(int item);
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
