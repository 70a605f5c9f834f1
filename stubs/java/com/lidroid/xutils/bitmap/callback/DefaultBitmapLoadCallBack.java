/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Used when display() gets no callback: puts the bitmap (or the failure drawable) into the view,
 * as image of an ImageView, else as background.
 */
public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
