/*
 * Phone-side floating ring: a FloatLayout with a ring background, sized from dimension resources
 * and pinned to the top of the screen on the side RingFloatManager chooses. Taps and vertical
 * drags become actions that may vibrate, inform the BarActionListener and call the constructor's
 * callback, with over one second between actions. Each attach records a float-show statistic,
 * shows the ring fully opaque, and three seconds later fades it to the manager's stored
 * transparency.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.PermissionUtils;
import com.cs.bd.infoflow.sdk.core.widget.FloatLayout;

/**
 *
 * <br>类描述:手机端悬浮球
 *
 */
public class HandRingFloatView extends FloatLayout {
    private final Callback<Void> callback;
    /**
     * Pixel sizes read once from dimension resources in the constructor.
     */
    private final int ringWidth, ringHeight, edgeMargin;
    private long lastActionTime;
    private final RingFloatManager settings;
    private float downY;
    private boolean isDragging;
    private final int touchSlop;
    private BarActionListener listener;

    public HandRingFloatView(@NonNull Context context, @NonNull Callback<Void> callback, RingFloatManager manager) {
        super(context);
        this.callback = callback;
        settings = manager;
        setBackgroundResource(R.drawable.cl_infoflow_banner_ring);
        Resources res = getResources();
        ringWidth = res.getDimensionPixelSize(R.dimen.cl_infoflow_ring_w);
        ringHeight = res.getDimensionPixelSize(R.dimen.cl_infoflow_ring_h);
        edgeMargin = res.getDimensionPixelSize(R.dimen.cl_infoflow_ring_edge_margin);
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    @Override
    protected void updateLayoutParams(WindowManager.LayoutParams params, int orientation) {
        super.updateLayoutParams(params, orientation);
        params.width = ringWidth;
        params.height = ringHeight;
        // calculateX receives side, size, margin and orientation; y 0 keeps the ring at the top
        // edge.
        params.x = calculateX(settings.isRingRight(), ringWidth, edgeMargin, orientation);
        params.y = 0;
        params.gravity = Gravity.START | Gravity.TOP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // Unlike the bar, the ring measures vertical movement from the down point.
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDragging && Math.abs(event.getY() - downY) > touchSlop){
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap fires a non-drag action here; a drag skips this and falls through to the
                // cancel branch.
                if (!isDragging && canTriggerAction()) {
                    performAction(false);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Runs on both UP and CANCEL, so a drag also counts when the gesture is cancelled;
                // after a tap isDragging is false and nothing more fires.
                if(isDragging && canTriggerAction()){
                    performAction(true);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean canTriggerAction() {
        // One-second debounce shared by taps and drags, measured from the end of the last action.
        return SystemClock.uptimeMillis() - lastActionTime > 1000;
    }

    public HandRingFloatView setListener(BarActionListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("HandRingFloatView", "onAttachedToWindow: ");
        // Resets alpha because an earlier attach may have left the ring faded.
        setAlpha(1.0f);
        InfoFlowStatistics.uploadFloatShow(getContext(), true, null);
        // Posted on the view, so the fade runs on the UI thread 3000 ms after attach.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float ringTransparency = settings.getRingTransparency();
                // E.g. a stored transparency of 60 gives alpha 0.6.
                float alpha = ringTransparency * 1.0f / 100.0f;
                Logger.debug("HandRingFloatView", "run: 修改透明度为" + alpha);
                setAlpha(alpha);
            }
        }, 3000);
    }

    @SuppressLint("MissingPermission")
    private void performAction(boolean isDrag) {
        // Vibration needs a manager, the vibrate setting and the permission check; otherwise the
        // action proceeds without it.
        if(settings != null && settings.isVibrateOn()) {
            if (PermissionUtils.canVibrate(getContext())) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
        }
        if (null != listener) {
            listener.onAction(getContext(), isDrag);
        }
        callback.call(null);
        // Stamped after the callbacks, so the debounce counts from the completed action.
        lastActionTime = SystemClock.uptimeMillis();
    }
}
