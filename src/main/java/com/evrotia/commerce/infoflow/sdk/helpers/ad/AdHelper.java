/*
 * Lets the info-flow core load ads and report ad impressions and clicks through the ad SDK. The
 * core creates an AdLoader, configures it through the setters, then calls load, which builds ad
 * SDK params from the environment helper and the requested formats. Results come back through
 * AdLoadListener as AdItem wrappers, and uploadAdShow and uploadAdClick expect exactly those
 * wrappers back.
 */
package com.evrotia.commerce.infoflow.sdk.helpers.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.AdSdkRequestHeader;
import com.evrotia.commerce.ad.ironscr.IronScrAd;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

public class AdHelper implements IAdHelper {

    @Override
    public IAdLoader newAdLoader() {
        return new AdLoader();
    }

    @Override
    public void uploadAdClick(Context context, IAdItem adItem) {
        // The cast only works for items made by AdLoadListener. Any other IAdItem implementation
        // throws ClassCastException.
        AdItem item = (AdItem) adItem;
        AdModuleInfoBean bean = item.moduleInfo;
        AdSdkApi.sdkAdClickStatistic(context
                , bean.getModuleDataItemBean()
                , (SdkAdSourceAdWrapper) bean.getSdkAdSourceAdInfoBean().getAdViewList().get(0), null);
    }

    @Override
    public void uploadAdShow(Context context, IAdItem adItem) {
        AdItem item = (AdItem) adItem;
        AdModuleInfoBean bean = item.moduleInfo;
        AdSdkApi.sdkAdShowStatistic(context
                , bean.getModuleDataItemBean()
                , (SdkAdSourceAdWrapper) bean.getSdkAdSourceAdInfoBean().getAdViewList().get(0), null);
    }

    public static class AdLoader implements IAdLoader {

        /**
         * These sizes are static and mutable, so a change affects every loader. load passes the
         * MREC pair, e.g. 300x250, to the IronSource screen ad config.
         */
        public static int mrecWidth = 300;
        public static int mrecHeight = 250;
        public static int bannerWidth = 320;
        public static int bannerHeight = 50;

        private Context context;
        private int adId;
        private AdFormatConfig[] adTypes;
        private ViewBinder viewBinder;

        @Override
        public void setAdId(int adId) {
            this.adId = adId;
        }

        @Override
        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void setAdTypes(AdFormatConfig... adTypes) {
            this.adTypes = adTypes;
        }

        @Override
        public void setMopubViewBinder(ViewBinder viewBinder) {
            this.viewBinder = viewBinder;
        }

        /**
         * setContext, setAdId and setAdTypes must all be called first. A null adTypes fails in the
         * loop below, and a null context is passed straight to the builder.
         */
        @Override
        public void load(IAdCallback callback) {
            IEnvHelper envHelper = Wrappers.get(IEnvHelper.class);
            String clientBuychannel = envHelper.getClientBuychannel();
            String goId = null;
            // The long day count is narrowed to int for the builder.
            int cDays = (int)envHelper.getCdays();
            AdSdkRequestHeader.S2SParams params = new AdSdkRequestHeader.S2SParams();
            params.mApplovinPlacement = "lockscreen";
            AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(this.context, this.adId, goId,
                    new AdLoadListener(callback))
                    .buyuserchannel(clientBuychannel)
                    .cdays(cDays)
                    .s2SParams(params)
                    .userFrom(envHelper.getUserFrom())
                    .ironScrAdConfig(new IronScrAd.IronScrAdConfig(mrecWidth, mrecHeight));
            // The MoPub static native renderer is added only when a view binder was supplied.
            // Without one, no MoPub config is set.
            if (viewBinder != null) {
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer
                        = new MoPubStaticNativeAdRenderer(viewBinder);
                MoPubAdConfig mopubConfig = new MoPubAdConfig();
                mopubConfig.moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
                builder.moPubAdConfig(mopubConfig);
            }
            AdSet.Builder adSetBuilder = new AdSet.Builder();
            // Each requested format becomes one (source, type) entry. Passing two configs, for
            // example, yields a two-entry supported-type set.
            for (AdFormatConfig adType : this.adTypes) {
                adSetBuilder.add(new AdSet.AdType(adType.source, adType.type));
            }
            builder.supportAdTypeArray(adSetBuilder.build());
            AdSdkApi.loadAdBean(builder.build());
        }
    }
}
