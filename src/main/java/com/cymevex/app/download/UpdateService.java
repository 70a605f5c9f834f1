/*
 * Downloads an APK named by the start intent's extras on a worker thread and reports progress in a
 * single status-bar notification. onStartCommand checks the extras, sets the downloading flag and
 * starts a thread that runs download. That thread posts the result back to the main looper, where
 * the done or failed notification replaces the progress one, the flag is cleared and the service
 * stops. While a download is running, further start requests are ignored.
 */
package com.cymevex.app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cymevex.app.net.HttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：extras url（下载地址）、app_name（文件名，不含 .apk）、notificeTitle（通知标题）。
 * 下载进度显示在通知栏；完成后点通知安装，失败时通知"下载失败"。下载完即停止服务。
 */
public class UpdateService extends Service {
	/**
	 * One id is used for the progress, done and failed notifications, so each one replaces the
	 * last instead of stacking up.
	 */
	private static final int NOTIFY_ID = 0x3a01;

	private NotificationManager notificationManager;
	private Handler handler;
	/**
	 * Read and written only on the main thread (in onStartCommand and in the result runnable
	 * posted to the main looper), so it needs no locking.
	 */
	private boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Bound to the main looper so the worker thread can hand notification updates back to the
		// main thread.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not restart the service after it is killed. A
		// request that arrives during a running download is simply dropped, and that download's
		// own stopSelf() ends the service later.
		if (intent == null || downloading) {
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		final String appName = intent.getStringExtra("app_name");
		final String title = intent.getStringExtra("notificeTitle");
		// With no URL there is nothing to fetch, so only this start id is stopped.
		if (url == null || url.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		downloading = true;
		// A missing app_name falls back to "update". For example, appName "shop" writes shop.apk
		// in the download directory and overwrites any earlier file with that name.
		final File apk = new File(getDownloadDir(), (appName == null ? "update" : appName) + ".apk");
		// Shows 0% straight away, before the first bytes arrive.
		notifyProgress(title, 0);
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(url, apk, title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							notifyDone(title, apk);
						} else {
							notifyFailed(title);
						}
						downloading = false;
						// stopSelf() with no start id stops the service whatever start ids came
						// later.
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File getDownloadDir() {
		// getExternalFilesDir returns null when external storage is unavailable, and the code then
		// falls back to files/download in internal storage.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(getFilesDir(), "download");
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * Returns true only after the whole body has been written. A non-200 status returns false
	 * before any file is opened. Any exception deletes the partial file and returns false.
	 */
	private boolean download(String url, File apk, String title) {
		HttpURLConnection conn = null;
		try {
			// The address goes through serverUrl, so the yun.server override also applies to
			// downloads.
			conn = (HttpURLConnection) new URL(HttpClientUtil.serverUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length. Progress is then skipped and the
			// notification stays at 0% until the download finishes.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// done is multiplied before the division so integer division keeps its
						// precision, and the long type avoids overflow. For example, 524288 of
						// 2097152 bytes gives 25.
						final int percent = (int) (done * 100 / total);
						// A new percentage is posted only after a gain of 5 or more since the last
						// post. For example, 3 and 4 are skipped, 5 is posted and the next post is
						// at 10 or above. This keeps the main thread from being flooded.
						if (percent >= lastPercent + 5) {
							lastPercent = percent;
							// The anonymous Runnable can only capture final locals, and the title
							// parameter is not declared final.
							final String t = title;
							handler.post(new Runnable() {
								@Override
								public void run() {
									notifyProgress(t, percent);
								}
							});
						}
					}
				}
			} finally {
				// Closing in finally also closes the streams when a read or write fails. The
				// exception then reaches the outer catch.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the truncated file so it is never offered for install.
			apk.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Shared base for all three notifications; a null title becomes empty text.
	 */
	private Notification.Builder builder(String title) {
		return new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title == null ? "" : title).setWhen(System.currentTimeMillis());
	}

	private void notifyProgress(String title, int percent) {
		// setOngoing stops the user from swiping the progress notification away.
		Notification n = builder(title).setContentText("正在下载 " + percent + "%").setProgress(100, percent, false)
				.setOngoing(true).getNotification();
		notificationManager.notify(NOTIFY_ID, n);
	}

	private void notifyDone(String title, File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the install screen is launched from a notification, not from
		// an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = builder(title).setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText("下载完成，点击安装").setContentIntent(pi).setAutoCancel(true).getNotification();
		notificationManager.notify(NOTIFY_ID, n);
	}

	private void notifyFailed(String title) {
		Notification n = builder(title).setSmallIcon(android.R.drawable.stat_notify_error).setContentText("下载失败")
				.setAutoCancel(true).getNotification();
		notificationManager.notify(NOTIFY_ID, n);
	}
}
