/*
 * Reads device facts: the ANDROID_ID setting, the app's version code through CommerceAppInfo, and
 * the time-zone offset.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.provider.Settings;

import com.cs.bd.commerce.util.CommerceAppInfo;

import java.util.TimeZone;

public class DeviceUtil {
    public static String getAid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        return CommerceAppInfo.getVersionCode(context);
    }

    /**
     * The default time zone's current offset from UTC in whole hours.
     */
    public static int getZoneOffset() {
        // Integer division truncates toward zero, and the offset includes any daylight saving now
        // in force; for example UTC+5:30 gives 5 and UTC-3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
