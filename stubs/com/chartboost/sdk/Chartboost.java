/*
 * Stand-in for the Chartboost ad SDK (com.chartboost.sdk.Chartboost): the lifecycle calls the
 * host makes. No ad is ever on screen, so the back key is never taken.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
