/*
 * Debug log of an activity's time, under the AppEvents tag that g also uses for its event log.
 */
package com.facebook.appevents.a;

import android.util.Log;

/**
 * Logs the time spent in an activity since its last resume.
 */
class c {
    static final String TAG = "AppEvents";

    static void a(String activityName, long seconds) {
        Log.d(TAG, "time spent in " + activityName + ": " + seconds + " s");
    }
}
