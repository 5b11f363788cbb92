/*
 * Sets up each process of the app and runs the startup work for its SDKs. attachBaseContext
 * installs multidex and attaches the daemon client. onCreate registers this object as
 * GameMessenger's callback, sets up GDPR and pre-inits the buy-channel SDK, and only in the main
 * process calls initSdks, which does quick setup inline and starts worker threads for preferences,
 * the ad id and slower SDKs. Those threads share static state (buyChannel, userFrom, newUser,
 * advertisingId, prefsLoaded, statisticsReady) with upload19Statistics and with messages 17 and
 * 18, which return channel and ad id updates through handleMessage. The "VoxelDoodle" preferences
 * keep the channel and user flags, and prefsLock serializes the threads that read and write them.
 */
package com.melvalia.voxel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.base.ad.AdManager;
import com.base.daemon.MainProcessReceiver;
import com.base.daemon.MainProcessService;
import com.base.daemon.WorkerProcessReceiver;
import com.base.daemon.WorkerProcessService;
import com.base.outside.AbtestSdk;
import com.base.params.ClientParams2;
import com.base.statistics.StatisticsUploader;
import com.cs.bd.daemon.DaemonClient;
import com.cs.bd.daemon.DaemonConfigurations;
import com.cs.bd.gdpr.api.GdprApi;
import com.cs.bd.gdpr.core.GdprConfig;
import com.cs.bd.infoflow.sdk.core.InfoFlowParams;
import com.cs.bd.infoflow.sdk.core.wrapper.IActivityAvoidHelper;
import com.melvalia.voxel.util.AccountUtils;
import com.melvalia.voxel.util.AnalyticsInitializer;
import com.melvalia.voxel.util.GameMessenger;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.intowow.sdk.I2WAPI;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.commerce.buychannel.BuySdkInitParams;
import com.evrotia.commerce.buychannel.IBuyChannelUpdateListener;
import com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean;
import com.evrotia.commerce.dyload.update.AbsClientParams;
import com.evrotia.commerce.function.sdk.FunctionSdk;
import com.evrotia.commerce.infoflow.sdk.InfoFlowManager;

/**
 * Application class for every process. It also handles codes 17 and 18, which this class
 * itself posts through GameMessenger.
 */
public class GameApplication extends MultiDexApplication implements Handler.Callback {

    /**
     * Copied from "new_user" by the loader thread before that thread clears the flag, so it keeps
     * this launch's first-run value; clearNewUser resets only this in-memory copy.
     */
    private static boolean newUser;
    /**
     * Stays -1 until loaded from "user_from" or replaced with the buy-channel bean's second user
     * type in updateBuyChannel.
     */
    private static int userFrom = -1;
    /**
     * "200" is the fallback used wherever no channel is stored or reported; updateBuyChannel never
     * caches it.
     */
    private static String buyChannel = "200";
    /**
     * Holds the sentinel until a real id is fetched; isAdIdAvailable compares against it ignoring
     * case.
     */
    public static String advertisingId = "UNABLE-TO-RETRIEVE";
    /**
     * Becomes true once initStatisticsManager has run in this process; upload19Statistics waits on
     * it and killProcessAfterDelay only destroys the manager when it is set.
     */
    public static boolean statisticsReady;

    /**
     * Google Play 广告推广 id 是否已获取.
     */
    private static boolean googleAdIdFetched;

    private String packageName;// 应用的包名
    private int abTestId;
    /**
     * Static, so the loader body runs at most once per process; it is written under prefsLock but
     * read without it by upload19Statistics.
     */
    private static boolean prefsLoaded;
    /**
     * Serializes the one-time preference load with the thread that caches a newly reported
     * channel, so the two never touch "VoxelDoodle" at the same time.
     */
    private Object prefsLock = new Object();

    /**
     * 主线程的handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static GameApplication instance;
    /**
     * Set in onCreate before initGdpr and initSdks read it; it is still null during
     * attachBaseContext.
     */
    private static Context appContext;

    private static final String TAG = "GameApplication";

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBuyChannel() {
        return buyChannel;
    }

    public static int getUserFrom() {
        return userFrom;
    }

    public static boolean isNewUser() {
        return newUser;
    }

    public static void clearNewUser() {
        newUser = false;
    }

    /**
     * Posts to the main looper, so it can be called from any of the worker threads started here.
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayTime) {
        mainHandler.postDelayed(runnable, delayTime);
    }

    /**
     * MultiDex.install runs before the daemon setup so classes from secondary dex files can load;
     * the daemon is given its configuration first and then attached with the base context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
        DaemonClient.getInstance().setConfigurations(buildDaemonConfig());
        DaemonClient.getInstance().attach(base);
    }

    /**
     * Pairs the main process and the "<package>:process2" process with their own service and
     * receiver class names.
     */
    private DaemonConfigurations buildDaemonConfig() {
        final DaemonConfigurations.ProcessConfiguration main = new DaemonConfigurations.ProcessConfiguration(
                getPackageName(),
                MainProcessService.class.getCanonicalName(),
                MainProcessReceiver.class.getCanonicalName());
        final DaemonConfigurations.ProcessConfiguration worker = new DaemonConfigurations.ProcessConfiguration(
                getPackageName() + ":process2",
                WorkerProcessService.class.getCanonicalName(),
                WorkerProcessReceiver.class.getCanonicalName());
        return new DaemonConfigurations(main, worker);
    }

    /**
     * Message 17 carries the new channel string, which the listener has already mapped from
     * "unknown_buychannel" to "200"; message 18 carries an ad id that passed isValidAdId.
     * Returning true marks every message, including unknown codes, as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 17: // 买量渠道更新
                updateBuyChannel((String) msg.obj);
                break;
            case 18: // 广告id更新
                AdManager.setAdvertisingId(this, (String) msg.obj);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Order matters: GameMessenger is set up first because initSdks posts to it, and appContext is
     * set before initGdpr and initSdks read it. preInit runs in every process, the full SDK setup
     * only in the main one, and the lifecycle hooks are registered in every process.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        GameMessenger.init(this, this);
        packageName = getPackageName();
        appContext = getApplicationContext();

        initGdpr();
        BuyChannelApi.preInit(AccountUtils.isMainProcess(this), this);
        if (AccountUtils.isMainProcess(this)) {
            initSdks();
        }
        instance = this;
        instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs for every created activity, so I2WAPI.init is called once per activity,
                // always with the application context.
                I2WAPI.init(activity.getApplicationContext(), false, true);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                I2WAPI.onActivityResume(activity.getApplicationContext());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                I2WAPI.onActivityPause(activity.getApplicationContext());
            }

            @Override
            public void onActivityStopped(Activity activity) {


            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "GameApplication.onTerminate " + this + " isMainProcess=" + AccountUtils.isMainProcess(appContext));
        // Detaches this callback from GameMessenger before the framework teardown.
        GameMessenger.release(this);
        super.onTerminate();
    }

    /**
     * Called only from onCreate in the main process. initStatisticsManager comes first,
     * initBuyChannelSdk reads its preferences before loadPrefsAsync starts a thread that may
     * rewrite them, and slow work is left to separate threads.
     */
    public void initSdks() {
        initStatisticsManager();
        initBuyChannelSdk();
        loadPrefsAsync();
        initFirebase();
        fetchGoogleAdIdAsync(this);
        AnalyticsInitializer.init(this);
        // 耗时操作放后台初始化
        startBackgroundInit();
    }

    /**
     * Its steps run in sequence on one thread. They run alongside the preference loader, so
     * initInfoFlow here may see buyChannel as "200" or as the stored value.
     */
    private void startBackgroundInit() {
        // 耗时操作放后台初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadInstallStatistics();
                Log.d(TAG, "initStaticsSDK done.");
                AdManager.init(appContext);
                syncUserFromBuyChannel();
                initInfoFlow();
                initFunctionSdk();
            }
        }).start();
    }

    /**
     * statisticsReady is set only after the basic info and log switch are applied.
     */
    private void initStatisticsManager() {
        StatisticsManager.initBasicInfo(packageName, "200", "com.colorbynumber.pixelart.staticsdkprovider");
        StatisticsManager.getInstance(appContext).enableLog(false);

        statisticsReady = true;
    }

    /**
     * Reads the flags and the six ab config ids, each with its default, on the calling thread. The
     * protocol-19 handler captures these startup values and reports them even after the loader has
     * rewritten "new_user".
     */
    public void initBuyChannelSdk() {
        boolean isMainProcess = AccountUtils.isMainProcess(appContext);
        if (isMainProcess) {
            SharedPreferences prefs = getSharedPreferences("VoxelDoodle", MODE_PRIVATE);
            boolean newUser = prefs.getBoolean("new_user", true);
            boolean initialized = prefs.getBoolean("assemble_buy_channel_sdk", false);
            String buyChannel = prefs.getString("buy_channel", "200");
            int abtestId = prefs.getInt("abtest_id", -1);
            int interstitialWildId = prefs.getInt("interstitial_wild_abconfig_id", 9883);
            int subscriptionWildId = prefs.getInt("subscription_wild_abconfig_id", 9947);
            int subscriptionPatternId = prefs.getInt("subscription_pattern_abconfig_id", 10477);
            int subscriptionFakeCountId = prefs.getInt("subscription_fake_count_abconfig_id", 10486);
            int infoFlowActiveId = prefs.getInt("info_flow_active_abconfig_id", 10745);
            Resources res = getAppContext().getResources();
            BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder("200", Integer.valueOf("1528"),
                    res.getString(R.string.cfg_commerce_cid),
                    new BuySdkInitParams.IProtocal19Handler() {
                        @Override
                        public void uploadProtocal19() {
                            // Sends one protocol-19 record per stored config id, six in all, each
                            // with the startup newUser flag.
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, abtestId);
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, interstitialWildId);
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, subscriptionWildId);
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, subscriptionPatternId);
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, subscriptionFakeCountId);
                            StatisticsUploader.getInstance(getAppContext()).uploadProtocol19(newUser, infoFlowActiveId);
                        }
                    }, false,
                    res.getString(R.string.cfg_commerce_ad_request_product_key),
                    res.getString(R.string.cfg_commerce_ad_request_access_key)
            );

            // Example: new_user=false and no assemble flag mark an old user without the SDK, so
            // the builder gets the stored buy_channel. If either flag is true, the builder keeps
            // its defaults.
            if (initialized || newUser) {
            } else {
                builder.isOldUserWithoutSdk(true);
                builder.oldBuyChannel(buyChannel);
            }
            BuyChannelApi.init(this, builder.build());
            // 注册买量渠道更新的监听接口
            BuyChannelApi.registerBuyChannelListener(this, new IBuyChannelUpdateListener() {
                @Override
                public void onBuyChannelUpdate(String buyChannel) {
                    GameMessenger.postMessage(17, 0, 0,
                            buyChannel.equals("unknown_buychannel") ? "200" : buyChannel);
                }
            });
        }
    }

    /**
     * Runs on the background init thread. It seeds a ClientParams2 with the current channel and
     * the second user type as a string, then registers a second listener that refreshes the same
     * params object on every update.
     */
    public void syncUserFromBuyChannel() {
        final AbsClientParams clientParams = new ClientParams2(this);
        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(this);
        clientParams.setUserFrom(buyChannelBean.getBuyChannel(), buyChannelBean.getSecondUserType() + "");
        BuyChannelApi.registerBuyChannelListener(this, new IBuyChannelUpdateListener() {
            @Override
            public void onBuyChannelUpdate(String buyChannel) {
                Log.i(TAG, "[DemoApplication::onBuyChannelUpdate] buyChannel:" + buyChannel);
                BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(GameApplication.this);
                clientParams.setUserFrom(buyChannelBean.getBuyChannel(), buyChannelBean.getSecondUserType() + "");
            }
        });
    }

    /**
     * Reads the channel straight from preferences. An exception here is printed and does not stop
     * initSdks.
     */
    public void initFirebase() {
        boolean isMainProcess = AccountUtils.isMainProcess(appContext);
        if (isMainProcess) {
            try {
                // 启动firebase. The stored channel is read here: the prefs thread that sets
                // buyChannel may not have run yet.
                FirebaseSdkApi.setBuyChannel(getSharedPreferences("VoxelDoodle", MODE_PRIVATE).getString("buy_channel", "200"));
                FirebaseSdkApi.setDebugMode(false);
                FirebaseSdkApi.init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Under prefsLock and at most once per process, this copies new_user into newUser and then
     * marks later launches as not new. It loads the ab id, channel and user_from, sets
     * prefsLoaded, and queues the config requests on the main thread with the loaded channel.
     */
    private void loadPrefsAsync() {
        new Thread() {
            @Override
            public void run() {
                synchronized (prefsLock) {
                    if (!prefsLoaded) {
                        SharedPreferences prefs = getSharedPreferences("VoxelDoodle", MODE_PRIVATE);
                        newUser = prefs.getBoolean("new_user", true);
                        // Example: a fresh install has neither key, so newUser=true and both flags
                        // are written. An install with new_user=false but no assemble key also
                        // gets both flags written, and newUser stays false.
                        if (newUser || !prefs.contains("assemble_buy_channel_sdk")) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("new_user", false);
                            edit.putBoolean("assemble_buy_channel_sdk", true);
                            edit.apply();
                        }
                        abTestId = prefs.getInt("abtest_id", -1);
                        buyChannel = prefs.getString("buy_channel", "200");
                        userFrom = prefs.getInt("user_from", -1);

                        // Set before reportAbtestIds so the polling in upload19Statistics can pass
                        // this condition.
                        prefsLoaded = true;

                        reportAbtestIds();
                    }
                }
                Log.d(TAG, "checkSharedPreferences: newUser=" + newUser + " abTestId=" + abTestId
                        + " buyChannel=" + buyChannel);
            }
        }.start();
    }

    /**
     * Only the main process sets a cid; every process enables GDPR with test mode and logging off.
     */
    private void initGdpr() {
        GdprConfig gdprConfig = new GdprConfig();
        if (AccountUtils.isMainProcess(appContext) && getResources() != null) {
            gdprConfig.setCid(Integer.parseInt(getResources().getString(R.string.cfg_commerce_cid)));
        }
        gdprConfig.setTestMode(false);
        gdprConfig.setEnabled(true);
        gdprConfig.setLogEnabled(false);
        GdprApi.getInstance().init(this, gdprConfig);
    }

    /**
     * An empty fetched id never reaches here because getGoogleAdvertisingId maps it to the
     * sentinel.
     */
    public static boolean isAdIdAvailable() {
        return !advertisingId.equalsIgnoreCase(UNABLE_TO_RETRIEVE);
    }

    /**
     * Returns at once if an id is known. Otherwise a thread stores the result, marks
     * googleAdIdFetched even on failure, and forwards only valid ids as message 18. Without a
     * GameMessenger instance the id is stored but not forwarded.
     */
    private static void fetchGoogleAdIdAsync(final Context context) {
        if (isAdIdAvailable()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                advertisingId = getGoogleAdvertisingId(context);
                googleAdIdFetched = true;
                Log.d(TAG, "GameApplication.getGoogleAdvertisingIdAsync: " + advertisingId
                        + " context=" + context);
                if (isValidAdId(advertisingId)) {
                    GameMessenger messenger = GameMessenger.getInstance(context);
                    if (messenger != null) {
                        messenger.sendMessage(18, advertisingId);
                    }
                }
            }
        }).start();
    }

    private static final String UNABLE_TO_RETRIEVE = "UNABLE-TO-RETRIEVE";

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and is not allowed on the main thread, so
     * the callers here run it on worker threads. A null info, an empty id or any Throwable all
     * yield the sentinel.
     */
    public static String getGoogleAdvertisingId(final Context context) {
        if (isAdIdAvailable()) return advertisingId;
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                String id = adInfo.getId();
                return TextUtils.isEmpty(id) ? UNABLE_TO_RETRIEVE : id;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return UNABLE_TO_RETRIEVE;
    }

    public static boolean isValidAdId(String adid) {
        return !TextUtils.isEmpty(adid) && !UNABLE_TO_RETRIEVE.equalsIgnoreCase(adid);
    }

    /**
     * userFrom is refreshed before the empty check. A non-empty channel always triggers the config
     * requests and AdManager; only a new value other than "200" replaces buyChannel, re-runs
     * initInfoFlow and caches it. Example: current "200", new "abc" → all steps run and are saved;
     * a repeated "abc" stops after AdManager.
     */
    private void updateBuyChannel(String newBuyChannel) {
        userFrom = BuyChannelApi.getBuyChannelBean(appContext).getSecondUserType();
        Log.d("buychannelsdk", "GameApplication.updateBuyChannel: " + buyChannel + " -> " + newBuyChannel);
        Log.d(TAG, "GameApplication.updateBuyChannel: " + buyChannel + " -> " + newBuyChannel);
        if (TextUtils.isEmpty(newBuyChannel)) return;
        AbtestSdk.requestAbtestConfig(getAppContext(), newBuyChannel);
        AbtestSdk.requestInterstitialWildConfig(getAppContext(), newBuyChannel);
        AbtestSdk.requestSubscriptionWildConfig(getAppContext(), newBuyChannel);
        AbtestSdk.requestSubscriptionPatternConfig(getAppContext(), newBuyChannel);
        AbtestSdk.requestSubscriptionFakeCountConfig(getAppContext(), newBuyChannel);
        AbtestSdk.requestInfoFlowActiveConfig(getAppContext(), newBuyChannel);
        AdManager.setBuyChannel(appContext, newBuyChannel, userFrom);
        if (newBuyChannel.equals("200") || newBuyChannel.equals(buyChannel)) return;
        buyChannel = newBuyChannel;
        initInfoFlow();
        // 缓存有效的渠道值
        new Thread() {
            @Override
            public void run() {
                synchronized (prefsLock) {
                    final SharedPreferences.Editor editor = getSharedPreferences("VoxelDoodle", MODE_PRIVATE).edit();
                    editor.putString("buy_channel", buyChannel);
                    editor.putInt("user_from", userFrom);
                    editor.apply();
                }
            }
        }.start();
    }

    /**
     * Reads buyChannel when the posted runnable runs, not when it is posted. It also requests the
     * extra config, which updateBuyChannel does not.
     */
    private void reportAbtestIds() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                AbtestSdk.requestAbtestConfig(getAppContext(), buyChannel);
                AbtestSdk.requestInterstitialWildConfig(getAppContext(), buyChannel);
                AbtestSdk.requestSubscriptionWildConfig(getAppContext(), buyChannel);
                AbtestSdk.requestSubscriptionPatternConfig(getAppContext(), buyChannel);
                AbtestSdk.requestSubscriptionFakeCountConfig(getAppContext(), buyChannel);
                AbtestSdk.requestInfoFlowActiveConfig(getAppContext(), buyChannel);
                AbtestSdk.requestExtraConfig(getAppContext(), buyChannel);
            }
        });
    }

    /**
     * Skips only when the channel is "200" and setup is already done, so any real channel sets up
     * again. Example: the first call with "200" sets up, and a later update to "abc" sets up again
     * with the new channel. The channel number stays 200 while the buy channel varies.
     */
    private void initInfoFlow() {
        InfoFlowManager infoFlowManager = InfoFlowManager.getInstance(this);
        boolean isDefaultBuyChannel = buyChannel.equals("200");
        if (isDefaultBuyChannel && infoFlowManager.isInitialized()) return;
        SharedPreferences prefs = getSharedPreferences("VoxelDoodle", MODE_PRIVATE);
        // Defaults to 0 when the pref was never written.
        long upgradeTime = prefs.getLong("long_abtest_upgrade_time", 0);
        infoFlowManager.setup(new InfoFlowParams.Builder()
                .setCid(getString(R.string.cfg_commerce_cid))
                .setChannel(200)
                .setDataChannel(getResources().getString(R.string.cfg_commerce_data_channel))
                .setStatisticId105(getResources().getInteger(R.integer.cfg_commerce_statistic_id_105))
                .setBuyChannel(buyChannel)
                .setUpgradeTime(upgradeTime)
                .setUserFrom(BuyChannelApi.getBuyChannelBean(this).getSecondUserType())
                .setTestServer(false)
                .setLogEnabled(false)
                .build());

        infoFlowManager.setAdEnable(true);
        // 设置需要避开的Activity类名
        infoFlowManager.setActivityAvoidHelper(new IActivityAvoidHelper() {
            @Override
            public String getAvoidActivityFullName(Activity activity) {
                return "com.melvalia.voxel.GameActivity";
            }
        });
        // Sends the 103 record each time setup completes.
        StatisticsUploader.getInstance(appContext).upload103StatisticsForInfoFlow("CP_local_app");
    }

    public void initFunctionSdk() {
        FunctionSdk functionSdk = FunctionSdk.getInstance(this);
        functionSdk.setCid(getString(R.string.cfg_commerce_cid));
        functionSdk.setLogEnable(false);
    }

    /**
     * Retries the ad id fetch only if an earlier fetch finished without one. It then polls on the
     * main handler every 5 s until the id, statistics and prefs are all ready or about 30 s have
     * passed, and then uploads anyway. Example: ready at 12 s → checks at 0, 5, 10, 15, upload at
     * about 15 s.
     */
    public static void upload19Statistics(final Context context, final String src) {
        if (googleAdIdFetched && !isAdIdAvailable()) {
            fetchGoogleAdIdAsync(context);
        }
        final long startTime = SystemClock.elapsedRealtime();
        final long timeoutMills = 30 * 1000L;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                // 未超时且条件未就绪时稍后重试
                if (elapsedTime <= timeoutMills && (!isAdIdAvailable() || !statisticsReady || !prefsLoaded)) {
                    mainHandler.postDelayed(this, 5000);
                    return;
                }
                Log.d(TAG, "GameApplication.upload19Statistics: id=" + advertisingId + " src=" + src +
                        " context=" + context);
                StatisticsUploader.getInstance(context).uploadProtocol19(newUser, -1);
            }
        });
    }

    /**
     * 上传安装的facebook,googleplay的统计点
     */
    public void uploadInstallStatistics() {
        // facebook是否安装
        int facebookInstalled = AccountUtils.isFacebookInstalled(appContext) ? 1 : 0;
        // Each flag is sent as 1 or 0 under its own key.
        StatisticsUploader.getInstance(appContext).upload101Statistics("voxel_facebook_install", "", "", facebookInstalled, true);


        // googlePlay是否安装
        int googlePlayInstalled = AccountUtils.isGooglePlayInstalled(appContext) ? 1 : 0;
        StatisticsUploader.getInstance(appContext).upload101Statistics("googleplay_install", "", "", googlePlayInstalled, true);

    }

    /**
     * 延迟杀死进程
     */
    public static void killProcessAfterDelay(final Context context, final long delayMillis) {
        // An interrupt only ends the sleep early. The statistics manager is destroyed only if it
        // was set up in this process, and then this process's own pid is killed.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "GameApplication.killOnActivityDestroy: run");
                if (statisticsReady) {
                    StatisticsManager.getInstance(context).destory();
                }
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }.start();
    }
}
