/*
 * Stand-in for the Facebook SDK's internal utility class (obfuscated com.facebook.internal.aa, a
 * plain stand-in): c(Activity) names the activity for app events.
 */
package com.facebook.internal;

import android.app.Activity;

public final class aa {
    public static String c(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
