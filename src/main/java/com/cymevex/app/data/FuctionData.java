/*
 * One home-grid item as two Android resource ids, a title string and an icon drawable. Both are
 * set once in the constructor and never changed.
 */
package com.cymevex.app.data;

/**
 * 首页功能网格里的一项：标题文字资源和图标资源。
 */
public class FuctionData {

	private int titleRes;// 标题 R.string
	private int iconRes;// 图标 R.drawable

	public FuctionData(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}
}
