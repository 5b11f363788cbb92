/*
 * Turns each float action into one bar_action statistic, with drag when fullScreen is true and tap
 * otherwise.
 */
package com.cs.bd.infoflow.sdk.core.statistics;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.bar.BarActionListener;

/**
 * Records each tap (fullScreen false) or drag (true) on the float.
 */
public class DefaultBarActionListener implements BarActionListener {
    @Override
    public void onAction(Context context, boolean fullScreen) {
        InfoFlowStatistics.upload(context, "bar_action", fullScreen ? "drag" : "tap");
    }
}
