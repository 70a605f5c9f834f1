/*
 * Decodes a picture at reduced size and scales it to fit the bounds. It then lowers JPEG quality
 * in steps of 10 until the result fits the size limit or quality reaches 10, and writes the bytes
 * to dst.
 */
package com.cymevex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are uploaded.
 */
public class BitmapUtil {

	/**
	 * Writes the picture at src to dst as a JPEG that fits in maxWidth x maxHeight pixels and, as
	 * far as the quality steps allow, in maxKB kilobytes.
	 */
	public static void compressFileToFile(String src, String dst, int maxWidth, int maxHeight, int maxKB)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; a zero or negative size means the file is not
		// a decodable image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture: " + src);
		}
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + src);
		}
		// Sampling shrinks the picture only roughly, and this exact scale keeps the aspect ratio,
		// e.g. 1500x1000 into 1280x1280 gives scale 0.853 and 1280x853.
		float scale = Math.min(maxWidth * 1.0f / bitmap.getWidth(), maxHeight * 1.0f / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Sizes are whole KB, so 100.9 KB passes a 100 KB limit; at quality 10 the file is written
		// even if it is still larger.
		while (baos.size() / 1024 > maxKB && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		FileOutputStream fos = new FileOutputStream(dst);
		try {
			baos.writeTo(fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
