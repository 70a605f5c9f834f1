/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * What a view shows while its image loads and when loading fails.
 */
public class BitmapDisplayConfig {
	private Drawable loadingDrawable;

	private Drawable loadFailedDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
