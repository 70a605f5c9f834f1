package com.cymevex.app.common.debug;

/**
 * Static log entry points used by MTLogImp; every entry goes to the process-wide MythLogTracer,
 * which writes it to the log file (and to logcat when its settings say so).
 */
public class LogImp {

	/**
	 * Every method here forwards to the MythLogTracer method of the same level and arity; this
	 * class does no filtering of its own.
	 */
	public static void v(String tag, String msg) {
		MythLogTracer.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		MythLogTracer.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		MythLogTracer.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		MythLogTracer.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		MythLogTracer.e(tag, msg);
	}

	public static void v(String tag, String msg, Throwable e) {
		MythLogTracer.v(tag, msg, e);
	}

	public static void d(String tag, String msg, Throwable e) {
		MythLogTracer.d(tag, msg, e);
	}

	public static void i(String tag, String msg, Throwable e) {
		MythLogTracer.i(tag, msg, e);
	}

	public static void w(String tag, String msg, Throwable e) {
		MythLogTracer.w(tag, msg, e);
	}

	public static void e(String tag, String msg, Throwable e) {
		MythLogTracer.e(tag, msg, e);
	}

	/**
	 * Writes the entries still buffered in memory to the log file.
	 */
	public static void ensureLogsToFile() {
		// Goes through getInstance(), unlike the level methods, which call MythLogTracer
		// statically.
		MythLogTracer.getInstance().flush();
	}
}
