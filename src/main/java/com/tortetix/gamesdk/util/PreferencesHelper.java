/*
 * Keeps pending orders in their own private preferences file, apart from the SDK flags, behind a
 * singleton bound to the application context. Callers store, read and remove one order per key,
 * and getAll lists every stored order, for example to go through them again.
 */
package com.tortetix.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The store of unfinished orders: a preferences file holding only order JSON.
 */
public class PreferencesHelper {
    private static final String FILE = "gomo_pay_orders";
    private static PreferencesHelper sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private PreferencesHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reference comparison: a different application context replaces the singleton, and the
        // new one opens the same file again.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PreferencesHelper(app);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        // Removing a key that is absent leaves the file unchanged; like putString, the change is
        // applied in the background.
        prefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        // The returned map is for reading only; changing it does not change the file.
        return prefs.getAll();
    }
}
