/*
 * Builds each statistics record as fields joined by "||" and passes it, with its protocol number
 * and FUN_ID, to the statistics SDK's uploadStaticData. One instance is shared. It keeps the
 * application context of the first getInstance call until release drops the instance.
 */
package com.base.statistics;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

/**
 * Formats the app's statistics records, one per call, fields joined by "||", and hands them to
 * the statistics SDK under the product's function id.
 */
public class StatisticsUploader {
    /** The product id the app's statistics and buy-channel SDK are given. */
    private static final int FUN_ID = 1528;
    private static StatisticsUploader instance;

    private final Context context;

    private StatisticsUploader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * While an instance exists, later calls ignore their context argument.
     */
    public static synchronized StatisticsUploader getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsUploader(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Protocol 19: the user type and a config id. */
    public void uploadProtocol19(boolean newUser, int id) {
        // newUser true with id 7 gives the record "1||7".
        upload(19, (newUser ? "1" : "0") + "||" + id);
    }

    /** The result of an A/B config, reported as protocol 19. */
    public void uploadAbtestResult(boolean newUser, int id) {
        uploadProtocol19(newUser, id);
    }

    /**
     * Fields are joined by string concatenation, so a null string appears as "null" in the record.
     */
    public void upload101Statistics(String operation, String object, String entrance, int result, boolean immediately) {
        upload(101, operation + "||" + object + "||" + entrance + "||" + result);
    }

    public void upload103Statistics(String operation, String object, int result, String source) {
        upload(103, operation + "||" + object + "||" + result + "||" + source);
    }

    /** Protocol 103 for the info flow's entrance. */
    public void upload103StatisticsForInfoFlow(String entrance) {
        // Sends "infoflow||<entrance>||0||", with an empty source field.
        upload103Statistics("infoflow", entrance, 0, "");
    }

    /** Protocol 59: a purchase step of one SKU. */
    public void upload59Statistics(String sku, String operation, String result, String orderId, String source) {
        upload(59, sku + "||" + operation + "||" + result + "||" + orderId + "||" + source);
    }

    /**
     * Every public method ends here, so each call sends exactly one record.
     */
    private void upload(int protocol, String data) {
        StatisticsManager.getInstance(context).uploadStaticData(protocol, FUN_ID, data, null);
    }
}
