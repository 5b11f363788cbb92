/*
 * Stand-in for the intowow ad SDK (com.intowow.sdk.I2WAPI): the init and activity calls the
 * host makes.
 */
package com.intowow.sdk;

import android.content.Context;

public class I2WAPI {
    public static void init(Context context, boolean testMode, boolean autoLoad) {
    }

    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }
}
