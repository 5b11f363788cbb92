/*
 * Adapts the ad SDK's load listener to the info-flow core's callback. Module results are wrapped
 * in new AdItem objects, and all other events pass through unchanged.
 */
package com.evrotia.commerce.infoflow.sdk.helpers.ad;

import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;

public class AdLoadListener implements AdSdkManager.ILoadAdvertDataListener {

    private final IAdHelper.IAdCallback callback;

    public AdLoadListener(IAdHelper.IAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdInfoFinish(final boolean success, final AdModuleInfoBean info) {
        // Only the info-finished event goes through TaskExecutor.post. The other events reach the
        // callback directly on whatever thread the ad SDK calls from.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onAdInfoFinish(success, new AdItem(info));
            }
        });
    }

    @Override
    public void onAdImageFinish(AdModuleInfoBean info) {
        // A new AdItem is created for each event, so items from onAdInfoFinish and onAdImageFinish
        // are distinct objects around the same module info.
        callback.onAdImageFinish(new AdItem(info));
    }

    @Override
    public void onAdFail(int code) {
        callback.onAdFail(code);
    }

    @Override
    public void onAdShowed(Object adObject) {
        callback.onAdShowed(adObject);
    }

    @Override
    public void onAdClicked(Object adObject) {
        callback.onAdClicked(adObject);
    }

    @Override
    public void onAdClosed(Object adObject) {
        callback.onAdClosed(adObject);
    }
}
