package com.cymevex.app.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Sizes for decoding pictures no larger than the ImageView that shows them.
 */
public class ImageSizeUtil {

	/** The sample size that brings the picture described by options down to about reqWidth x reqHeight. */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (width > reqWidth || height > reqHeight) {
			// 4000x3000 into 1000x1000: the ratios are 4 and 3, so the sample size is 4, giving
			// 1000x750.
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		// The sample size is never below 1.
		return Math.max(inSampleSize, 1);
	}

	/** The size the ImageView shows its picture at: its measured or set size, else the screen's. */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();
		if (width <= 0 && lp != null) {
			// MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the next source.
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		// getMaxWidth is Integer.MAX_VALUE when no maximum was set, so that case also falls back
		// to the screen size.
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = displayMetrics.widthPixels;
		}

		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	public static class ImageSize {
		public int width;
		public int height;
	}
}
