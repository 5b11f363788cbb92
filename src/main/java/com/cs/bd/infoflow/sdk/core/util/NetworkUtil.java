/*
 * Reports the kind of active network and the SIM's country from system services.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * "WIFI", "MOBILE", or "NONE" when no network is connected.
     */
    @SuppressWarnings("deprecation")
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // No active network, or one that is not yet connected, counts as none.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Every connected type other than Wi-Fi, such as ethernet, is reported as MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        } catch (SecurityException e) {
            return "NONE";
        }
    }

    public static String getSimRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // May be empty when no SIM is present; null only when the service is unavailable.
        return tm != null ? tm.getSimCountryIso() : null;
    }
}
