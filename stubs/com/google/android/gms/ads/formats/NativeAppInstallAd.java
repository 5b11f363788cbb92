/*
 * Stand-in for Google Mobile Ads' native app-install ad (com.google.android.gms.ads.formats):
 * holds the texts and images it is made with.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final CharSequence headline, body, callToAction;
    private final List<Image> images;
    private final Image icon;

    /**
     * Filled directly here; the Mobile Ads class is abstract and made only by an ad loader.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
        this.icon = icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }
}
