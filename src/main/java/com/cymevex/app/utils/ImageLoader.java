/*
 * Each request tags its view with the path and is served from the LruCache when it can; otherwise
 * a decode task is queued. runNext hands queued tasks to the fixed pool only while a semaphore
 * permit is free. Each task returns its permit and pulls the next task when it ends, whether or
 * not loading worked, and sends a decoded bitmap to the view through a main-thread Handler.
 */
package com.cymevex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cymevex.app.net.HttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Loads pictures (local files, or URLs when fromNet) into ImageViews on a small pool of threads,
 * decoded no larger than the view and kept in a memory cache. With Type.LIFO the most recently
 * asked picture loads first, so a fast-scrolled grid fills the cells on screen first. A view that
 * has since been asked to show another picture is left alone.
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	/**
	 * Created once by getInstance; the threadCount and type of the first call win, and later
	 * arguments are ignored.
	 */
	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	/**
	 * One permit per pool thread, so tasks leave the queue only as threads free up, and the rest
	 * stay where LIFO can still reorder them.
	 */
	private final Semaphore mPoolSemaphore;
	private final Type mType;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		// An eighth of the VM's heap limit, in bytes, the same unit sizeOf uses (row bytes times
		// height); a 256 MB limit allows 32 MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mPoolSemaphore = new Semaphore(threadCount);
		mType = type;
	}

	public static ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	public void loadImage(final String path, final ImageView imageView, final boolean fromNet) {
		// The tag records the picture the view wants now, so an earlier, slower load for a
		// recycled view cannot overwrite it.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		final ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = fromNet ? loadFromNet(path, size) : decodeFile(path, size);
					if (bitmap != null) {
						mLruCache.put(path, bitmap);
						showIfStillWanted(path, imageView, bitmap);
					}
				} finally {
					// This is in finally, so a failed load still frees its permit and the queue
					// keeps draining.
					mPoolSemaphore.release();
					runNext();
				}
			}
		});
	}

	private void showIfStillWanted(final String path, final ImageView imageView, final Bitmap bitmap) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void addTask(Runnable task) {
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
		}
		runNext();
	}

	private void runNext() {
		// Every thread is busy; the task that finishes next will call runNext again.
		if (!mPoolSemaphore.tryAcquire()) {
			return;
		}
		Runnable task;
		synchronized (mTaskQueue) {
			if (mTaskQueue.isEmpty()) {
				mPoolSemaphore.release();
				return;
			}
			task = mType == Type.LIFO ? mTaskQueue.removeLast() : mTaskQueue.removeFirst();
		}
		mThreadPool.execute(task);
	}

	private static Bitmap decodeFile(String path, ImageSizeUtil.ImageSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions first, so the sample size is chosen before any pixels are
		// decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, size.width, size.height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap loadFromNet(String url, ImageSizeUtil.ImageSize size) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClientUtil.serverUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// The body is buffered in full because the bytes are decoded twice, once for bounds
			// and once for pixels, which a single stream read could not serve.
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, size.width, size.height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
