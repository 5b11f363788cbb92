/*
 * A FrameLayout that puts itself into its own window through WindowManager. show and hide add and
 * remove that window, tracked by the added flag. updateLayoutParams fills one shared params object
 * before each add or relayout, and subclasses override it to set the size and position.
 * Configuration changes are handed to an optional RingViewHelper, which can call relayout with the
 * new orientation.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.helper.RingViewHelper;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.WindowTypeUtils;

/**
 * A layout shown in its own overlay window. Subclasses place it in updateLayoutParams.
 */
public class FloatLayout extends FrameLayout {
    private final WindowManager windowManager;
    /**
     * Reused for every add and update, so a subclass edits only the fields it cares about.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private RingViewHelper helper;
    /**
     * True only while the view is attached to the window manager. This flag keeps show, hide and
     * relayout from adding twice, removing twice or updating a view that is not attached.
     */
    private boolean added;

    public FloatLayout(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sets the window type, makes the window non-focusable so key input stays with the app below,
     * and uses a translucent format. Overrides should call super and then set the size and
     * position.
     */
    protected void updateLayoutParams(WindowManager.LayoutParams params, int orientation) {
        params.type = WindowTypeUtils.getFloatWindowType(getContext());
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * x of a window of that width against the left or right screen side for the orientation.
     */
    protected int calculateX(boolean isRight, int width, int edgeMargin, int orientation) {
        if (!isRight) {
            return edgeMargin;
        }
        ScreenUtils.init(getContext());
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();
        // Screen sizes are taken independently of the current rotation: the longer side is the
        // width in landscape and the shorter side in portrait. Example: a 1080x1920 screen in
        // portrait, with width 200 and margin 10, gives x = 1080 - 200 - 10 = 870.
        int screenWidth = orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(w, h) : Math.min(w, h);
        return screenWidth - width - edgeMargin;
    }

    public void setHelper(RingViewHelper helper) {
        this.helper = helper;
    }

    /**
     * Adds the layout to its window; true when it is shown.
     */
    public boolean show() {
        if (!added) {
            updateLayoutParams(params, getResources().getConfiguration().orientation);
            try {
                windowManager.addView(this, params);
                // Set only after addView returns, so a failed add leaves added false and show
                // returns false.
                added = true;
            } catch (Exception e) {
                Logger.error("FloatLayout", "show: ", e);
            }
        }
        return added;
    }

    public void hide() {
        if (added) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                Logger.error("FloatLayout", "hide: ", e);
            }
            // Cleared even when removeView throws, so a later show tries a fresh add.
            added = false;
        }
    }

    /**
     * Places the shown window again for the orientation.
     */
    public void relayout(int orientation) {
        // Does nothing while the view is not shown; the next show recomputes the params anyway.
        if (added) {
            updateLayoutParams(params, orientation);
            windowManager.updateViewLayout(this, params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (helper != null) {
            helper.onConfigurationChanged(this, newConfig);
        }
    }
}
