/*
 * Looks up the resources on every query instead of caching the metrics, so results follow rotation
 * and other configuration changes.
 */
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion, from the context given to {@link #init}, else the system resources.
 */
public class ScreenUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Resources resources() {
        return sContext != null ? sContext.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    public static boolean isPortrait() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return resources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(int dp) {
        // Adds 0.5 before truncating, so the value rounds: 10 dp at density 2.625 is 26.25, plus
        // 0.5 is 26.75, which truncates to 26 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
