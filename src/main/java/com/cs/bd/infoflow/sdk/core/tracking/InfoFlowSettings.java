/*
 * Keeps the SDK's persistent state in one private preferences file, reached through a single
 * process-wide instance. Each setter puts into the shared PreferencesManager editor and applies at
 * once, except setInstantWidgetOn, which waits for apply or notifyInstantWidgetChanged. Per-page
 * counters and stay times use a prefix plus the page's sender as key, and the clear methods remove
 * only the keys of senders that InfoPage.values() lists. Getters read saved values only, so a put
 * that is not yet applied is not seen.
 */
package com.cs.bd.infoflow.sdk.core.tracking;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.util.PreferencesManager;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * The SDK's stored state: the A/B reply and float choice, switches, the guide, stay times and
 * counts not yet uploaded.
 */
public class InfoFlowSettings {
    private static final String FILE = "cl_infoflow_settings";
    /**
     * Created once by getInstance; volatile so the double-checked lock publishes a fully built
     * object to other threads.
     */
    private static volatile InfoFlowSettings instance;

    private final Context context;
    private final PreferencesManager prefs;

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static InfoFlowSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoFlowSettings.class) {
                if (instance == null) {
                    instance = new InfoFlowSettings(context);
                }
            }
        }
        return instance;
    }

    private InfoFlowSettings(Context context) {
        // Keeps the application context, so holding this singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        prefs = new PreferencesManager(this.context, FILE);
    }

    public PreferencesManager getPreferences() {
        return prefs;
    }

    public Context getContext() {
        return context;
    }

    private void putString(String key, String value) {
        prefs.putString(key, value);
        prefs.apply();
    }

    private void putInt(String key, int value) {
        prefs.putInt(key, value);
        prefs.apply();
    }

    private void putLong(String key, long value) {
        prefs.putLong(key, value);
        prefs.apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    private void remove(String... keys) {
        for (String key : keys) {
            prefs.remove(key);
        }
        prefs.apply();
    }

    /**
     * Gives null when the key was never saved, so a stored 0 and no value can be told apart; for
     * example, a page with no pending clicks yields null, not 0.
     */
    private Integer getInteger(String key) {
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    /**
     * "1" bar, "2" ring; null when none was chosen (the bar shows then).
     */
    public String getFloatId() {
        return prefs.getString("float_id", null);
    }

    public void setFloatId(String floatId) {
        putString("float_id", floatId);
    }

    /**
     * Gives -1 while no remark has been saved.
     */
    public int getBarRemark() {
        return prefs.getInt("bar_remark", -1);
    }

    public void setBarRemark(int remark) {
        putInt("bar_remark", remark);
    }

    public int getStatisticsId() {
        return prefs.getInt("statistics_id", 0);
    }

    public void setStatisticsId(int id) {
        putInt("statistics_id", id);
    }

    // float

    /**
     * Counts a trigger of the bar; from then on its guide is not shown.
     */
    public void recordBarTriggered() {
        // Both changes share one editor and one apply, so the count and the guide flag are saved
        // together; the count starts from 0 when absent.
        prefs.putInt("bar_triggered", prefs.getInt("bar_triggered", 0) + 1);
        prefs.putBoolean("guide_shown", true);
        prefs.apply();
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide_shown", false);
    }

    /**
     * Defaults to on when never saved; a value put by setInstantWidgetOn is read here only after
     * it has been applied.
     */
    public boolean isInstantWidgetOn() {
        return prefs.getBoolean("instant_widget_on", true);
    }

    /**
     * Kept until apply or notifyInstantWidgetChanged saves it.
     */
    public void setInstantWidgetOn(boolean on) {
        prefs.putBoolean("instant_widget_on", on);
    }

    public void apply() {
        prefs.apply();
    }

    /**
     * Saves and lets the running SDK show or hide the float accordingly.
     */
    public void notifyInstantWidgetChanged() {
        prefs.apply();
        // The float is rechecked only when Wrappers.getSafe finds an IEnvHelper; otherwise this
        // call only saves.
        if (Wrappers.getSafe(IEnvHelper.class) != null) {
            InfoFlowCore.getInstance().checkFloat();
        }
    }

    public boolean isAdEnabled() {
        return prefs.getBoolean("ad_enabled", false);
    }

    public void setAdEnabled(boolean enabled) {
        putBoolean("ad_enabled", enabled);
    }

    // feed screen

    public boolean shouldAskBeforeLeave() {
        return prefs.getBoolean("ask_before_leave", true);
    }

    public void setAskBeforeLeave(boolean ask) {
        putBoolean("ask_before_leave", ask);
    }

    /**
     * The host's exit listener, when it set one, is told of every close of the feed screen.
     */
    public boolean shouldNotifyExit() {
        return true;
    }

    public Integer getPendingScrollCount(String sender) {
        return getInteger("pending_scroll_" + sender);
    }

    public void savePendingScrollCount(String sender, int count) {
        putInt("pending_scroll_" + sender, count);
    }

    public Integer getPendingClickCount(String sender) {
        return getInteger("pending_click_" + sender);
    }

    public void savePendingClickCount(String sender, int count) {
        putInt("pending_click_" + sender, count);
    }

    public void clearPendingScrollCounts() {
        clearPrefix("pending_scroll_");
    }

    public void clearPendingClickCounts() {
        clearPrefix("pending_click_");
    }

    /**
     * Keys are built from each InfoPage's sender, so a key saved under a sender that no InfoPage
     * has is left in place; all removals go out in one apply.
     */
    private void clearPrefix(String prefix) {
        for (InfoPage page : InfoPage.values()) {
            prefs.remove(prefix + page.getSender());
        }
        prefs.apply();
    }

    // stay times

    public void addMainPageStayTime(String sender, long millis) {
        // Adds to the saved total, starting from 0 when none exists; for example, 1500 saved plus
        // 2000 stores 3500.
        Long time = getMainPageStayTime(sender);
        putLong("main_stay_" + sender, (time != null ? time : 0L) + millis);
    }

    public Long getMainPageStayTime(String sender) {
        return prefs.contains("main_stay_" + sender) ? prefs.getLong("main_stay_" + sender, 0L) : null;
    }

    public void clearMainPageStayTimes() {
        clearPrefix("main_stay_");
    }

    public void addPlayPageStayTime(long millis) {
        // Unlike the per-page times, this total has no null state: an absent value reads as 0L.
        putLong("play_stay", getPlayPageStayTime() + millis);
    }

    public long getPlayPageStayTime() {
        return prefs.getLong("play_stay", 0L);
    }

    public void clearPlayPageStayTime() {
        remove("play_stay");
    }

    /**
     * Null removes the key, so getPlayPageOrdinal then returns null rather than an old ordinal.
     */
    public void setPlayPageOrdinal(Integer ordinal) {
        if (ordinal != null) {
            putInt("play_ordinal", ordinal);
        } else {
            remove("play_ordinal");
        }
    }

    public Integer getPlayPageOrdinal() {
        return getInteger("play_ordinal");
    }
}
