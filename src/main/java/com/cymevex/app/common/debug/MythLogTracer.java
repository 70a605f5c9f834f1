/*
 * Gives the app a single shared tracer reached through the static shortcuts v, d, i, w and e. Each
 * shortcut gets the lazily created instance and passes the inherited trace method a TraceLevel
 * constant, the tag, the text and a Throwable, which is null in the two-argument forms. The
 * instance is built once under a class lock.
 */
package com.cymevex.app.common.debug;

public final class MythLogTracer extends MythTracer implements TraceLevel {

    /**
     * volatile makes the double-checked locking in getInstance work: without it another thread
     * could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile MythLogTracer instance = null;

    public static MythLogTracer getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MythLogTracer.class) {
                if (instance == null) {
                    instance = new MythLogTracer();
                }
            }
        }

        return instance;
    }

    public static void v(String tag, String text) {
        getInstance().trace(VERBOSE, tag, text, null);
    }

    public static void v(String tag, String text, Throwable e) {
        getInstance().trace(VERBOSE, tag, text, e);
    }

    public static void d(String tag, String text) {
        getInstance().trace(DEBUG, tag, text, null);
    }

    public static void d(String tag, String text, Throwable e) {
        getInstance().trace(DEBUG, tag, text, e);
    }

    public static void i(String tag, String text) {
        getInstance().trace(INFO, tag, text, null);
    }

    public static void i(String tag, String text, Throwable e) {
        getInstance().trace(INFO, tag, text, e);
    }

    public static void w(String tag, String text) {
        getInstance().trace(WARN, tag, text, null);
    }

    public static void w(String tag, String text, Throwable e) {
        getInstance().trace(WARN, tag, text, e);
    }

    public static void e(String tag, String text) {
        getInstance().trace(ERROR, tag, text, null);
    }

    public static void e(String tag, String text, Throwable e) {
        getInstance().trace(ERROR, tag, text, e);
    }

    protected MythLogTracer() {
        fileTracer = new FileTracer(SERVICE_CONFIG);

        // To set fileTracer first
        setInstance(this);
        // Called with null arguments, so the inherited preference handler runs once at
        // construction rather than in reply to an actual preference change.
        onSharedPreferenceChanged(null, null);
    }
}
