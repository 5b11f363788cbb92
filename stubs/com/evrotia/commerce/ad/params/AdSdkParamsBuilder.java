/*
 * Stand-in for the ad SDK's request parameters (com.evrotia.commerce.ad): keeps what it is given.
 */
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.http.AdSdkRequestHeader;
import com.evrotia.commerce.ad.ironscr.IronScrAd;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

public class AdSdkParamsBuilder {
    public final Context context;
    public final int adId;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public AdSet adSet;

    private AdSdkParamsBuilder(Builder builder) {
        context = builder.context;
        adId = builder.adId;
        listener = builder.listener;
        adSet = builder.adSet;
    }

    public static class Builder {
        private final Context context;
        private final int adId;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private AdSet adSet;

        public Builder(Context context, int adId, String goId, AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.adId = adId;
            this.listener = listener;
        }

        /**
         * This setter and the five after it, down to moPubAdConfig, ignore their argument in this
         * stub. Only supportAdTypeArray is kept, along with the context, ad id and listener; goId
         * is ignored too.
         */
        public Builder buyuserchannel(String channel) {
            return this;
        }

        public Builder cdays(int cdays) {
            return this;
        }

        public Builder s2SParams(AdSdkRequestHeader.S2SParams params) {
            return this;
        }

        public Builder userFrom(Integer userFrom) {
            return this;
        }

        public Builder ironScrAdConfig(IronScrAd.IronScrAdConfig config) {
            return this;
        }

        public Builder moPubAdConfig(MoPubAdConfig config) {
            return this;
        }

        public Builder supportAdTypeArray(AdSet adSet) {
            this.adSet = adSet;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
