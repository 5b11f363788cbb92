/*
 * A ContextWrapper that serves CustomResources, built from the base context's resources and
 * assets, as its Resources. ProgressWebView creates its WebView on this wrapper. Component
 * callbacks are registered on the base context, and getApplicationContext returns this wrapper, so
 * code that asks the WebView's context for the application context still gets the custom
 * resources.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;

public class ResourcesContextWrapper extends ContextWrapper {
    private CustomResources customResources;

    public ResourcesContextWrapper(Context base) {
        super(base);
        customResources = new CustomResources(base.getResources(), base.getAssets());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerComponentCallbacks(ComponentCallbacks cb) {
        getBaseContext().registerComponentCallbacks(cb);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterComponentCallbacks(ComponentCallbacks cb) {
        getBaseContext().unregisterComponentCallbacks(cb);
    }


    @Override
    public Resources getResources() {
        return customResources;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
