/*
 * Gives the host app a single entry point to the info-flow SDK and sets it up. getInstance builds
 * one shared manager, which needs a real Application behind the given context. setup then creates
 * the environment, A/B, ad, lock and statistics helpers and registers each with Wrappers before it
 * starts InfoFlowCore. Later setup calls, and updateConfig, push new params into the running core
 * instead. The remaining public methods do nothing until setup has initialized the core.
 */
package com.evrotia.commerce.infoflow.sdk;

import android.app.Application;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.InfoFlowParams;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.SdkUtils;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.IActivityAvoidHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.infoflow.sdk.helpers.AbHelper;
import com.evrotia.commerce.infoflow.sdk.helpers.InfoFlowSdkCore;
import com.evrotia.commerce.infoflow.sdk.helpers.LockHelper;
import com.evrotia.commerce.infoflow.sdk.helpers.StatisticHelper;
import com.evrotia.commerce.infoflow.sdk.helpers.ad.AdHelper;

/**
 * 信息流SDK Facade，对接入方提供服务
 */
public class InfoFlowManager {
    private final Application application;
    private final Context context;
    private final boolean sdkEnabled;
    /**
     * Null until setup succeeds. It is volatile so the unlocked checks in setup and isInitialized
     * see a core published by another thread.
     */
    private volatile InfoFlowCore infoFlowCore;
    private InfoFlowSdkCore sdkCore;

    private AbHelper abHelper;
    private AdHelper adHelper;
    private LockHelper lockHelper;
    private StatisticHelper statisticHelper;

    /**
     * Double-checked singleton, so volatile is needed for other threads to see a fully built
     * instance.
     */
    private static volatile InfoFlowManager instance;

    public static InfoFlowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoFlowManager.class) {
                if (instance == null) {
                    Context ctx = context.getApplicationContext();
                    // The application is resolved through the source context rather than ctx
                    // itself. If that does not yield an Application, construction fails here, and
                    // the next call retries.
                    Context sourceContext = ActivityUtils.getSourceContext(ctx);
                    Context appCtx = sourceContext != null ? sourceContext.getApplicationContext() : null;
                    Application app = appCtx instanceof Application ? (Application) appCtx : null;
                    if (app == null) {
                        throw new IllegalStateException("Unable to get Application from " + ctx);
                    }
                    instance = new InfoFlowManager(app, ctx);
                }
            }
        }
        return instance;
    }

    private InfoFlowManager(Application app, Context ctx) {
        application = app;
        context = ctx;
        // Read once, so a disabled SDK stays disabled for the life of this singleton, and setup
        // will never initialize the core.
        sdkEnabled = SdkUtils.isSdkEnabled(ctx);
    }

    public InfoFlowManager setup(InfoFlowParams option) {
        // The logger and test server are applied on every call, even when the SDK is disabled and
        // nothing else happens.
        Logger.setEnabled(option.debug);
        // 设置广告SDK测试服务器
        AdSdkApi.setTestServer(option.testServer);
        if (infoFlowCore == null && sdkEnabled) {
            synchronized (this) {
                if (infoFlowCore == null) {
                    Logger.log("InfoFlowSdk", "setup: 初始化信息流SDK：" + option);
                    sdkCore = new InfoFlowSdkCore(application, context, option);
                    String versionCode = getSdkVersion();
                    statisticHelper = new StatisticHelper(versionCode);
                    abHelper = new AbHelper();
                    adHelper = new AdHelper();
                    lockHelper = new LockHelper(context);
                    // Plugin info is registered with a null aid and version 0; only the CID from
                    // the environment core is supplied.
                    lockHelper.configurePlugin(sdkCore.getCID(), null, 0);
                    // Every helper is registered with Wrappers before InfoFlowCore.init, so the
                    // core and the helpers can look each other up (for example
                    // Wrappers.get(IEnvHelper.class)) as soon as init runs.
                    Wrappers.set(sdkCore);
                    Wrappers.set(statisticHelper);
                    Wrappers.set(abHelper);
                    Wrappers.set(adHelper);
                    Wrappers.set(lockHelper);
                    AdSdkApi.setTestServer(option.testServer);
                    infoFlowCore = InfoFlowCore.getInstance();
                    infoFlowCore.init();
                }
            }
        } else if (infoFlowCore != null) {
            // A repeat setup after initialization is treated as a parameter change.
            updateConfig(option);
        }
        return this;
    }

    public void updateConfig(InfoFlowParams option) {
        if (isInitialized()) {
            Logger.setEnabled(option.debug);
            // 设置广告SDK测试服务器
            AdSdkApi.setTestServer(option.testServer);
            Logger.log("InfoFlowSdk", "performBuyChannelChanged: 参数发生变化，重新初始化信息流SDK:" + option);
            sdkCore.updateParams(option);
            // checkConfig(true) makes the core re-check its configuration against the params just
            // pushed into sdkCore.
            infoFlowCore.checkConfig(true);
        }
    }

    public boolean isInitialized() {
        return infoFlowCore != null;
    }

    public String getSdkVersion() {
        // The SDK version code is prefixed with "BD", so a code of 12 gives "BD12". The same
        // string tags statistics uploads.
        return "BD" + InfoFlowCore.getSdkVersionCode();
    }

    public void startInfoFlowActivity(Context context) {
        if (isInitialized()) {
            InfoFlowActivity.startActivity(context, true);
        }
    }

    public void setActivityAvoidHelper(IActivityAvoidHelper helper) {
        Wrappers.set(helper);
    }

    /**
     * 设置用户开关
     */
    public void setUserSwitchEnable(boolean enable) {
        if (isInitialized()) {
            infoFlowCore.forceUserSwitchEnable(enable);
        }
    }

    public void setAdEnable(boolean enable) {
        if (isInitialized()) {
            infoFlowCore.setAdEnable(enable);
        }
    }
}
