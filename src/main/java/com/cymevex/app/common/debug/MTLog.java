/*
 * Static logging facade with levels v, d, i, w and e, each in four overloads. Overloads without a
 * tag use the "pptech" tag; overloads with a Throwable append its stack trace text to the message
 * and then call the two-argument tag form. That form is where output happens: it writes to logcat
 * only when Constant.isDebuggable is true, and passes every message to the IMTLog sink in log
 * whatever the flag. flush simply forwards to that sink.
 */
package com.cymevex.app.common.debug;

import android.util.Log;

import com.cymevex.app.framework.Constant;

public class MTLog {
    private static final String MYTH_TAG = "pptech";
    /**
     * Created once when the class loads and shared by every static call, so all messages from the
     * app reach the same sink.
     */
    private static IMTLog log = new MTLogImp();

    public static void v(String msg) {
        v(MYTH_TAG, msg);
    }

    public static void v(String tag, String msg) {
        // Only the logcat copy depends on the debuggable flag; the sink call after it runs in both
        // cases.
        if (isLogcatEnabled()) {
            Log.v(tag, msg);
        }
        log.v(tag, msg);
    }

    public static void v(String msg, Throwable tr) {
        v(MYTH_TAG, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (tr != null) {
            // Concatenation turns a null msg into "null" rather than throwing; the stack trace is
            // folded into msg, so the sink only ever receives the two-argument form.
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        v(tag, msg);
    }

    public static void d(String msg) {
        d(MYTH_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLogcatEnabled()) {
            Log.d(tag, msg);
        }
        log.d(tag, msg);
    }

    public static void d(String msg, Throwable tr) {
        d(MYTH_TAG, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        d(tag, msg);
    }

    public static void i(String msg) {
        i(MYTH_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isLogcatEnabled()) {
            Log.i(tag, msg);
        }
        log.i(tag, msg);
    }

    public static void i(String msg, Throwable tr) {
        i(MYTH_TAG, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        i(tag, msg);
    }

    public static void w(String msg) {
        w(MYTH_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isLogcatEnabled()) {
            Log.w(tag, msg);
        }
        log.w(tag, msg);
    }

    public static void w(String msg, Throwable tr) {
        w(MYTH_TAG, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        w(tag, msg);
    }

    public static void e(String msg) {
        e(MYTH_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isLogcatEnabled()) {
            Log.e(tag, msg);
        }
        log.e(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        e(MYTH_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr != null) {
            // Unlike the other levels, error separates the stack trace from the message with
            // "\r\n" rather than "\n".
            msg = msg + "\r\n" + Log.getStackTraceString(tr);
        }
        e(tag, msg);
    }

    /**
     * Governs only the logcat copy in each two-argument method, never the sink.
     */
    private static boolean isLogcatEnabled() {
        return Constant.isDebuggable;
    }

    /**
     * Delegates entirely to the sink; nothing is buffered in this class.
     */
    public static void flush() {
        log.flush();
    }
}
