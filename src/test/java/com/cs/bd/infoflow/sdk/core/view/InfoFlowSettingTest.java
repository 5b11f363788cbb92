/*
 * Robolectric tests for the settings screens opened from the feed's gear and from the bar and ring
 * floats. They check that the right screen opens, that stored values are shown, that edits are
 * saved, and that the float window picks up the changes. The code under test starts each screen
 * itself; next() takes the last started intent, checks its "infoflow_screen" extra and runs it in
 * HostActivity, so it must follow right after the click or openSettings call that started the
 * screen. barSettings() and ring() reach the stored values through the InfoFlowFloat
 * implementations, and window() from the base class finds a shown float view. Every test calls
 * setUpSdk first.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarFloatImpl;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings;
import com.cs.bd.infoflow.sdk.core.bar.BarView;
import com.cs.bd.infoflow.sdk.core.bar.HandRingFloatView;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.bar.RingFloatManager;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowSettingTest extends InfoFlowTestBase {

    /** Runs the host Activity that the last start asked for, after checking its screen. */
    private ActivityController<HostActivity> next(Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call returns a
        // different started screen and an unexpected extra start shifts the checks.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getStringExtra("infoflow_screen"));
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    private ActivityController<HostActivity> openBar(boolean fromClient) {
        // fromClient is passed on to openSettings; the gear test checks that a "from_client" extra
        // travels with the screen intent.
        InfoFlowFloat.BAR.getImpl(app).openSettings(fromClient);
        return next(InfoFlowBarSettingActivity.class);
    }

    private ActivityController<HostActivity> openRing() {
        InfoFlowFloat.RING.getImpl(app).openSettings(false);
        return next(InfoFlowRingSettingActivity.class);
    }

    private BarSettings barSettings() {
        // The cast holds only while BAR's implementation is a BarFloatImpl.
        return ((BarFloatImpl) InfoFlowFloat.BAR.getImpl(app)).getSettings();
    }

    private RingFloatManager ring() {
        return (RingFloatManager) InfoFlowFloat.RING.getImpl(app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * SeekBar.setProgress notifies the screen's change listener with fromUser false, so the screen
     * saves and relabels as it would for a drag.
     */
    private static void seek(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void gearOpensGeneralSettingsWhoseBarItemOpensTheCurrentFloatsSettingsAndBackCloses() throws Exception {
        setUpSdk();
        // The feed is opened with "from_client" true so the test can check that the flag reaches
        // the bar settings screen it opens.
        Intent feed = BaseInfoflowActivity.newIntent(app, InfoFlowActivity.class).putExtra("from_client", true);
        click(Robolectric.buildActivity(HostActivity.class, feed).setup().get(), R.id.cl_infoflow_main_setting);
        assertTrue(recorded("setting_click"));
        HostActivity general = next(InfoFlowSettingActivity.class).get();

        click(general, R.id.cl_infoflow_goto_bar);
        // peekNextStartedActivity leaves the intent queued, so the next() call below can still
        // take it.
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("from_client", false));
        next(InfoFlowBarSettingActivity.class);
        // After the float id is changed to "2", the same item opens the ring settings screen
        // instead of the bar one.
        settings().setFloatId("2");
        click(general, R.id.cl_infoflow_goto_bar);
        next(InfoFlowRingSettingActivity.class);

        click(general, R.id.iv_cl_infoflow_setting_btn_back);
        assertTrue(general.isFinishing());
    }

    @Test
    public void barSettingsShowStoredValuesSaveChangesAndTheShownBarTakesThemOnLeaving() throws Exception {
        setUpSdk();
        // The bar window is shown by the SDK after setup, and the test waits for it before
        // changing settings.
        waitFor(() -> window(BarView.class) != null);
        // Transparency is stored as 80 before the screen opens, so the screen shows "80%"; the
        // length label shows the stored 120dp.
        barSettings().setTransparency(80);
        ActivityController<HostActivity> controller = openBar(false);
        HostActivity a = controller.get();
        assertEquals("80%", text(a, R.id.cl_infoflow_txt_transparency));
        assertEquals("120dp", text(a, R.id.cl_infoflow_txt_length));

        // Progress 0 on the length bar shows 30dp, the shortest length.
        seek(a, R.id.cl_infoflow_seekbar_length, 0);
        assertEquals("30dp", text(a, R.id.cl_infoflow_txt_length));
        // The clicks store right-side and vibrate as false. The seek to progress 10 stores a
        // transparency of 40.
        seek(a, R.id.cl_infoflow_seekbar_transparency, 10);
        click(a, R.id.cl_infoflow_btn_bar_left);
        click(a, R.id.cl_infoflow_btn_vibrate);
        assertEquals(40, barSettings().getTransparency());
        assertFalse(barSettings().isBarRight());
        assertFalse(barSettings().isVibrateOn());
        assertTrue(recorded("bar_direction||left") && recorded("vibrate_switch||0"));
        // The shown bar keeps its 120dp height while the screen is open; the new 30dp length
        // reaches the window only when the screen is destroyed.
        assertEquals(ScreenUtils.dip2px(120), window(BarView.class).getLayoutParams().height);

        controller.pause().stop().destroy();
        assertEquals(ScreenUtils.dip2px(30), window(BarView.class).getLayoutParams().height);
        assertTrue(recorded("bar_length_changed"));
        assertFalse(recorded("bar_transparency_changed"));
    }

    @Test
    public void draggingThePreviewBarStoresItsOffsetWithinTheScreen() throws Exception {
        setUpSdk();
        HostActivity a = openBar(false).get();
        View container = a.findViewById(R.id.cl_infoflow_float_bar_container);
        View bar = a.findViewById(R.id.cl_infoflow_float_bar);
        // Drags are given in the container's coordinates, starting from the bar's stored offset.
        float start = barSettings().getTransY();
        // A press 5px inside the bar moved 100px down raises the offset by exactly 100.
        drag(container, start + 5, start + 105);
        assertEquals(start + 100, barSettings().getTransY(), 0.5f);
        // A drag that starts at y 0 rather than on the bar leaves the offset unchanged.
        drag(container, 0, 300);
        assertEquals(start + 100, barSettings().getTransY(), 0.5f);
        // Dragging far below the screen clamps the offset to the container height minus the bar
        // height.
        drag(container, start + 105, 100000);
        assertEquals(container.getHeight() - bar.getHeight(), barSettings().getTransY(), 0.5f);
    }

    /**
     * Sends one down, one move and one up event at x 10, with the move 50 ms and the up 60 ms
     * after the down.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void turningTheInstantWidgetOffAsksFirstAndHidesTheFloat() throws Exception {
        setUpSdk();
        waitFor(() -> window(BarView.class) != null);
        HostActivity a = openBar(false).get();
        // While the switch is on, clicking it asks first in a dialog. Confirming turns the widget
        // off, clears the switch and removes the bar window.
        click(a, R.id.cl_iw_btn_instant_widget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.cl_infoflow_you_can_reopen_from_client),
                ((TextView) dialog.findViewById(R.id.cl_inflfow_close_switch_content)).getText().toString());
        dialog.findViewById(R.id.cl_infoflow_dlg_btn_yes).performClick();
        assertFalse(settings().isInstantWidgetOn());
        assertFalse(a.findViewById(R.id.cl_infoflow_btn_instant_switch).isSelected());
        assertTrue(recorded("instant_widget_click") && recorded("close_instant_widget||1"));
        waitFor(() -> window(BarView.class) == null);

        // Turning the widget back on needs no dialog, and the bar window returns.
        click(a, R.id.cl_iw_btn_instant_widget);
        assertTrue(settings().isInstantWidgetOn());
        waitFor(() -> window(BarView.class) != null);
    }

    @Test
    public void dismissingTheCloseDialogOtherwiseKeepsTheWidgetOn() throws Exception {
        setUpSdk();
        HostActivity a = openRing().get();
        click(a, R.id.cl_iw_btn_instant_widget);
        // Cancelling the dialog records close_instant_widget with 0 and keeps the widget on. The
        // main looper is idled so posted callbacks run before the checks.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings().isInstantWidgetOn());
        assertTrue(recorded("close_instant_widget||0"));

        click(a, R.id.cl_iw_btn_instant_widget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's cancel button also dismisses it and leaves the switch selected.
        dialog.findViewById(R.id.cl_infoflow_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(a.findViewById(R.id.cl_infoflow_btn_instant_switch).isSelected());
    }

    @Test
    public void withoutAHostActivityTheWidgetTurnsOffAtOnce() throws Exception {
        setUpSdk();
        // The layout is inflated with the application context outside any host activity; clicking
        // the switch then turns the widget off without showing a dialog.
        View view = LayoutInflater.from(app).inflate(R.layout.cl_infoflow_layout_setting_bar, null);
        view.findViewById(R.id.cl_iw_btn_instant_widget).performClick();
        // This relies on no dialog having been shown earlier in the same test.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(settings().isInstantWidgetOn());
    }

    @Test
    public void ringSettingsSaveChangesAndLeavingHidesTheRingUntilItShowsAgainWithThem() throws Exception {
        // float_id "2" is written straight to the settings preferences before setUpSdk, so the SDK
        // starts with the ring float, as the wait for HandRingFloatView shows.
        app.getSharedPreferences("cl_infoflow_settings", 0).edit().putString("float_id", "2").commit();
        setUpSdk();
        waitFor(() -> window(HandRingFloatView.class) != null);
        ring().setRingTransparency(50);
        ActivityController<HostActivity> controller = openRing();
        HostActivity a = controller.get();
        assertEquals("50%", text(a, R.id.cl_infoflow_txt_transparency));

        // Progress 40 is stored as a ring transparency of 70. The two clicks turn off right-side
        // placement and vibration.
        seek(a, R.id.cl_infoflow_seekbar_transparency, 40);
        click(a, R.id.cl_infoflow_btn_bar_left);
        click(a, R.id.cl_infoflow_btn_vibrate);
        assertEquals(70, ring().getRingTransparency());
        assertFalse(ring().isRingRight() || ring().isVibrateOn());
        assertTrue(recorded("ring_direction||left"));
        View preview = a.findViewById(R.id.cl_infoflow_float_ring);
        // The left choice moves the preview ring to START gravity inside its frame.
        assertEquals(Gravity.START, ((FrameLayout.LayoutParams) preview.getLayoutParams()).gravity);

        // Leaving the screen removes the ring window, and it is not shown again until another
        // activity is set up.
        controller.pause().stop().destroy();
        assertNull(window(HandRingFloatView.class));
        assertTrue(recorded("ring_transparency_changed"));
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> window(HandRingFloatView.class) != null);
        // The main looper is advanced 3 s before reading alpha; 0.7 matches the stored
        // transparency of 70 out of 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.7f, window(HandRingFloatView.class).getAlpha(), 0.001f);
    }
}
