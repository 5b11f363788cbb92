/*
 * Holds a lazily created, process-wide registry that maps a repeat key to the preferences,
 * scheduler and count used when an alarm-driven repeating request was set up. callRepeat records
 * that entry and schedules the runnable through AlarmScheduler. RepeatRequestInterceptor later
 * calls retryRequest with the key read from a request header, and the stored values are handed to
 * the scheduler's complete method. No method in this class removes entries.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.commerce.util.AlarmScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 重复请求、自动重试控制器
 * 
 */
public class RepeatRequestController {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RepeatRequestController instance;

    private RepeatRequestController() {
    }

    public static RepeatRequestController getInstance() {
        if (instance == null) {
            synchronized (RepeatRequestController.class) {
                if (instance == null) {
                    instance = new RepeatRequestController();
                }
            }
        }
        return instance;
    }

    private Map<String, RepeatEntry> entries = Collections.synchronizedMap(new HashMap<String, RepeatEntry>());

    /**
     * @param preferences  传给定时器，并保存在RepeatEntry中
     * @param key          重复请求唯一key
     * @param request      每次定时触发时执行
     */
    public void callRepeat(SharedPreferences preferences, AlarmScheduler scheduler, int times,
                           long startDelay, long intervalDelay, String key, final Runnable request) {
        // A repeated key only triggers a warning. The put below replaces the earlier entry, so
        // retryRequest will then use the newer preferences, scheduler and count.
        if (entries.containsKey(key)) {
            Log.w("chttp", "[RepeatRequestCtrl#callRepeat] requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
        }
        entries.put(key, new RepeatEntry(preferences, scheduler, times));
        // The retryCount passed to the listener is ignored; every alarm just runs request.
        scheduler.schedule(preferences, times, startDelay, intervalDelay, true, new AlarmScheduler.Listener() {
            @Override
            public void onAlarm(int retryCount) {
                request.run();
            }
        });
    }

    /**
     * 被{@link RepeatRequestInterceptor#intercept(okhttp3.Interceptor.Chain)}调用<br/>
     *
     * @param key 重复请求唯一key
     */
    public void retryRequest(String key) {
        // A key with no entry, including the null key from a request without the header, is
        // silently ignored.
        RepeatEntry entry = entries.get(key);
        if (entry != null) {
            entry.retry();
        }
    }

    class RepeatEntry {

        SharedPreferences preferences;
        AlarmScheduler scheduler;
        int times;

        RepeatEntry(SharedPreferences preferences, AlarmScheduler scheduler, int times) {
            this.preferences = preferences;
            this.scheduler = scheduler;
            this.times = times;
        }

        /**
         * Passes the preferences and times captured in callRepeat back to the scheduler that
         * scheduled the alarms.
         */
        void retry() {
            scheduler.complete(preferences, times);
        }
    }
}
