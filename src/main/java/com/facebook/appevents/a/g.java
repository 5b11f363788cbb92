/*
 * Builds activate and deactivate events as text, appends each to the process-wide LOGGED list and
 * writes it to logcat. The end event derives its length from the session's start and last-event
 * times.
 */
package com.facebook.appevents.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs session start and end events; the events logged in this process are kept in LOGGED.
 */
class g {
    /**
     * Synchronized wrapper: single adds are atomic, but iterating needs synchronized (LOGGED).
     */
    static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    /** A session starts, from the given source (may be null). */
    static void a(Context context, String activityName, h sourceInfo, String appId) {
        // Both overloads differ only in the third argument's type, so passing a bare null there is
        // ambiguous and needs a cast.
        log("fb_mobile_activate_app app=" + appId + " activity=" + activityName
                + (sourceInfo != null ? " source=" + sourceInfo : ""));
    }

    /** A session ends. */
    static void a(Context context, String activityName, f session, String appId) {
        if (session == null) {
            return;
        }
        Long last = session.c();
        // Milliseconds to whole seconds, truncated: start 1000 and last 4500 give 3; no last event
        // gives 0.
        long seconds = last == null ? 0 : (last - session.start) / 1000;
        log("fb_mobile_deactivate_app app=" + appId + " activity=" + activityName + " session=" + session.g()
                + " length=" + seconds + "s interruptions=" + session.interruptions
                + (session.source != null ? " source=" + session.source : ""));
    }

    private static void log(String event) {
        LOGGED.add(event);
        Log.i(c.TAG, event);
    }
}
