/*
 * Adapts an AdMob banner AdView to the shared ad-format contract: the AdView itself serves as the
 * row view, binding resumes or pauses it by visibility, and recycling destroys it after the base
 * recycle step.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAdFormat extends AdFormat {
    /**
     * Single shared instance; the constructor is private, so callers use this one.
     */
    public static final AdmobBannerAdFormat INSTANCE = new AdmobBannerAdFormat();

    private AdmobBannerAdFormat() {
        super("AdmobBannerAdOpt", new AdFormatConfig(8, 1), new AdFormatConfig(8, 5));
    }

    @Override
    public boolean isCompatible(Object ad) {
        return ad instanceof AdView;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object ad) {
        // The cast holds only for objects isCompatible accepted; any other type throws
        // ClassCastException.
        return createBannerView(context, inflater, container, (AdView) ad);
    }

    @Override
    public void bindView(Object ad, View adView, boolean isInVisibleArea) {
        bindBannerView((AdView) ad, adView, isInVisibleArea);
    }

    public void bindBannerView(AdView adView, View realAdView, boolean isInVisibleArea) {
        super.bindView(adView, realAdView, isInVisibleArea);
        // Resuming inside the visible area and pausing outside it keeps the banner running only
        // while it can be seen.
        if (isInVisibleArea) {
            adView.resume();
        } else {
            adView.pause();
        }
    }

    @Override
    public void recycleAd(Object ad) {
        destroyBannerAd((AdView) ad);
    }

    public void destroyBannerAd(AdView adView) {
        // The base recycle runs first, so it still receives a live AdView before destroy.
        super.recycleAd(adView);
        adView.destroy();
    }

    public View createBannerView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, AdView adView) {
        // A banner is already a View, so it is returned unchanged and the other arguments go
        // unused.
        return adView;
    }
}
