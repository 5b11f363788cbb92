/*
 * Checks the floating entry that the SDK adds as an overlay window after setup: the bar with its
 * guide and its hiding while an avoided activity is resumed, the ring chosen by a stored float_id
 * and its fade, and the tap or drag that opens the feed activity no more than once per second.
 * Each test sets up the SDK through the base class and polls with waitFor until the overlay is
 * attached.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatTest extends InfoFlowTestBase {

    @Test
    public void barShowsAsOverlayWithGuideButNotOverTheAvoidedActivity() throws Exception {
        setUpSdk();
        // The helper names the plain Activity class, so the Activity built below counts as one to
        // avoid.
        manager.setActivityAvoidHelper(activity -> Activity.class.getName());
        waitFor(() -> window(BarView.class) != null && window(BarView.class).isAttachedToWindow());
        assertNotNull(window(GuideView.class));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) window(BarView.class).getLayoutParams()).type);
        // The show event is recorded asynchronously, so the test waits for it instead of asserting
        // at once.
        waitFor(() -> recorded("float_show||1"));

        // setup() resumes the avoided activity, which removes the bar; pausing it brings the bar
        // back.
        ActivityController<Activity> avoided = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> window(BarView.class) == null);
        avoided.pause();
        waitFor(() -> window(BarView.class) != null);
    }

    @Test
    public void ringChosenByFloatIdShowsAndFadesToItsTransparency() throws Exception {
        // commit writes synchronously, so float_id is stored before setup reads the settings.
        app.getSharedPreferences("cl_infoflow_settings", 0).edit().putString("float_id", "2").commit();
        setUpSdk();
        waitFor(() -> window(HandRingFloatView.class) != null && window(HandRingFloatView.class).isAttachedToWindow());
        assertNull(window(BarView.class));
        assertEquals(1f, window(HandRingFloatView.class).getAlpha(), 0f);
        waitFor(() -> recorded("float_show||1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The tolerance allows for float rounding at the end of the fade.
        assertEquals(0.6f, window(HandRingFloatView.class).getAlpha(), 0.001f);
    }

    @Test
    public void tapOrDragOnTheBarOpensTheFeedAtMostOncePerSecond() throws Exception {
        setUpSdk();
        waitFor(() -> window(BarView.class) != null);
        BarView bar = window(BarView.class);
        // Two seconds pass before the first tap and again before the drag, so each falls outside
        // the one-second guard; the second tap comes at the same moment as the first and is
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        touch(bar, 5, 5);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoFlowActivity.class.getName(), started.getStringExtra("infoflow_screen"));
        // The default of true means the bar must set from_client to false explicitly.
        assertFalse(started.getBooleanExtra("from_client", true));
        // The feed replaces its earlier instance in a task of its own, apart from the game's.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        assertEquals("com.melvalia.voxel.infoflow", app.getPackageManager().getActivityInfo(started.getComponent(), 0).taskAffinity);
        assertTrue(recorded("bar_action||tap"));
        assertTrue(settings().isGuideShown());

        touch(bar, 5, 5);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving from x 5 to 300 is handled as a drag, which also opens the feed.
        touch(bar, 5, 300);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertTrue(recorded("bar_action||drag"));
    }

    /** A touch going down at x=5 and up at upX. */
    private static void touch(View view, float downX, float upX) {
        // All three events share one timestamp; only the x positions tell a tap from a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, upX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, upX, 10, 0));
    }
}
