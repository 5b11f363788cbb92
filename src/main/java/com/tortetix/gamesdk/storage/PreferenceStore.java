/*
 * Wraps the SDK's private preferences file in a process-wide singleton that offers boolean and
 * string reads and writes. Every caller goes through getInstance, which ties the store to the
 * application context, so all reads and writes share one SharedPreferences object.
 */
package com.tortetix.gamesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file: flags, the session and the caches.
 */
public class PreferenceStore {
    private static final String FILE = "gomo_sdk";
    private static PreferenceStore sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so a store is
        // still built.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The reference comparison rebuilds the singleton whenever a different application context
        // is passed in.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PreferenceStore(app);
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so a following get
        // sees the value even before the write finishes.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
