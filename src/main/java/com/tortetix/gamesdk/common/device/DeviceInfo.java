/*
 * Reads the device's ANDROID_ID and returns it in a JSON object under "id", together with
 * Build.MODEL under "model" and Build.VERSION.RELEASE under "os".
 */
package com.tortetix.gamesdk.common.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            // If ANDROID_ID comes back null, put drops the "id" key instead of storing a null
            // value.
            info.put("id", getDeviceId(context));
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // never happens with these values
        }
        return info;
    }
}
