/*
 * Stand-in for the iFlytek MSC SDK internal class com.iflytek.cloud.b.e.g (the download loader),
 * with only what com.iflytek.cloud.a.AdConfigDownloadListener / AdManager use: its listener interface and the empty-text check.
 */
package com.iflytek.cloud.b.e;

public class g {

	/**
	 * Listener of a download: progress data, failure, and the finished download's data.
	 */
	public interface a {
		void a(byte[] data);

		void a(Exception e);

		void a(g loader, byte[] data);
	}

	/**
	 * True when the text is null or empty.
	 */
	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}
}
