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
    private static final String a_4 = a.class.getCanonicalName();

    /**
     * A single thread runs every queued and scheduled task in order, so e is assigned only on this
     * thread. It is volatile because a() reads it from other threads.
     */
    private static final ScheduledExecutorService b_3 = Executors.newSingleThreadScheduledExecutor();
    private static AtomicInteger d_3 = new AtomicInteger(0);
    private static volatile f e;
    private static volatile ScheduledFuture c_3;
    private static String g_3;
    private static AtomicBoolean f_3 = new AtomicBoolean(false);
    private static long h_2;

    public static void a(Application application, final String appIdIn) {
        // Only the first call registers callbacks and stores the app id. Later calls return
        // without effect.
        if (!f_3.compareAndSet(false, true)) {
            return;
        }
        g_3 = appIdIn;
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
                d(activity);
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
        f session = e;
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
                if (e == null) {
                    // Log a previously stored session, if there is one, before starting a new one.
                    f storedSession = f.a();
                    if (storedSession != null) {
                        g.a(appContext, activityName, storedSession, g_3);
                    }
                    e = new f(startTime, null);
                    e.a(sessionInfo);
                    g.a(appContext, activityName, sessionInfo, g_3);
                }
            }
        };
        b_3.execute(runnable);
    }

    public static void b(final Activity activity) {
        // Incremented on the caller thread before queueing, so a pause task already waiting in the
        // queue sees this resume and schedules no timeout.
        d_3.incrementAndGet();

        // Cancels a pending timeout, so a resume within the timeout keeps the current session.
        i();
        final long now = System.currentTimeMillis();
        h_2 = now;
        final Context appContext = activity.getApplicationContext();
        final String activityName = aa.c(activity);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    e = new f(now, null);

                    g.a(appContext, activityName, (h) null, g_3);
                } else if (e.c() != null) {
                    // The gap is in milliseconds and h() is in seconds, hence the factor 1000.
                    // With h() = 60, a 90000 ms gap closes the old session and opens a new one,
                    // 5000 ms takes the e.e() branch, and 800 ms changes neither.
                    long suspendTime = now - e.c();
                    if (suspendTime > h() * 1000) {
                        g.a(appContext, activityName, e, g_3);
                        g.a(appContext, activityName, (h) null, g_3);
                        e = new f(now, null);
                    } else if (suspendTime > 1000) {
                        e.e();
                    }
                }

                e.a(now);
                e.j();
            }
        };

        b_3.execute(runnable);
    }

    private static void d(final Activity activity) {
        // A count below zero means a pause without a resume. It is reset to zero so later resumes
        // count from there.
        int count = d_3.decrementAndGet();
        if (count < 0) {
            d_3.set(0);
            Log.w(a_4, "Unexpected activity pause without a matching activity resume. "
                + "Logging data may be incorrect. Make sure you call activateApp from your Application's onCreate method");
        }

        // Drops any earlier timer, so at most one timeout is pending.
        i();

        final long now = System.currentTimeMillis();
        final Context appContext = activity.getApplicationContext();
        final String activityName = aa.c(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    e = new f(now, null);
                }
                e.a(now);
                if (d_3.get() <= 0) {
                    // Ends the session if no activity has resumed before the timeout.
                    Runnable inactivityRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the timer fires, because a resume during the
                            // delay raises the count. The session is ended only if the count is
                            // still zero.
                            if (d_3.get() <= 0) {
                                g.a(appContext, activityName, e, g_3);
                                f.b();
                                e = null;
                            }
                            c_3 = null;
                        }
                    };

                    c_3 = b_3.schedule(inactivityRunnable, h(), TimeUnit.SECONDS);
                }
                long closeAt = now;
                long lastSessionInfoLogged = 0;
                long r = h_2;
                // h_2 stays 0 until the first resume, which gives 0 seconds. The division
                // truncates: resumed at 10000 ms and paused at 73500 ms gives 63.
                if (r > 0) {
                    // Seconds since the last resume
                    lastSessionInfoLogged = (closeAt - r) / 1000;
                }
                c.a(activityName, lastSessionInfoLogged);
                e.j();
            }
        };

        b_3.execute(runnable);
    }

    // Session timeout in seconds; falls back to the default when no settings are available.
    private static int h() {
        j settings = k.a(com.facebook.f.j());
        if (settings == null) {
            return d.a();
        } else {
            return settings.e();
        }
    }

    private static void i() {
        if (c_3 != null) {
            c_3.cancel(false);
        }
        c_3 = null;
    }

}
