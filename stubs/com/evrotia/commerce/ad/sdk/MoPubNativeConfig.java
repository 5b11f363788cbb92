/*
 * Stand-in for the ad SDK's MoPub native config (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {
    public final MoPubStaticNativeAdRenderer renderer;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, Object requestParameters) {
        this.renderer = renderer;
    }
}
