package com.cymevex.app.common.debug;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Process-wide tracer: each entry goes to the file tracer and, when enabled, to logcat. Which of
 * the two are on and at which levels comes from the debug settings (defaults when there are none).
 */
public class MythTracer implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * The enabled keys hold booleans and the level keys hold int TraceLevel masks; a missing key
	 * keeps the default in onSharedPreferenceChanged.
	 */
	public static final String PREF_FILE_ENABLED = "debug.file.enabled";
	public static final String PREF_FILE_LEVEL = "debug.file.level";
	public static final String PREF_LOGCAT_ENABLED = "debug.logcat.enabled";
	public static final String PREF_LOGCAT_LEVEL = "debug.logcat.level";

	/**
	 * The app's log file: zhibaocare/log/zhibaocare.log on external storage, written every 8 KB.
	 */
	protected static final FileTracerConfig SERVICE_CONFIG = new FileTracerConfig(
			new File(Environment.getExternalStorageDirectory(), "zhibaocare/log"), "zhibaocare.log", 8 * 1024);

	private static volatile MythTracer sInstance;

	protected volatile FileTracer fileTracer;

	protected MythTracer() {
	}

	public static void setInstance(MythTracer tracer) {
		sInstance = tracer;
	}

	/**
	 * The thread and time are taken once, so both tracers record the same values. fileTracer is
	 * read once into a local, so if it is swapped to null between the check and the call, the call
	 * cannot throw.
	 */
	public void trace(int level, String tag, String msg, Throwable tr) {
		Thread thread = Thread.currentThread();
		long now = System.currentTimeMillis();
		FileTracer file = fileTracer;
		if (file != null) {
			file.trace(level, thread, now, tag, msg, tr);
		}
		LogcatTracer.Instance.trace(level, thread, now, tag, msg, tr);
	}

	/**
	 * Writes what the file tracer still buffers.
	 */
	public void flush() {
		FileTracer file = fileTracer;
		if (file != null) {
			file.flush();
		}
	}

	/**
	 * Applies the debug settings; with null preferences the defaults apply: file on for all levels,
	 * logcat off (MTLog already writes to logcat itself).
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Every call re-reads all four keys whatever key changed, so a change to one key reapplies
		// the whole set.
		boolean fileEnabled = true;
		int fileLevel = TraceLevel.ALL;
		boolean logcatEnabled = false;
		int logcatLevel = TraceLevel.ALL;
		if (prefs != null) {
			fileEnabled = prefs.getBoolean(PREF_FILE_ENABLED, fileEnabled);
			fileLevel = prefs.getInt(PREF_FILE_LEVEL, fileLevel);
			logcatEnabled = prefs.getBoolean(PREF_LOGCAT_ENABLED, logcatEnabled);
			logcatLevel = prefs.getInt(PREF_LOGCAT_LEVEL, logcatLevel);
		}
		FileTracer file = fileTracer;
		if (file != null) {
			file.setEnabled(fileEnabled);
			file.setTraceLevel(fileLevel);
			// When file output is switched off, whatever is still buffered is written out now
			// instead of being held back.
			if (!fileEnabled) {
				file.flush();
			}
		}
		LogcatTracer.Instance.setEnabled(logcatEnabled);
		LogcatTracer.Instance.setTraceLevel(logcatLevel);
	}
}
