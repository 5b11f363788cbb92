/*
 * Stand-in for Google Mobile Ads' native app-install ad view (com.google.android.gms.ads.formats):
 * a plain frame that keeps its ad and call-to-action view; a tap on that view clicks the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View callToActionView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd != null) {
                    nativeAd.click();
                }
            }
        });
    }
}
