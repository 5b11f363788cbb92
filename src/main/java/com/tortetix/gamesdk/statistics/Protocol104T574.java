/*
 * Formats one statistics record per call and passes it to StatisticsManager with log id 104 and
 * function id 574. Every overload and alias ends up in the five-argument upload, which fills in
 * code 0 and message "" when they are left out.
 */
package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;

/**
 * Protocol 104, function 574: one record per call, "type||state||code||message", handed to the
 * statistics SDK.
 */
public class Protocol104T574 {
    private static final int LOG_ID = 104;
    private static final int FUN_ID = 574;

    public enum Type {
        third_login_opt, third_login_state, facebook_share, facebook_invite, dns_exce, interface_time, au_opt,
        get_openid, gp_pay_preorder, gp_pay_check, gp_pay_delivery, gp_pay_state, gp_pay_patcher
    }

    public static void upload(Context context, Type type, String state) {
        upload(context, type, state, 0, "");
    }

    public static void upload(Context context, Type type, String state, String message) {
        upload(context, type, state, 0, message);
    }

    public static void upload(Context context, Type type, String state, int code, String message) {
        // A null context falls back to GameSdkApi.sContext; when that is also null, the record
        // only goes to the error log.
        Context target = context != null ? context : GameSdkApi.sContext;
        // For example, Type.gp_pay_state, state "fail", code 3 and message "x" give
        // "gp_pay_state||fail||3||x". A null state or message appears as "null".
        String data = type.name() + "||" + state + "||" + code + "||" + message;
        if (target == null) {
            GomoLogger.error("Protocol104T574", "no context, record dropped: " + data);
            return;
        }
        StatisticsManager.getInstance(target).uploadStaticData(LOG_ID, FUN_ID, data, null);
    }

    public static void uploadWithMessage(Context context, Type type, String state, String message) {
        upload(context, type, state, message);
    }

    public static void uploadWithCode(Context context, Type type, String state, int code, String message) {
        upload(context, type, state, code, message);
    }

    /**
     * record and recordWithDetail are aliases of the three- and four-argument upload.
     */
    public static void record(Context context, Type type, String state) {
        upload(context, type, state);
    }

    public static void recordWithDetail(Context context, Type type, String state, String detail) {
        upload(context, type, state, detail);
    }
}
