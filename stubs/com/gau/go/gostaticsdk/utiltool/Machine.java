/* Stand-in for the statistics SDK's device helper: the SIM's country code. */
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {
    /** The SIM's country ISO; with {@code useLocale} the locale's country when the SIM gives none. */
    public static String getSimCountryIso(Context context, boolean useLocale) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(iso) && useLocale) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null ? "" : iso.toLowerCase(Locale.US);
    }
}
