/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): its logger, writing to android.util.Log.
 */
package com.tortetix.http;

import android.util.Log;

public class HttpLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
