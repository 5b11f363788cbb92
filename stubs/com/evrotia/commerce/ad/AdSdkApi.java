/*
 * Stand-in for the ad SDK (com.evrotia.commerce.ad): a plain one. An ad request delivers a plain
 * ad object of the kind served (by default the first kind it asks for) and tells the request of
 * its clicks; statistics are only logged.
 */
package com.evrotia.commerce.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

public class AdSdkApi {
    private static final String TAG = "AdSdkApi";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static volatile boolean sTestServer;
    private static volatile Class<?> sServedKind;

    public static void setTestServer(boolean testServer) {
        sTestServer = testServer;
    }

    /**
     * Days since the install time (the app's first install when 0), the first day counting 1.
     */
    public static long calculateCDays(Context context, long installTime) {
        if (installTime <= 0) {
            try {
                installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                installTime = System.currentTimeMillis();
            }
        }
        // Example: an install 36 hours ago gives 129,600,000 ms / 86,400,000 = 1, plus 1 = day 2.
        // An install time in the future is clamped to 0 ms, so it counts as day 1.
        return Math.max(0, System.currentTimeMillis() - installTime) / DAY_MILLIS + 1;
    }

    /**
     * The kind of ad the ad server serves (AdView, NativeContentAd, NativeAppInstallAd or
     * com.facebook.ads.NativeAd); null serves the first kind the request accepts.
     */
    public static void setServedKind(Class<?> kind) {
        sServedKind = kind;
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        Object ad = null;
        AdSet.AdType type = null;
        // Types are tried in the AdSet's order, stopping at the first one makeAd builds. A null
        // adSet, or one where no type matches, ends in onAdFail(-1).
        for (int i = 0; ad == null && params.adSet != null && i < params.adSet.types.size(); i++) {
            type = params.adSet.types.get(i);
            ad = makeAd(params.context, type, sServedKind);
        }
        Log.i(TAG, "loadAdBean: ad id " + params.adId + " -> " + ad);
        if (ad == null) {
            params.listener.onAdFail(-1);
            return;
        }
        final Object served = ad;
        com.google.android.gms.ads.AdListener clicks = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                params.listener.onAdClicked(served);
            }
        };
        if (ad instanceof AdView) {
            ((AdView) ad).setAdListener(clicks);
        } else if (ad instanceof NativeAd) {
            ((NativeAd) ad).setAdListener(clicks);
        } else {
            ((com.facebook.ads.NativeAd) ad).setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdClicked(com.facebook.ads.NativeAd nativeAd) {
                    params.listener.onAdClicked(served);
                }
            });
        }
        // The id list holds only one fixed "standin-" string built from the ad id.
        BaseModuleDataItemBean item = new BaseModuleDataItemBean(type.source, new String[]{"standin-" + params.adId});
        params.listener.onAdInfoFinish(true, new AdModuleInfoBean(item, new SdkAdSourceAdWrapper(ad)));
    }

    /**
     * A plain ad of that (source, type), or null when the kind served is another.
     */
    private static Object makeAd(Context context, AdSet.AdType type, Class<?> kind) {
        Object ad = null;
        if (type.source == 8 && (type.type == 1 || type.type == 5)) {
            ad = new AdView(context);
        } else if (type.source == 8 && type.type == 3 && kind == NativeAppInstallAd.class) {
            ad = new NativeAppInstallAd("Sample app", "A plain app ad of the ad SDK stand-in", "Install",
                    Collections.singletonList(image(Color.rgb(0x61, 0xd8, 0xc3))), image(Color.rgb(0xd8, 0x61, 0x9c)));
        } else if (type.source == 8 && type.type == 3) {
            ad = new NativeContentAd("Sample ad", "A plain ad of the ad SDK stand-in", "Open",
                    Collections.singletonList(image(Color.rgb(0x61, 0x9c, 0xd8))), image(Color.rgb(0xd8, 0x9c, 0x61)));
        } else if (type.source == 2 && type.type == 3) {
            ad = new com.facebook.ads.NativeAd(context, "standin");
        }
        // With a served kind set, an ad of another class is dropped. For example, kind
        // NativeAppInstallAd turns an AdView entry into null, so loadAdBean moves on to the next
        // type.
        return kind == null || kind.isInstance(ad) ? ad : null;
    }

    private static NativeAd.Image image(final int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    /**
     * This stub only logs click and show statistics and sends nothing.
     */
    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean item, SdkAdSourceAdWrapper wrapper, String tab) {
        Log.i(TAG, "ad click: source " + item.getAdvDataSource() + ", " + wrapper.getAdObject());
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean item, SdkAdSourceAdWrapper wrapper, String tab) {
        Log.i(TAG, "ad show: source " + item.getAdvDataSource() + ", " + wrapper.getAdObject());
    }
}
