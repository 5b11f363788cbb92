/*
 * A PreferencesManager under another name that adds no behavior of its own.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;

/**
 * The preferences of a named file, with the same body as PreferencesManager.
 */
public class PreferenceStore extends PreferencesManager {
    public PreferenceStore(Context context, String name) {
        super(context, name);
    }
}
