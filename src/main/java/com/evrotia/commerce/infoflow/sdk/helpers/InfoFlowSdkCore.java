/*
 * Supplies the info-flow core's environment, taking it from BaseEnvHelper but computing the count
 * of days since install with the ad SDK's calculation, from the host context and the configured
 * install time.
 */
package com.evrotia.commerce.infoflow.sdk.helpers;

import android.app.Application;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoFlowParams;
import com.evrotia.commerce.ad.AdSdkApi;

public class InfoFlowSdkCore extends com.cs.bd.infoflow.sdk.core.BaseEnvHelper {

    public InfoFlowSdkCore(Application application, Context context, InfoFlowParams option) {
        super(application, context, option);
    }

    @Override
    public long getCdays() {
        return AdSdkApi.calculateCDays(getHostContext(), params.installTime);
    }
}
