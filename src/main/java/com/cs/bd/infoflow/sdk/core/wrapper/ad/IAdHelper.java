/*
 * Host ad service the SDK drives: it takes a fresh IAdLoader from newAdLoader and sets its id,
 * context, formats and MoPub ViewBinder before calling load. The IAdCallback then reports info and
 * image readiness or a failure code, followed by show, click and close events for the ad object.
 * The SDK reports shows and clicks back through uploadAdShow and uploadAdClick.
 */
package com.cs.bd.infoflow.sdk.core.wrapper.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.mopub.nativeads.ViewBinder;

public interface IAdHelper {
    IAdLoader newAdLoader();

    void uploadAdClick(Context context, IAdItem adItem);

    void uploadAdShow(Context context, IAdItem adItem);

    interface IAdLoader {
        void setAdId(int adId);

        void setContext(Context context);

        void setAdTypes(AdFormatConfig... adTypes);

        void setMopubViewBinder(ViewBinder viewBinder);

        void load(IAdCallback callback);
    }

    interface IAdItem {
        int getAdSource();

        Object getAdObject();

        String getAdUnitId();
    }

    interface IAdCallback {
        void onAdInfoFinish(boolean success, IAdItem item);

        void onAdImageFinish(IAdItem item);

        void onAdFail(int code);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }
}
