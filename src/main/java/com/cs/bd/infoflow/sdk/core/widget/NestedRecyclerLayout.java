/*
 * A vertical LinearLayout that stacks a header, a RecyclerView and a footer. The header and footer
 * have zero height until a drag stretches them. While the state is NORMAL, onInterceptTouchEvent
 * takes over a downward drag at the top of the list or an upward drag at the bottom. onTouchEvent
 * then sizes the header or footer from the drag distance and, on release, enters a loading state
 * that calls RefreshListener. The owner ends the load with onLoadFinished, which returns to NORMAL
 * and reports to PageViewListener which view and tip to show.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.R;

/**
 * A list with a pull-down header that refreshes and a pull-up footer that loads more.
 */
public class NestedRecyclerLayout extends LinearLayout {

    public enum State {
        NORMAL, DRAG_REFRESHING, PULL_LOADING
    }

    public interface RefreshListener {
        void loadPage(int type);

        void loadMore(int type);
    }

    /** Load types: pull-down, refresh asked by code (tab re-tap), pull-up. */
    public static final int TYPE_DRAG = 1, TYPE_AUTO_REFRESH = 2, TYPE_PULL = 5;
    /**
     * How long the "N new" tip stays up before onLoadFinished hides it.
     */
    private static final long TIP_MILLIS = 2000;

    private final RecyclerView recyclerView;
    private final View header, footer;
    private final TextView headerText, footerText;
    /**
     * triggerHeight (48dp) is the header or footer height a drag must reach to start a load, and
     * also the height shown while loading; touchSlop is the system's minimum movement for a drag.
     */
    private final int triggerHeight, touchSlop;
    private State state = State.NORMAL;
    private float downY;
    /**
     * Which end the current drag works on: true for the header (refresh), false for the footer
     * (load more). It is set in onInterceptTouchEvent and read in onTouchEvent.
     */
    private boolean draggingDown;
    private RefreshListener refreshListener;
    private PageViewListener pageViewListener;

    public NestedRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        triggerHeight = ScreenUtils.dip2px(48);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.cl_infoflow_page_drag, this, false);
        headerText = (TextView) header.findViewById(R.id.textView_infoFlow_drag_refresh);
        // Zero height keeps the header hidden until a drag or a load state gives it height; the
        // footer works the same way.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.recyclerView_infoFlow);
        // Weight 1 lets the list fill whatever space the header and footer leave.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = inflater.inflate(R.layout.cl_infoflow_page_pull, this, false);
        footerText = (TextView) footer.findViewById(R.id.textView_infoFlow_pull_load);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPageViewListener(PageViewListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    /**
     * With notify, DRAG_REFRESHING asks for the first page and PULL_LOADING for more.
     */
    public void setState(State state, boolean notify) {
        // A type of -1 means enter changes only the views. With notify, a PULL_LOADING state
        // reports TYPE_PULL and DRAG_REFRESHING reports TYPE_AUTO_REFRESH.
        enter(state, notify ? (state == State.PULL_LOADING ? TYPE_PULL : TYPE_AUTO_REFRESH) : -1);
    }

    /**
     * The single place state changes: it sizes the header and footer for the state, resets their
     * texts from the drag prompts, and then calls the listener only when type is 0 or more.
     */
    private void enter(State newState, int type) {
        state = newState;
        setHeight(header, newState == State.DRAG_REFRESHING ? triggerHeight : 0);
        setHeight(footer, newState == State.PULL_LOADING ? triggerHeight : 0);
        headerText.setText(R.string.cl_infoflow_refreshing);
        footerText.setText(R.string.cl_infoflow_loading);
        // NORMAL never calls the listener, even when given a type.
        if (type >= 0 && refreshListener != null) {
            if (newState == State.DRAG_REFRESHING) {
                refreshListener.loadPage(type);
            } else if (newState == State.PULL_LOADING) {
                refreshListener.loadMore(type);
            }
        }
    }

    private static void setHeight(View view, int height) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Ends a refresh or a load; shows the list, or the retry view when it is empty, and the
     * "N new" tip for a while.
     */
    public void onLoadFinished(int newCount) {
        // Hides the header and footer before the page decides which view to show.
        enter(State.NORMAL, -1);
        if (pageViewListener == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The list counts as shown only when it has rows; no adapter or an empty one shows the
        // retry view instead.
        if (adapter != null && adapter.getItemCount() > 0) {
            pageViewListener.showRecyclerView();
        } else {
            pageViewListener.showRetryView();
        }
        // A count of 0 or less shows no tip, and so no hide is scheduled.
        if (newCount > 0) {
            pageViewListener.showUpdateTip(newCount, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageViewListener.showUpdateTip(0, false);
                }
            }, TIP_MILLIS);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a load is running, touches go straight to the list, so no new drag can start until
        // onLoadFinished or a NORMAL setState.
        if (state != State.NORMAL) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward move past the slop is taken only when the list cannot scroll further
                // up, that is, when it is already at its top.
                if (dy > touchSlop && !recyclerView.canScrollVertically(-1)) {
                    draggingDown = true;
                    return true;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // An upward move is taken only at the bottom of a non-empty list, so an empty page
                // cannot trigger load more.
                if (dy < -touchSlop && !recyclerView.canScrollVertically(1) && adapter != null && adapter.getItemCount() > 0) {
                    draggingDown = false;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header or footer grows at half the finger distance, measured from the down position
        // saved while intercepting. Example: a 120px drag gives a 60px header, which starts a
        // refresh on release once 60px is at least triggerHeight.
        int height = (int) (Math.abs(ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeight(draggingDown ? header : footer, height);
                if (draggingDown) {
                    headerText.setText(height >= triggerHeight ? R.string.cl_infoflow_release_to_update : R.string.cl_infoflow_refreshing);
                } else {
                    footerText.setText(height >= triggerHeight ? R.string.cl_infoflow_release_to_load_more : R.string.cl_infoflow_loading);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // On release the same height test decides whether to load; a short drag springs
                // back to NORMAL without calling the listener.
                if (height >= triggerHeight) {
                    enter(draggingDown ? State.DRAG_REFRESHING : State.PULL_LOADING, draggingDown ? TYPE_DRAG : TYPE_PULL);
                } else {
                    enter(State.NORMAL, -1);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never loads.
                enter(State.NORMAL, -1);
                return true;
        }
        return true;
    }
}
