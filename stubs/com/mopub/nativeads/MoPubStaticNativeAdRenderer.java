/*
 * Stand-in for MoPub's static native ad renderer (com.mopub.nativeads): keeps its binder.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    /**
     * Only keeps the binder; MoPub's renderer also builds and fills native ad views.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
