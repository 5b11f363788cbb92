/*
 * Joins the five purchase fields with "||" into one record and uploads it through the statistics
 * manager under log id 59 and function id 574.
 */
package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

/**
 * Protocol 59, the purchase record: "sku||operation||result||orderId||source".
 */
public class StatisticsHelper {
    private static final int LOG_ID = 59;
    private static final int FUN_ID = 574;

    public static void upload(Context context, String sku, String operation, String result, String orderId,
                              String source) {
        // A null field becomes the text "null" through string concatenation, and a field that
        // itself contains "||" shifts every later field.
        String data = sku + "||" + operation + "||" + result + "||" + orderId + "||" + source;
        StatisticsManager.getInstance(context).uploadStaticData(LOG_ID, FUN_ID, data, null);
    }
}
