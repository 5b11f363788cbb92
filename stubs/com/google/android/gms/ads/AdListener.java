/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads.AdListener): told of a
 * click on the ad it is set on.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }
}
