/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource): the
 * lifecycle calls the host makes.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    /**
     * Empty here, whereas IronSource's own call passes the activity's resume on to its SDK.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
