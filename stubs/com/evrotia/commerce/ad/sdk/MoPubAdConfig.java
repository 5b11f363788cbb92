/*
 * Stand-in for the ad SDK's MoPub config (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.sdk;

public class MoPubAdConfig {
    private MoPubNativeConfig nativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        nativeConfig = config;
        return this;
    }
}
