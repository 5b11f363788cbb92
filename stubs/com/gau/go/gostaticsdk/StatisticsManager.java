/*
 * Stand-in for the statistics SDK (com.gau.go.gostaticsdk): a small working replacement.
 * Each record handed to it is kept in memory (getRecords) and appended to the app's file
 * "statistics.log" in its files folder, where a run or a test can read it. Nothing is sent.
 */
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final List<String> RECORDS = new ArrayList<>();
    private static StatisticsManager sInstance;
    private static String sPackageName;
    private static String sChannel;

    private final Context context;
    private boolean logEnabled;

    private StatisticsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initBasicInfo(String packageName, String channel, String providerAuthority) {
        sPackageName = packageName;
        sChannel = channel;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    /** A stable id for this install, generated once and kept in the SDK's prefs. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
        String id = prefs.getString("goid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", id).apply();
        }
        return id;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public void uploadStaticData(int logId, int funId, String data, OnInsertDBListener listener) {
        record(logId + "||" + funId + "||" + data);
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data, OnInsertDBListener listener,
                                           OptionBean option) {
        record(logId + "||" + funId + "||" + data + "||" + option);
    }

    public void destory() {
        synchronized (StatisticsManager.class) {
            sInstance = null;
        }
    }

    /** The records kept so far, oldest first, each "logId||funId||data[||option]". */
    public static List<String> getRecords() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    private void record(String line) {
        synchronized (RECORDS) {
            RECORDS.add(line);
        }
        if (logEnabled) {
            Log.d(TAG, line);
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "statistics.log"), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "record not written", e);
        }
    }
}
