/*
 * Forwards a configuration change to the float layout, passing only the new orientation so the
 * layout can place itself again.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.res.Configuration;

import com.cs.bd.infoflow.sdk.core.widget.FloatLayout;

/**
 * Keeps a float window placed for the current orientation.
 */
public class RingViewHelper {
    public void onConfigurationChanged(FloatLayout layout, Configuration newConfig) {
        layout.relayout(newConfig.orientation);
    }
}
