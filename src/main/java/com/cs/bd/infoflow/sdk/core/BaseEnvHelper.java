/*
 * Answers the SDK's questions about the host app from the current InfoFlowParams and the
 * Application. Params can be swapped at any time through updateParams, which also pushes
 * statisticId105 into InfoFlowSettings so other SDK code reads it from there.
 */
package com.cs.bd.infoflow.sdk.core;

import android.app.Application;
import android.content.Context;

import com.cs.bd.commerce.util.CommerceAppInfo;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;

/**
 * The host environment as the setup params describe it.
 */
public class BaseEnvHelper implements IEnvHelper {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    protected final Application application;
    protected final Context context;
    /**
     * Volatile because updateParams may replace it on one thread while getters read it on another;
     * the constructor sets it before returning.
     */
    protected volatile InfoFlowParams params;

    public BaseEnvHelper(Application application, Context context, InfoFlowParams params) {
        this.application = application;
        this.context = context;
        updateParams(params);
    }

    /**
     * Takes the new params; the statistic id 105 is kept in the SDK's settings.
     */
    public void updateParams(InfoFlowParams params) {
        this.params = params;
        InfoFlowSettings.getInstance(context).setStatisticsId(params.statisticId105);
    }

    @Override
    public Context getHostContext() {
        return context;
    }

    public String getCID() {
        return params.cid;
    }

    @Override
    public Integer getUserFrom() {
        return params.userFrom;
    }

    @Override
    public String getClientBuychannel() {
        return params.buyChannel;
    }

    /**
     * Days since the install time, the install day counting as day 1.
     */
    @Override
    public long getCdays() {
        // Integer division truncates, so 36 hours after installTime gives 129600000 / 86400000 =
        // 1, plus 1 = day 2; an installTime left at 0 counts from the epoch.
        return (System.currentTimeMillis() - params.installTime) / DAY_MILLIS + 1;
    }

    @Override
    public String getHostName() {
        return application.getPackageName();
    }

    @Override
    public int getHostVersionCode() {
        return CommerceAppInfo.getVersionCode(application);
    }
}
