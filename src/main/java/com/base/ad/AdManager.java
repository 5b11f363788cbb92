/*
 * Stores the ad buy channel, user type and advertising id in a private prefs file. Each setter
 * opens that file through prefs and commits its edit with apply, which updates the in-memory copy
 * at once and writes to disk later.
 */
package com.base.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the buy channel, user type and advertising id the app's ads are requested with, in the
 * prefs file "ad_manager".
 */
public class AdManager {
    /**
     * Set by init to the application context; the setters use the context they are passed instead.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setBuyChannel(Context context, String buyChannel, int userFrom) {
        prefs(context).edit().putString("buy_channel", buyChannel).putInt("user_from", userFrom).apply();
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        prefs(context).edit().putString("advertising_id", advertisingId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_manager", Context.MODE_PRIVATE);
    }
}
