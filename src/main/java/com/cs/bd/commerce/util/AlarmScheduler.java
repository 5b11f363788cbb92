/*
 * Drives a repeating alarm on the main looper and keeps its progress in SharedPreferences the
 * caller supplies. schedule posts a runnable that, while the stored run count is below times,
 * calls the listener and reposts itself every interval. Only complete advances that count. The map
 * is keyed by the prefs object, so schedules on different prefs run side by side.
 */
package com.cs.bd.commerce.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls a listener after a start delay, then every interval, until the given number of runs has
 * completed. The completed runs and the last run time are kept in the given preferences, so a
 * restart continues where the last process stopped.
 */
public class AlarmScheduler {
    static final String KEY_RUN_COUNT = "alarm_run_count";
    static final String KEY_LAST_RUN = "alarm_last_run";

    public interface Listener {
        void onAlarm(int retryCount);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<SharedPreferences, Runnable> alarms = new HashMap<>();

    /**
     * A second schedule for the same prefs replaces the first. After a recorded run the first
     * alarm waits out the rest of its interval instead of the start delay.
     */
    public void schedule(final SharedPreferences prefs, final int times, long startDelay, final long intervalDelay,
                         boolean repeat, final Listener listener) {
        long lastRun = prefs.getLong(KEY_LAST_RUN, 0);
        // For example, with the last run at 1,000,000 ms, an interval of 600,000 and now at
        // 1,300,000, the delay is 300,000. If the interval has already passed, the delay is 0.
        long delay = lastRun > 0 ? Math.max(0, lastRun + intervalDelay - System.currentTimeMillis()) : startDelay;
        Runnable alarm = new Runnable() {
            @Override
            public void run() {
                // The count is read again on every run. A listener that never calls complete
                // therefore gets the same count every interval, and once the count reaches times
                // the alarm stops without reposting.
                int count = prefs.getInt(KEY_RUN_COUNT, 0);
                if (count < times) {
                    listener.onAlarm(count);
                    handler.postDelayed(this, intervalDelay);
                }
            }
        };
        synchronized (alarms) {
            Runnable old = alarms.put(prefs, alarm);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.postDelayed(alarm, delay);
    }

    /**
     * Records one finished run.
     */
    public void complete(SharedPreferences prefs, int times) {
        synchronized (alarms) {
            // Synchronized because callers may finish runs off the main thread. The count is
            // capped at times: with times 3 and a stored 3 it stays 3, but the last-run stamp
            // still moves.
            int count = Math.min(times, prefs.getInt(KEY_RUN_COUNT, 0) + 1);
            prefs.edit().putInt(KEY_RUN_COUNT, count).putLong(KEY_LAST_RUN, System.currentTimeMillis()).apply();
        }
    }
}
