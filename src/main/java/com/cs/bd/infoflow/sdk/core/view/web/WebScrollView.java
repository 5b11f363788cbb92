/*
 * A ScrollView that takes over a touch gesture once the finger moves beyond the touch slop. It
 * then sends its child a cancel event, so the child stops handling that gesture while this view
 * scrolls. Scroll positions are passed on to an optional ScrollListener.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.cs.bd.commerce.util.ScreenUtils;

public class WebScrollView extends ScrollView {
    private float touchDownX, touchDownY;
    private boolean isDragging = false;
    /**
     * The 8 dp default is replaced in the constructor by the system's scaled touch slop minus one
     * pixel; a slop of 24 px gives a threshold of 23.
     */
    private float touchSlop = ScreenUtils.dip2px(8);
    private ScrollListener scrollListener;

    public WebScrollView(Context context, ScrollListener listener) {
        super(context);
        this.scrollListener = listener;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        touchSlop -= 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    // Consumes the up or cancel that ends a drag, so the child gets no click from
                    // it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move past the slop turns on dragging and sends the child one
                // ACTION_CANCEL; the event object itself is changed to cancel before it is passed
                // on.
                if (!isDragging && distance(touchDownX, touchDownY, ev.getX(), ev.getY()) > touchSlop) {
                    isDragging = true;
                    if (getChildCount() > 0) {
                        View child = getChildAt(0);
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        child.dispatchTouchEvent(ev);
                    }
                }
                break;
        }
        return isDragging ? true : intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Always claims the event, and resets the drag flag whenever a gesture starts or ends.
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }


    /**
     * Straight-line distance between two points; from (0, 0) to (3, 4) gives 5.
     */
    public static Double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
