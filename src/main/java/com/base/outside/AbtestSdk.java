/*
 * Fetches remote A/B test configurations for several features and turns each reply into values
 * kept in the "VoxelDoodle" shared preferences, which static getters read back, mostly through
 * in-memory caches. Each request method, once past its own checks, passes a test id, the buy
 * channel and an anonymous AbtestCallback to requestAbtest. requestAbtest gathers upgrade data
 * through buildUpgradeInfo, builds a service with buildService, hands that service to the callback
 * and starts the request. The callback's reply handler parses the reply, retries later on
 * unexpected statuses and, on status 200, calls the subclass's onResult with the config array and
 * the filter and test ids. Getters return their defaults until the matching handler has written,
 * and once a getter has cached a value, later writes reach it only through handlers that also set
 * the cache field.
 */
package com.base.outside;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.base.statistics.StatisticsUploader;
import com.melvalia.voxel.BuildConfig;
import com.melvalia.voxel.GameApplication;
import com.gau.utils.net.request.THttpRequest;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.abtestcenter.exception.ParamException;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AbtestSdk {
    public static final String TAG = AbtestSdk.class.getSimpleName();
    /**
     * Sent to the service builder in buildService on every request; public and non-final, so other
     * code can change them before a request is built.
     */
    public static int appId = 0x111;
    public static int productId = 0x16c;

    /**
     * Base for each request's handler: it receives the raw reply text through a(String) and keeps
     * the service it was started with so it can reissue the same request. Subclasses supply only
     * onResult; onError and onParseError are empty hooks they may override.
     */
    public static abstract class AbtestCallback implements AbtestCenterService.a {
        /**
         * Set by requestAbtest before the request starts; if it is still null when a reply
         * arrives, no retry is scheduled.
         */
        private AbtestCenterService service;

        private void setService(AbtestCenterService service) {
            this.service = service;
        }

        /**
         * Called from requestAbtest when starting the service throws ParamException; the retry
         * path in retryLater only prints that exception and never reaches this hook.
         */
        protected void onError(ParamException e) {

        }

        /**
         * Receives the "cfgs" array from a status 200 reply; a JSONException thrown here is caught
         * in a(String) and passed to onParseError, so subclasses can use the throwing getters to
         * abandon a malformed reply.
         */
        protected abstract void onResult(JSONArray infos, int filterId, int abtestId) throws JSONException;

        protected void onParseError(JSONException e) {

        }

        @Override
        public void a(String s) {
            if (service != null) {
                service.a();
            }

            if (TextUtils.isEmpty(s)) {
                return;
            }

            JSONObject root;
            int status;
            JSONArray infos;
            JSONObject rsps;
            int filterId;
            int abId;
            JSONTokener jsonTokener = new JSONTokener(s);
            try {
                root = (JSONObject) jsonTokener.nextValue();
                status = ((Integer) root.opt("status")).intValue();
                switch (status) {
                    default:
                        // any failure other than 400 is requested again later
                        if (service != null) {
                            retryLater(service);
                        }
                        break;
                    case 400:
                        break;
                    case 200:
                        JSONObject datas = (JSONObject) root.opt("datas");
                        rsps = (JSONObject) datas.opt("infos");
                        infos = (JSONArray) rsps.opt("cfgs");
                        Object object = rsps.opt("filter_id");
                        if (object == null) {
                            // A missing filter_id or abtest_id becomes 0, so onResult always gets
                            // numbers; for example infos {"cfgs":[...],"abtest_id":7} gives
                            // filterId 0 and abId 7.
                            filterId = 0;
                        } else {
                            filterId = ((Integer) object).intValue();
                        }

                        object = rsps.opt("abtest_id");
                        if (object == null) {
                            abId = 0;
                        } else {
                            abId = ((Integer) object).intValue();
                        }

                        onResult(infos, filterId, abId);
                        break;
                }
            } catch (JSONException e) {
                // Unparsable replies and JSONExceptions thrown from onResult both end here, and
                // unlike unexpected statuses they schedule no retry.
                onParseError(e);
                e.printStackTrace();
            }
        }

        /**
         * Reposts the same start call, on the same service and callback, to the main thread after
         * 70000 ms (70 seconds); each further unexpected status schedules another one, so retries
         * go on as long as the server keeps answering that way.
         */
        private void retryLater(final AbtestCenterService service) {
            GameApplication.postToMainThreadDelayed(new Runnable() {
                public void run() {
                    try {
                        service.a(com.base.outside.AbtestSdk.AbtestCallback.this);
                    } catch (ParamException e) {
                        e.printStackTrace();
                    }
                }
            }, 70000L);
        }
    }

    /**
     * Value holder filled by buildUpgradeInfo and read field by field in buildService.
     */
    private static class UpgradeInfo {
        String androidId;
        int upgradeDays;
        int upgradeType;

        public UpgradeInfo(String androidId, int upgradeDays, int upgradeType) {
            this.androidId = androidId;
            this.upgradeDays = upgradeDays;
            this.upgradeType = upgradeType;
        }

        public String getAndroidId() {
            return androidId;
        }

        public int getUpgradeDays() {
            return upgradeDays;
        }

        public int getUpgradeType() {
            return upgradeType;
        }
    }

    /**
     * JSON field names looked up in the cfgs entries: sortKeyPrefix is joined with 1, 2, 3 and so
     * on, while timeSplitKey, videoSourceKey and videoIdKey are read directly by the handlers
     * below.
     */
    private static String adLayoutKey = "ad_layout";
    private static String sortKeyPrefix = "sort";
    private static String timeSplitKey = "time_split";
    private static String switchKey = "switch";
    private static String videoSourceKey = "video_source";
    private static String videoIdKey = "video_id";

    /**
     * Stores one string per cfgs entry that carries video_source, under "video_id_prefix" plus the
     * source, with video_id as the value or an empty string when video_id is absent. For example
     * {"video_source":"a","video_id":"p1"} yields video_id_prefixa = p1, and a later entry with
     * the same source overwrites it within the same commit.
     */
    public static void requestExtraConfig(final Context appContext, String buyChannel) {
        requestAbtest(appContext, 376, buyChannel, new AbtestCallback() {

            protected void onResult(JSONArray infos, int filterId, int abId) throws JSONException {
                SharedPreferences.Editor sharedPreferencesEditor = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).edit();
                if (infos.length() <= 0) {
                    return;
                }

                // An empty array has already returned above, so it uploads nothing and writes
                // nothing.
                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), abId);
                for (int j = 0; j < infos.length(); j++) {
                    JSONObject videoChoiceObj = (JSONObject) infos.opt(j);
                    if (videoChoiceObj == null || !videoChoiceObj.has(videoSourceKey)) {
                        continue;
                    }
                    String videoSource = videoChoiceObj.optString(videoSourceKey);
                    String videoIdPrefix = videoChoiceObj.optString(videoIdKey);
                    sharedPreferencesEditor.putString("video_id_prefix" + videoSource, videoIdPrefix);
                }
                sharedPreferencesEditor.commit();
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {
            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {
            }

        });

    }

    private static int retryCount = 0;

    public static void requestAbtestConfig(final Context appContext, String buyChannel) {
        // At most three requests per process: retryCount passes 0, 1 and 2, then blocks. An empty
        // buy channel returns before counting, so it uses no attempt.
        if (retryCount > 2 || TextUtils.isEmpty(buyChannel)) {
            return;
        }
        retryCount++;
        // The counter rises when a request is sent, not when one fails, so three calls use up the
        // budget even if all three succeed.
        requestAbtest(appContext, 178, buyChannel, new AbtestCallback() {

            // An empty array clears video_choices to an empty string and returns before the
            // upload, leaving any earlier abtest_id in place.
            protected void onResult(JSONArray infos, int filterId, int abId) throws JSONException {
                SharedPreferences.Editor sharedPreferencesEditor = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).edit();
                if (infos.length() <= 0) {
                    sharedPreferencesEditor.putString("video_choices", "");
                    sharedPreferencesEditor.commit();
                    return;
                }
                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), abId);
                JSONObject infoJson = (JSONObject) infos.opt(0);
                // For example {"sort1":"b","sort2":"a","sort4":"c"} gives "b,a": the loop stops at
                // the missing sort3, so sort4 is never read, and with no sort1 the result is an
                // empty string.
                StringBuffer choices = new StringBuffer();
                // collects sort1, sort2, ... until the first missing key
                for (int j = 0; infoJson.has(sortKeyPrefix + String.valueOf((j + 1))); j++) {
                    if (choices.length() > 0) {
                        choices.append(',');
                    }
                    choices.append(infoJson.optString(sortKeyPrefix + String.valueOf(j + 1)));
                }
                sharedPreferencesEditor.putString("video_choices", choices.toString());
                sharedPreferencesEditor.putInt("abtest_id", abId);
                sharedPreferencesEditor.commit();
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });

    }

    /**
     * Stores time_split of the first cfgs entry as bot_banner_reload_delay, or -1 when the array
     * is empty or the key is absent. Because the stored default is also -1, a first reply without
     * time_split writes nothing. apply saves in the background, unlike the commit calls elsewhere,
     * and no statistics are uploaded for this test.
     */
    public static void requestInterstitialWildConfig(final Context appContext, String buyChannel) {
        requestAbtest(appContext, 385, buyChannel, new AbtestCallback() {

            @Override
            protected void onResult(JSONArray infos, int filterId, int abId) throws JSONException {
                int reloadDelay = -1;
                if (infos.length() > 0) {
                    JSONObject infoJson = (JSONObject) infos.opt(0);
                    if (infoJson.has(timeSplitKey)) {
                        // getInt throws JSONException if time_split is present but not numeric,
                        // which ends the handler before anything is stored.
                        reloadDelay = infoJson.getInt(timeSplitKey);
                    }
                }
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
                int reloadDelayStored = sharedPreferences.getInt("bot_banner_reload_delay", -1);
                if (reloadDelay != reloadDelayStored) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("bot_banner_reload_delay", reloadDelay);
                    editor.apply();
                }

            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });
    }

    /**
     * Holds interstitial_wild once read; -1 marks it unread.
     */
    private static volatile int interstitialWildCache = -1;

    /**
     * Reads the preference once, defaulting to 0, and returns true only for 1. No handler in this
     * class sets this cache, so once it holds any value other than -1, later changes to
     * interstitial_wild are not picked up.
     */
    @Keep
    public static boolean isInterstitialWild(Context appContext) {
        if (interstitialWildCache == -1) {
            interstitialWildCache = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).getInt("interstitial_wild", 0);
        }
        Log.d("ad_sdk", "isInterstitialWild: 启动全屏ab测试结果：展示 = " + (interstitialWildCache == 1));
        return interstitialWildCache == 1;
    }

    public static void requestSubscriptionWildConfig(final Context appContext, String buyChannel) {
        // Only the first cfgs entry is read, and a missing entry, cfg_id or function_switch throws
        // JSONException, so nothing is stored or uploaded. The cache takes the new function_switch
        // at once, while the preference and config id are written only when the value differs from
        // the stored one. Unlike the earlier handlers, the upload sends cfg_id rather than
        // abtest_id.
        requestAbtest(appContext, 599, buyChannel, new AbtestCallback() {

            @Override
            protected void onResult(JSONArray cfgs, int filterId, int abId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abId + "backgrounds cfgs = " + cfgs);

                SharedPreferences prefs = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                //处理获取的一层json数据
                JSONObject cfgJobj = cfgs.getJSONObject(0);
                int cfgid = cfgJobj.getInt("cfg_id");
                subscriptionWildCache = cfgJobj.getInt("function_switch");
                if (subscriptionWildCache != prefs.getInt("subscription_wild", 1))//数据改变就存储
                {
                    editor.putInt("subscription_wild", subscriptionWildCache);
                    editor.putInt("subscription_wild_abconfig_id", cfgid);
                    editor.commit();
                }

                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), cfgid);
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });
    }


    /**
     * Stays -1 until GetSubscriptionAbtest reads the preference or the handler sets it.
     */
    private static volatile int subscriptionWildCache = -1;

    // -1 means the value has not been loaded yet
    @Keep
    public static int GetSubscriptionAbtest(Context appContext) {
        if (subscriptionWildCache == -1) {
            // The default 1 matches the default the handler compares against, so a first reply of
            // 1 writes nothing and this still returns 1.
            subscriptionWildCache = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).getInt("subscription_wild", 1);
        }
        return subscriptionWildCache;
    }

    public static void requestSubscriptionPatternConfig(final Context appContext, String buyChannel) {
        // Same flow as the subscription_wild handler with test 605, key subscription_pattern and a
        // default of 0 shared by the cache, the preference check and the getter.
        requestAbtest(appContext, 605, buyChannel, new AbtestCallback() {

            @Override
            protected void onResult(JSONArray cfgs, int filterId, int abId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abId + "backgrounds cfgs = " + cfgs);

                SharedPreferences prefs = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                //处理获取的一层json数据
                JSONObject cfgJobj = cfgs.getJSONObject(0);
                int cfgid = cfgJobj.getInt("cfg_id");
                subscriptionPatternCache = cfgJobj.getInt("function_switch");
                if (subscriptionPatternCache != prefs.getInt("subscription_pattern", 0))//数据改变就存储
                {
                    editor.putInt("subscription_pattern", subscriptionPatternCache);
                    editor.putInt("subscription_pattern_abconfig_id", cfgid);
                    editor.commit();
                }

                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), cfgid);
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });
    }

    private static volatile int subscriptionPatternCache = -1;


    // -1 means the value has not been loaded yet
    @Keep
    public static int GetSubscriptionPatternAbtest(Context appContext) {
        if (subscriptionPatternCache == -1) {
            // The default is 0; for example, a first reply with function_switch 0 leaves the
            // preference unwritten, and this still returns 0.
            subscriptionPatternCache = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).getInt("subscription_pattern", 0);
        }
        return subscriptionPatternCache;
    }


    public static void requestSubscriptionFakeCountConfig(final Context appContext, String buyChannel) {
        // cfg_id goes into the editor first, but only the commit inside the check saves it, so the
        // id and the three longs are stored together only when value1, value2 and value3 are all
        // present, and otherwise the editor is dropped unsaved. A cfg_id or value that cannot be
        // read as a number throws JSONException and skips the upload.
        requestAbtest(appContext, 631, buyChannel, new AbtestCallback() {

            @Override
            protected void onResult(JSONArray cfgs, int filterId, int abId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abId + "backgrounds cfgs = " + cfgs);

                SharedPreferences prefs = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                //处理获取的一层json数据
                JSONObject cfgJobj = cfgs.getJSONObject(0);
                int cfgid = cfgJobj.getInt("cfg_id");
                editor.putInt("subscription_fake_count_abconfig_id", cfgid);
                if (cfgJobj.has("value1") && cfgJobj.has("value2") && cfgJobj.has("value3")) {
                    editor.putLong("subscription_fake_count_confgi_time", cfgJobj.getLong("value1"));
                    editor.putLong("subscription_fake_count_confgi_subscription_num", cfgJobj.getLong("value2"));
                    editor.putLong("subscription_fake_count_confgi_add_rate", cfgJobj.getLong("value3"));
                    editor.commit();
                }

                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), cfgid);
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });

    }

    @Keep
    public static long[] GetSubscriptionFakeCountAbtest(Context appContext) {
        long configRet[] = new long[5];
        SharedPreferences prefs = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
        configRet[0] = prefs.getLong("subscription_fake_count_confgi_time", 1534330631516L);
        configRet[1] = prefs.getLong("subscription_fake_count_confgi_subscription_num", 29000L);
        configRet[2] = prefs.getLong("subscription_fake_count_confgi_add_rate", 100L);
        return configRet;
    }

    //信息流是否激活功能，或者说禁用功能
    public static void requestInfoFlowActiveConfig(final Context appContext, String buyChannel) {
        // Same flow as the subscription handlers with test 636 and key info_flow_active, default
        // 1; the upload again sends cfg_id.
        requestAbtest(appContext, 636, buyChannel, new AbtestCallback() {

            @Override
            protected void onResult(JSONArray cfgs, int filterId, int abId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abId + "backgrounds cfgs = " + cfgs);

                SharedPreferences prefs = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                //处理获取的一层json数据
                JSONObject cfgJobj = cfgs.getJSONObject(0);
                int cfgid = cfgJobj.getInt("cfg_id");
                infoFlowActiveCache = cfgJobj.getInt("function_switch");
                if (infoFlowActiveCache != prefs.getInt("info_flow_active", 1))//数据改变就存储
                {
                    editor.putInt("info_flow_active", infoFlowActiveCache);
                    editor.putInt("info_flow_active_abconfig_id", cfgid);
                    editor.commit();
                }

                StatisticsUploader.getInstance(appContext).uploadAbtestResult(GameApplication.isNewUser(), cfgid);
            }

            @Override
            public void a(THttpRequest tHttpRequest, int responseCode) {

            }

            @Override
            public void a(THttpRequest tHttpRequest, String reason, int code) {

            }

        });

    }

    private static volatile int infoFlowActiveCache = -1;

    /**
     * Returns true for 1, including when nothing has been stored, since the default is 1; any
     * other stored value, such as 0, returns false.
     */
    @Keep
    public static boolean GetInfoFlowAbtestResult(Context appContext) {
        if (infoFlowActiveCache == -1) {
            infoFlowActiveCache = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE).getInt("info_flow_active", 1);
        }
        return infoFlowActiveCache == 1;
    }

    private static int abtestIds[] = {178};

    /**
     * Builds a fresh service for a single test id on each call, so separate requests share no
     * service. setService must come before the start call, because the reply handler and
     * retryLater both use that reference. buildUpgradeInfo runs and commits before the start, even
     * when the start then throws ParamException and goes to onError.
     */
    public static void requestAbtest(Context appContext, int abtestId, String buyChannel, AbtestCallback abtestCallback) {
        UpgradeInfo upgradeInfo = buildUpgradeInfo(appContext);
        AbtestCenterService abtestCenterService = buildService(appContext, new int[]{abtestId}, buyChannel, upgradeInfo);
        abtestCallback.setService(abtestCenterService);
        try {
            abtestCenterService.a(abtestCallback);
        } catch (ParamException e) {
            abtestCallback.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * Country comes from the SIM first, then the configured locale. The channel is passed through
     * unchanged.
     */
    private static AbtestCenterService buildService(Context appContext, int[] abtestIds, String buyChannel, UpgradeInfo upgradeInfo) {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = appContext.getResources().getConfiguration().locale;
        // "US" is kept only when there is no telephony service; with one, an empty or null SIM
        // country falls back to the locale, so a device with no SIM and locale en_GB sends GB.
        String countryCode = "US";
        if (telephonyManager != null) {
            countryCode = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = locale.getCountry();
        }

        // Passes this class's appId and productId, the app's version code, the chosen country and
        // the channel. It also passes the upgrade days, Android ID and upgrade type from
        // buildUpgradeInfo, and the application context rather than the caller's context.
        return new AbtestCenterService.Builder()
                .a(abtestIds).a(appId).b(productId).c(BuildConfig.VERSION_CODE).a(countryCode).b(buyChannel)
                .a(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE).d(upgradeInfo.getUpgradeDays()).c(upgradeInfo.getAndroidId()).e(upgradeInfo.getUpgradeType()).a(appContext.getApplicationContext());
    }

    /**
     * Derives the upgrade day count and type sent with each request and commits the day count back
     * to int_abtest_upgrade_time; the last-upgrade time comes from long_abtest_upgrade_time with a
     * default of 0, and this method never writes it.
     */
    private static UpgradeInfo buildUpgradeInfo(Context appContext) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long lastUpgradeTime = sharedPreferences.getLong("long_abtest_upgrade_time", 0L);
        int upgradeDays = sharedPreferences.getInt("int_abtest_upgrade_time", 0);
        int upgradeType = 1;
        // New users start as type 2, but a gap of more than one day since the stored time resets
        // the type to 1.
        if (GameApplication.isNewUser()) {
            upgradeType = 2;
        }
        long diff = currentTime - lastUpgradeTime;
        if (diff > 86400000L) {
            // Counts whole days since the stored time: a gap of 277200000 ms is 3.2 days and
            // floors to 3. With the stored time at its default of 0, the gap is the full current
            // time, so the count becomes the number of days since the epoch.
            upgradeDays = (int) Math.floor(diff / 86400000.0F);
            upgradeType = 1;
        }
        // A gap of a day or less keeps the stored count, and a count of 0 or less, as on a first
        // run, becomes 1, so the value sent is at least 1.
        if (upgradeDays <= 0) {
            upgradeDays = 1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("int_abtest_upgrade_time", upgradeDays);
        editor.commit();

        // Read on each request and passed on exactly as the system returns it.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new UpgradeInfo(androidId, upgradeDays, upgradeType);
    }


}
