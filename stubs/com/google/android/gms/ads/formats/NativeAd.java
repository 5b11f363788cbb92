/*
 * Stand-in for Google Mobile Ads' native ad base (com.google.android.gms.ads.formats): a tap on
 * its call-to-action view is a click.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    private AdListener adListener;

    /** The listener the ad loader was given. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    void click() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
