package com.facebook.appevents.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.aa;
import com.facebook.internal.j;
import com.facebook.internal.k;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks app sessions through the activity lifecycle callbacks.
 */
public class a {
    private static final String TAG = a.class.getCanonicalName();

    /**
     * A single thread runs every queued and scheduled task in order, so currentSession is assigned only on this
     * thread. It is volatile because a() reads it from other threads.
     */
    private static final ScheduledExecutorService singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
    private static AtomicInteger foregroundActivityCount = new AtomicInteger(0);
    private static volatile f currentSession;
    private static volatile ScheduledFuture currentFuture;
    private static String appId;
    private static AtomicBoolean tracking = new AtomicBoolean(false);
    private static long lastResumeTime;

    public static void a(Application application, final String appIdIn) {
        // Only the first call registers callbacks and stores the app id. Later calls return
        // without effect.
        if (!tracking.compareAndSet(false, true)) {
            return;
        }
        appId = appIdIn;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                b.b();
                a(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                b.b();
                b(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                b.b();
                handleActivityPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppEventsLogger.c();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static UUID a() {
        // Read once: the inactivity timer may clear the session between a check and a call.
        f session = currentSession;
        return session != null ? session.g() : null;
    }

    public static void a(final Activity activity) {
        // The time is taken on the caller thread, so a delay in the queue does not shift it.
        final long startTime = System.currentTimeMillis();
        final Context appContext = activity.getApplicationContext();
        final String activityName = aa.c(activity);
        final h sessionInfo = h.a.a(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentSession == null) {
                    // Log a previously stored session, if there is one, before starting a new one.
                    f storedSession = f.a();
                    if (storedSession != null) {
                        g.a(appContext, activityName, storedSession, appId);
                    }
                    currentSession = new f(startTime, null);
                    currentSession.a(sessionInfo);
                    g.a(appContext, activityName, sessionInfo, appId);
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    public static void b(final Activity activity) {
        // Incremented on the caller thread before queueing, so a pause task already waiting in the
        // queue sees this resume and schedules no timeout.
        foregroundActivityCount.incrementAndGet();

        // Cancels a pending timeout, so a resume within the timeout keeps the current session.
        cancelCurrentTask();
        final long now = System.currentTimeMillis();
        lastResumeTime = now;
        final Context appContext = activity.getApplicationContext();
        final String activityName = aa.c(activity);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentSession == null) {
                    currentSession = new f(now, null);

                    g.a(appContext, activityName, (h) null, appId);
                } else if (currentSession.c() != null) {
                    // The gap is in milliseconds and getSessionTimeoutInSeconds() is in seconds, hence the factor 1000.
                    // With getSessionTimeoutInSeconds() = 60, a 90000 ms gap closes the old session and opens a new one,
                    // 5000 ms takes the currentSession.e() branch, and 800 ms changes neither.
                    long suspendTime = now - currentSession.c();
                    if (suspendTime > getSessionTimeoutInSeconds() * 1000) {
                        g.a(appContext, activityName, currentSession, appId);
                        g.a(appContext, activityName, (h) null, appId);
                        currentSession = new f(now, null);
                    } else if (suspendTime > 1000) {
                        currentSession.e();
                    }
                }

                currentSession.a(now);
                currentSession.j();
            }
        };

        singleThreadExecutor.execute(runnable);
    }

    private static void handleActivityPause(final Activity activity) {
        // A count below zero means a pause without a resume. It is reset to zero so later resumes
        // count from there.
        int count = foregroundActivityCount.decrementAndGet();
        if (count < 0) {
            foregroundActivityCount.set(0);
            Log.w(TAG, "Unexpected activity pause without a matching activity resume. "
                + "Logging data may be incorrect. Make sure you call activateApp from your Application's onCreate method");
        }

        // Drops any earlier timer, so at most one timeout is pending.
        cancelCurrentTask();

        final long now = System.currentTimeMillis();
        final Context appContext = activity.getApplicationContext();
        final String activityName = aa.c(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentSession == null) {
                    currentSession = new f(now, null);
                }
                currentSession.a(now);
                if (foregroundActivityCount.get() <= 0) {
                    // Ends the session if no activity has resumed before the timeout.
                    Runnable inactivityRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the timer fires, because a resume during the
                            // delay raises the count. The session is ended only if the count is
                            // still zero.
                            if (foregroundActivityCount.get() <= 0) {
                                g.a(appContext, activityName, currentSession, appId);
                                f.b();
                                currentSession = null;
                            }
                            currentFuture = null;
                        }
                    };

                    currentFuture = singleThreadExecutor.schedule(inactivityRunnable, getSessionTimeoutInSeconds(), TimeUnit.SECONDS);
                }
                long closeAt = now;
                long secondsSinceResume = 0;
                long lastResume = lastResumeTime;
                // lastResumeTime stays 0 until the first resume, which gives 0 seconds. The division
                // truncates: resumed at 10000 ms and paused at 73500 ms gives 63.
                if (lastResume > 0) {
                    // Seconds since the last resume
                    secondsSinceResume = (closeAt - lastResume) / 1000;
                }
                c.a(activityName, secondsSinceResume);
                currentSession.j();
            }
        };

        singleThreadExecutor.execute(runnable);
    }

    // Session timeout in seconds; falls back to the default when no settings are available.
    private static int getSessionTimeoutInSeconds() {
        j settings = k.a(com.facebook.f.j());
        if (settings == null) {
            return d.a();
        } else {
            return settings.e();
        }
    }

    private static void cancelCurrentTask() {
        if (currentFuture != null) {
            currentFuture.cancel(false);
        }
        currentFuture = null;
    }

}
