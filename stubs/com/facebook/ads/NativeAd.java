/*
 * Stand-in for Facebook Audience Network's native ad (com.facebook.ads.NativeAd): a plain ad with
 * words for its texts and an AdChoices link; its images are shown as solid colours, nothing is
 * downloaded. A tap on the view registered for interaction is a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class NativeAd {
    private final String placementId;
    private View interactionView;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static class Image {
        private final int color;

        public Image(int color) {
            this.color = color;
        }
    }

    /**
     * Shows a solid colour at once; the Audience Network version downloads the image.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null && view != null) {
            view.setImageDrawable(new ColorDrawable(image.color));
        }
    }

    public Image getAdIcon() {
        return new Image(Color.rgb(0x61, 0xd8, 0x8f));
    }

    public Image getAdCoverImage() {
        return new Image(Color.rgb(0x8f, 0x61, 0xd8));
    }

    public Image getAdChoicesIcon() {
        return new Image(Color.rgb(0x61, 0x61, 0xd8));
    }

    public String getAdTitle() {
        return "Sample ad";
    }

    public String getAdBody() {
        return "A plain ad of the Facebook ads stand-in";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdChoicesLinkUrl() {
        return "https://m.facebook.com/ads/ad_choices";
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Only passes clicks to the listener; the Audience Network version also tracks impressions and
     * opens the ad on a click.
     */
    public void registerViewForInteraction(View view) {
        interactionView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        interactionView = null;
    }
}
