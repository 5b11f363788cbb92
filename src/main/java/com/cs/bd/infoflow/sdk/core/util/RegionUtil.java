/*
 * Resolves a country code from the SIM, falling back to the default locale; each source is
 * returned as it comes, with no change of case.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class RegionUtil {
    /**
     * The SIM's country, else the locale's; never null.
     */
    public static String getCountry(Context context) {
        String country = NetworkUtil.getSimRegion(context);
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null ? country : "";
    }
}
