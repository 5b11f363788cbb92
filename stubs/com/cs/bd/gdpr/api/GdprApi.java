/*
 * Stand-in for the GDPR SDK (com.cs.bd.gdpr.api.GdprApi): keeps the configuration it is given.
 */
package com.cs.bd.gdpr.api;

import android.app.Application;

import com.cs.bd.gdpr.core.GdprConfig;

public class GdprApi {
    private static final GdprApi INSTANCE = new GdprApi();
    private GdprConfig config;

    public static GdprApi getInstance() {
        return INSTANCE;
    }

    public void init(Application application, GdprConfig config) {
        this.config = config;
    }

    public GdprConfig getConfig() {
        return config;
    }
}
