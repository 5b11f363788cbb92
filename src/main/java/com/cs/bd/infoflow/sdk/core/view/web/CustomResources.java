/*
 * Builds a Resources that reads from the given AssetManager while keeping the display metrics and
 * configuration of an existing Resources, so sizes and the locale match the caller's.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Resources over the given assets, with the display and configuration of the given resources.
 */
public class CustomResources extends Resources {
    @SuppressWarnings("deprecation")
    public CustomResources(Resources res, AssetManager assets) {
        super(assets, res.getDisplayMetrics(), res.getConfiguration());
    }
}
