/*
 * Downloads an image from a server path resolved through HttpClientUtil.serverUrl, either straight
 * into a file or as a Bitmap scaled down to an ImageView's size. Both overloads open a plain
 * HttpURLConnection, print and swallow any exception, and signal failure by returning false or
 * null instead of throwing.
 */
package com.cymevex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.cymevex.app.net.HttpClientUtil;

public class DownloadImgUtils {

	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(HttpClientUtil.serverUrl(urlStr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();

			fos = new FileOutputStream(file);
			// Copies in 512-byte chunks until read returns -1 at end of stream.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			// True is returned only after every byte is written and flushed; the finally block
			// still closes both streams.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * 根据url下载图片,并把图片按比例压缩在ImageView上
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn;

		try {
			URL url = new URL(HttpClientUtil.serverUrl(urlStr));
			conn = (HttpURLConnection) url.openConnection();
			bis = new BufferedInputStream(conn.getInputStream());

			// Marking with Integer.MAX_VALUE lets reset rewind to the very start after the bounds
			// pass, since the buffer keeps every byte read since the mark.
			bis.mark(Integer.MAX_VALUE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this decode fills only the width and height into
			// options and returns null.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);

			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil
					.getImageViewSize(imageview);
			options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
					imageViewSize.width, imageViewSize.height);
			// 使用获得到的InSampleSize再次解析图片
			options.inJustDecodeBounds = false;
			// Rewinds to the mark so the second, sampled decode reads the whole image again.
			bis.reset();
			bitmap = BitmapFactory.decodeStream(bis, null, options);
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

}
