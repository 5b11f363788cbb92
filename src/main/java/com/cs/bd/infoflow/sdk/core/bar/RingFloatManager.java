/*
 * Manages a floating ring as one float implementation. The ring view is built the first time
 * show() or hide() needs it, and tapping it opens the info flow edge. Its side, transparency and
 * vibration settings live in a preference store named ring_config. show() and hide() first call
 * the base class and then act on the view only if it could be built.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.support.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.helper.RingViewHelper;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.PreferenceStore;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowRingSettingActivity;

public class RingFloatManager extends InfoFlowFloat.FloatImpl {

    private HandRingFloatView ringView;
    private PreferenceStore ringConfig;
    private InfoFlowSettings settingsManager;

    RingFloatManager() {
        super("RingFloat");
    }

    @Nullable
    private HandRingFloatView getRingView() {
        // The view is built once and cached. If building it throws, the error is logged, the field
        // stays null, getRingView() returns null, and the next call tries again.
        if (ringView == null) {
            try {
                ringView = new HandRingFloatView(appContext, new Callback<Void>() {
                    @Override
                    public void call(Void params) {
                        // A tap on the ring opens the info flow edge, looked up from the
                        // application context at the time of the tap.
                        Edge.INFO_FLOW.getImpl(appContext).open();
                    }
                }, this);
                ringView.setHelper(new RingViewHelper());
            } catch (Throwable e) {
                Logger.error("RingFloat", "getHandRingView: 生成吊环发生异常", e);
            }
        }
        return ringView;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        InfoFlowEdgeImpl edge = Edge.INFO_FLOW.getImpl(appContext);

        settingsManager = InfoFlowSettings.getInstance(appContext);

        // Every ring getter and setter below reads this store, so onCreate() must run before any of
        // them, or they fail on a null field.
        ringConfig = new PreferenceStore(InfoFlowSettings.getInstance(appContext).getContext(), "ring_config");
    }

    @Override
    public void openSettings(boolean fromClient) {
        InfoFlowRingSettingActivity.startActivity(appContext, fromClient);
    }

    @Override
    public void show() {
        super.show();

        HandRingFloatView ringView = getRingView();

        // Adds the ring to its window and logs when that succeeded.
        if (ringView != null && ringView.show()) {
            Logger.info("RingFloat", "show: 判定展示吊环成功");
        }
    }

    @Override
    public void hide() {
        super.hide();

        HandRingFloatView ringView = getRingView();

        // The null check covers a view that failed to build; getRingView() may also build the view
        // here only so that it can be hidden.
        if (ringView != null) ringView.hide();
    }

    /**
     * close() only hides the ring; the cached view and the stored settings are kept.
     */
    public void close() {
        hide();
    }

    public boolean isRingRight() {
        // When nothing has been stored yet, the ring is on the right side (true).
        return ringConfig.getBoolean("is_ring_right", true);
    }

    public void setRingRight(boolean ringRight) {
        ringConfig.putBoolean("is_ring_right", ringRight);
        ringConfig.apply();
    }

    public int getRingTransparency() {
        // Falls back to 60 when nothing is stored; setRingTransparency stores any int without a
        // range check.
        return ringConfig.getInt("ring_transparency", 60);
    }

    public void setRingTransparency(int transparency) {
        ringConfig.putInt("ring_transparency", transparency);
        ringConfig.apply();
    }

    public boolean isVibrateOn() {
        // Vibration counts as on (true) until setVibrateOn(false) is stored.
        return ringConfig.getBoolean("is_vibrate_on", true);
    }

    public void setVibrateOn(boolean isVibrateOn) {
        ringConfig.putBoolean("is_vibrate_on", isVibrateOn);
        ringConfig.apply();
    }
}
