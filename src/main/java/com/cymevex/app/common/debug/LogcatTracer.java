/*
 * Sends trace records to Android logcat, mapping each TraceLevel constant to the matching
 * android.util.Log priority with tag, message and throwable passed through. A single shared
 * Instance is exposed for callers to register or use.
 */
package com.cymevex.app.common.debug;

import android.util.Log;

public final class LogcatTracer extends Tracer {
    public static final LogcatTracer Instance = new LogcatTracer();

    @Override
    protected void doTrace(int level, Thread thread, long timeInMillis, String tag, String message, Throwable th) {
        switch (level) {
            case TraceLevel.VERBOSE:
                Log.v(tag, message, th);
                return;
            case TraceLevel.DEBUG:
                Log.d(tag, message, th);
                return;
            case TraceLevel.INFO:
                Log.i(tag, message, th);
                return;
            case TraceLevel.WARN:
                Log.w(tag, message, th);
                return;
            case TraceLevel.ERROR:
                Log.e(tag, message, th);
                return;
            case TraceLevel.ASSERT:
                Log.wtf(tag, message, th);
                return;
            // Levels other than the six handled constants are dropped without output.
            default:
                return;
        }
    }

    @Override
    protected void doTrace(String trace) {
        // The single-string form always goes out at verbose priority under an empty tag.
        Log.v("", trace);
    }
}
