/*
 * Resolves resource ids by name and type against the host package's Resources. It works through
 * one shared instance tied to the application context.
 */
package com.tortetix.gamesdk.resource;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host app's package.
 */
public class ResourceResolver {
    private static ResourceResolver sInstance;

    private final Context context;

    private ResourceResolver(Context context) {
        this.context = context;
    }

    public static synchronized ResourceResolver getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The instance is rebuilt whenever a call brings a different context, so only the most
        // recent one is kept.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new ResourceResolver(app);
        }
        return sInstance;
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    /**
     * An unknown name gives id 0 from getIdentifier, and getString then throws
     * Resources.NotFoundException.
     */
    public String getString(String name) {
        return context.getString(getIdentifier(name, "string"));
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
