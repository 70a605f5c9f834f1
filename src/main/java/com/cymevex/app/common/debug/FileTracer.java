/*
 * Formats trace entries and buffers them in memory, then appends them to the log file of its
 * config. doTrace with a level builds one text line per entry and passes it to doTrace with a
 * string, which appends it to the shared buffer and calls flush once the buffer reaches the
 * config's size. flush empties the buffer under its lock, then writes the taken text to the file
 * under the tracer's own lock. Entries stay unwritten until the size is reached or a caller calls
 * flush.
 */
package com.cymevex.app.common.debug;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tracer that appends formatted entries to the log file of its config. Entries are buffered in
 * memory and written when the buffer grows past the config's size or on flush().
 */
public class FileTracer extends Tracer {
	private final FileTracerConfig config;

	private final StringBuilder buffer = new StringBuilder();

	/**
	 * One formatter is shared by all calls; SimpleDateFormat is not thread-safe, so it is used
	 * only under its own lock.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public FileTracer(FileTracerConfig config) {
		this.config = config;
	}

	public FileTracerConfig getConfig() {
		return config;
	}

	@Override
	protected void doTrace(int level, Thread thread, long timeInMillis, String tag, String message, Throwable th) {
		StringBuilder sb = new StringBuilder();
		synchronized (timeFormat) {
			sb.append(timeFormat.format(new Date(timeInMillis)));
		}
		// A WARN entry with tag "Net" on thread "main" and message "timeout" becomes the time,
		// then "W/Net [main] timeout"; with no thread the brackets are left empty.
		sb.append(' ').append(levelName(level)).append('/').append(tag)
				.append(" [").append(thread == null ? "" : thread.getName()).append("] ")
				.append(message);
		if (th != null) {
			// A throwable adds its stack trace on the lines after the message, as part of the same
			// entry.
			sb.append('\n').append(Log.getStackTraceString(th));
		}
		doTrace(sb.toString());
	}

	@Override
	protected void doTrace(String trace) {
		boolean full;
		synchronized (buffer) {
			buffer.append(trace).append('\n');
			// The size check is made under the same lock as the append, so it sees this entry. A
			// maximum size of 0 or less makes every entry trigger a flush.
			full = buffer.length() >= config.getMaxBufferSize();
		}
		// The flush runs outside the buffer lock, so other threads can keep appending while the
		// file is written.
		if (full) {
			flush();
		}
	}

	/**
	 * Appends the buffered entries to the log file and empties the buffer.
	 */
	public void flush() {
		String pending;
		synchronized (buffer) {
			if (buffer.length() == 0) {
				return;
			}
			// The text is taken and the buffer cleared in one locked step, so each entry goes into
			// only one write.
			pending = buffer.toString();
			buffer.setLength(0);
		}
		// File writes are serialized on the tracer, so two flushes never write to the file at the
		// same time.
		synchronized (this) {
			File file = config.getLogFile();
			File folder = file.getParentFile();
			// A missing log folder is created first; if that fails, opening the stream throws and
			// the catch below handles it.
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			Writer writer = null;
			try {
				// The stream opens in append mode, so earlier log text is kept, and the text is
				// encoded as UTF-8.
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
				writer.write(pending);
			} catch (IOException e) {
				// On a write failure the entries taken from the buffer are dropped and only a
				// warning is logged.
				Log.w("FileTracer", "cannot write log file " + file, e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
	}

	private static String levelName(int level) {
		switch (level) {
			case TraceLevel.VERBOSE:
				return "V";
			case TraceLevel.DEBUG:
				return "D";
			case TraceLevel.INFO:
				return "I";
			case TraceLevel.WARN:
				return "W";
			case TraceLevel.ERROR:
				return "E";
			case TraceLevel.ASSERT:
				return "A";
			// Any level outside the six known ones is shown as "-".
			default:
				return "-";
		}
	}
}
