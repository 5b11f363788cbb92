/*
 * Analytics setup for the app context and a helper formatting today's date.
 */
package com.melvalia.voxel.util;

import android.content.Context;

import com.base.statistics.StatisticsUploader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsInitializer {

    /** Prepares analytics for the main process: the statistics uploader for the app context. */
    public static void init(Context context) {
        // Only the side effect of getInstance matters; passing the application context keeps any
        // activity from being held.
        StatisticsUploader.getInstance(context.getApplicationContext());
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        // Locale.US keeps ASCII digits in any device locale; the day follows the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
