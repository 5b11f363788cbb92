/*
 * Stand-in for the ad SDK's manager (com.evrotia.commerce.ad): only its load listener type.
 */
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {
    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean success, AdModuleInfoBean info);

        void onAdImageFinish(AdModuleInfoBean info);

        void onAdFail(int code);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }
}
