/*
 * Adds to AlarmScheduler a way to stamp only the last-run time. Unlike complete, updateTime leaves
 * the run count unchanged.
 */
package com.cs.bd.commerce.util;

import android.content.SharedPreferences;

/**
 * The alarm scheduler of a repeated request.
 */
public class Repeater extends AlarmScheduler {

    /**
     * Stamps a run now, so the next scheduled run waits a full interval.
     */
    public void updateTime(SharedPreferences prefs, int repeatCount) {
        prefs.edit().putLong(KEY_LAST_RUN, System.currentTimeMillis()).apply();
    }
}
