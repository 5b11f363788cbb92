/*
 * Stand-in for Facebook Audience Network's ad listener (com.facebook.ads.AdListener): told of a
 * click on the native ad it is set on.
 */
package com.facebook.ads;

public interface AdListener {
    void onAdClicked(NativeAd ad);
}
