/*
 * Stand-in for the ad SDK's request header (com.evrotia.commerce.ad): only the S2S params type.
 */
package com.evrotia.commerce.ad.http;

public class AdSdkRequestHeader {
    public static class S2SParams {
        public String mApplovinPlacement;
    }
}
