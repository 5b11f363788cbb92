/*
 * Stand-in for the ad SDK's IronSource screen ad (com.evrotia.commerce.ad): only its size config.
 */
package com.evrotia.commerce.ad.ironscr;

public class IronScrAd {
    public static class IronScrAdConfig {
        public final int width;
        public final int height;

        public IronScrAdConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
