package com.cymevex.app.common.debug;

import android.util.Log;

/**
 * Maps Tracer's bit-flag levels onto android.util.Log calls; a shared instance is exposed as
 * Instance.
 */
public final class LogcatTracer extends Tracer {
    public static final LogcatTracer Instance = new LogcatTracer();

    @Override
    protected void doTrace(int level, Thread thread, long timeInMillis, String tag, String message, Throwable th) {
        // Levels are single bits (1, 2, 4, 8, 16, 32), so a combined value such as 3 matches no
        // case and is silently dropped.
        switch (level) {
            case 1:
                Log.v(tag, message, th);
                return;
            case 2:
                Log.d(tag, message, th);
                return;
            case 4:
                Log.i(tag, message, th);
                return;
            case 8:
                Log.w(tag, message, th);
                return;
            case 16:
                Log.e(tag, message, th);
                return;
            case 32:
                Log.wtf(tag, message, th);
                return;
            default:
                return;
        }
    }

    @Override
    protected void doTrace(String trace) {
        Log.v("", trace);
    }
}
