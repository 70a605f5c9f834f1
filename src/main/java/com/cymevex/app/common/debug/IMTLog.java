package com.cymevex.app.common.debug;

/**
 * Log sink behind MTLog: one call per level, with or without a Throwable, and flush to push
 * buffered entries out.
 */
public interface IMTLog {
	/**
	 * The Throwable forms pass e along with the entry; the two-argument forms log at the same
	 * levels without one.
	 */
	void v(String tag, String msg, Throwable e);

	void d(String tag, String msg, Throwable e);

	void i(String tag, String msg, Throwable e);

	void w(String tag, String msg, Throwable e);

	void e(String tag, String msg, Throwable e);

	void v(String tag, String msg);

	void d(String tag, String msg);

	void i(String tag, String msg);

	void w(String tag, String msg);

	void e(String tag, String msg);

	void flush();
}
