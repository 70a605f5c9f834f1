/*
 * Implements IMTLog by passing each call straight to the static LogImp method of the same level,
 * with tag, message and throwable unchanged. flush maps to LogImp.ensureLogsToFile.
 */
package com.cymevex.app.common.debug;

public class MTLogImp implements IMTLog {

    /**
     * MTLog folds throwables into the message text itself, so calls from it arrive at the
     * two-argument methods below instead.
     */
    @Override
    public void v(String tag, String msg, Throwable e) {
        LogImp.v(tag, msg, e);
    }

    @Override
    public void d(String tag, String msg, Throwable e) {
        LogImp.d(tag, msg, e);
    }

    @Override
    public void i(String tag, String msg, Throwable e) {
        LogImp.i(tag, msg, e);
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        LogImp.w(tag, msg, e);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        LogImp.e(tag, msg, e);
    }

    @Override
    public void v(String tag, String msg) {
        LogImp.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        LogImp.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        LogImp.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        LogImp.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogImp.e(tag, msg);
    }

    /**
     * MTLog.flush reaches here, and the work is done by LogImp.ensureLogsToFile.
     */
    @Override
    public void flush() {
        LogImp.ensureLogsToFile();
    }
}
