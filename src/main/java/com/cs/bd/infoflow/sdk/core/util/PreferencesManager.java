/*
 * Reads go straight to one private SharedPreferences file. Every put and remove goes into one
 * lazily made editor, which commit or apply then saves and drops, so the next write starts a fresh
 * editor. Several writes made before one apply are saved together.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one file; puts collect in an editor until commit or apply.
 */
public class PreferencesManager {
    protected final SharedPreferences prefs;
    /**
     * Null while nothing is pending. Shared by all callers, so writes from different places are
     * saved by whichever apply or commit comes next.
     */
    private SharedPreferences.Editor editor;

    public PreferencesManager(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads writing at the same moment get the same editor rather than two.
     */
    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        edit().putFloat(key, value);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void remove(String key) {
        edit().remove(key);
    }

    /**
     * Reflects saved values only; a key that was put but not yet applied is not found.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Writes synchronously and ignores the returned result; apply below saves in the background.
     */
    public synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
