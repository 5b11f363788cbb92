/*
 * Thin wrappers over android.util.Log, with GomoSdk as the default tag.
 */
package com.tortetix.gamesdk;

import android.util.Log;

public class GomoLogger {
    private static final String TAG = "GomoSdk";

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into "null", since Log rejects a null message.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
