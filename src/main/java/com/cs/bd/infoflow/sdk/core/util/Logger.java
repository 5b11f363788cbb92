/*
 * One global flag gates every log call, so nothing reaches Log while it is off; the short-named
 * methods forward to debug and info.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.util.Log;

/**
 * The SDK's log, written only while the switch set by setup is on.
 */
public class Logger {
    /**
     * Volatile so a change made on one thread is seen by loggers on other threads; it starts
     * false, so logging stays off until setEnabled(true).
     */
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    /**
     * extra is appended to msg by string concatenation; for example "count=" with 3 logs
     * "count=3".
     */
    public static void debug(String tag, String msg, Object extra) {
        if (enabled) Log.d(tag, msg + extra);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) Log.e(tag, msg, e);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }
}
