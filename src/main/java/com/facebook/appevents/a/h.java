/*
 * Classifies who launched an activity: h.a.a returns null for a launch from the app itself or from
 * an unknown caller. Otherwise it records the calling package and whether the intent carries
 * app-link data, and toString gives the form g prints as source.
 */
package com.facebook.appevents.a;

import android.app.Activity;
import android.content.Intent;

/**
 * What launched an activity: the calling app, and whether an app link opened it.
 */
class h {
    private final String callingPackage;
    private final boolean openedByAppLink;

    private h(String callingPackage, boolean openedByAppLink) {
        this.callingPackage = callingPackage;
        this.openedByAppLink = openedByAppLink;
    }

    @Override
    public String toString() {
        return (openedByAppLink ? "Applink(" : "Unclassified(") + callingPackage + ")";
    }

    static class a {
        /** The source of the activity, or null when no other app started it. */
        static h a(Activity activity) {
            String callingPackage = activity.getCallingPackage();
            // getCallingPackage is set only for activities started for a result, so other launches
            // read as null here and give no source.
            if (callingPackage == null || callingPackage.equals(activity.getPackageName())) {
                return null;
            }
            Intent intent = activity.getIntent();
            // Example: a launch from com.example.app whose intent has al_applink_data prints
            // Applink(com.example.app).
            return new h(callingPackage, intent != null && intent.hasExtra("al_applink_data"));
        }
    }
}
