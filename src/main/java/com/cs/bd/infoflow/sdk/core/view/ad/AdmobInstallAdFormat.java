/*
 * Builds the feed row for an AdMob native app-install ad. It inflates the shared ad item layout
 * and fills the image, headline, body, call-to-action text and app icon from the ad. It then wraps
 * the row in a NativeAppInstallAdView bound to that ad. The whole row is registered as the
 * call-to-action view, and the wrapper is returned. One shared instance is exposed.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.cs.bd.infoflow.sdk.core.util.AdImageSelector;
import com.cs.bd.infoflow.sdk.core.util.ImageDrawableFactory;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.RoundCornerImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

class AdmobInstallAdFormat extends AdFormat<NativeAppInstallAd> {
    public static final AdmobInstallAdFormat INSTANCE = new AdmobInstallAdFormat();

    private AdmobInstallAdFormat() {
        super("AdmobInstallAdMaker", new AdFormatConfig(8, 3));
    }

    @Override
    public boolean isCompatible(Object ad) {
        return ad instanceof NativeAppInstallAd;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, NativeAppInstallAd ad) {
        // Inflated without attaching, so the container only provides layout params and the row
        // ends up inside the wrapper view below.
        View realAdView = inflater.inflate(R.layout.cl_infoflow_layout_info_ad_item, container, false);
        ImageView mediaView = realAdView.findViewById(R.id.iv_info_item_img);
        TextView headlineView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_title);
        TextView bodyView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_content);
        RoundCornerImageView adIconView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_icon);
        TextView calltoactionView = realAdView.findViewById(R.id.cl_infoflow_btn_ad_action);

        // When AdImageSelector finds no usable image, the media view is left as inflated and only
        // a debug line is logged.
        NativeAd.Image imageInfo = AdImageSelector.selectImage(ad.getImages());
        if (imageInfo != null) {
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setImageDrawable(ImageDrawableFactory.toDrawable(imageInfo));
        } else {
            Logger.debug("AdmobInstallAdMaker", "make->Admob MediaView 加载失败且 NativeAd 中不存在图片");
        }
        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());

        calltoactionView.setText(ad.getCallToAction());

        // Unlike the content format, this reads the app icon, not a logo; a null icon leaves the
        // icon view untouched.
        if (ad.getIcon() != null) {
            adIconView.setRoundness(4);
            adIconView.setImageDrawable(ImageDrawableFactory.toDrawable(ad.getIcon()));
        }

        // The returned view is this wrapper bound to the ad, with the inflated row as its only
        // added child.
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        adView.setNativeAd(ad);
        adView.addView(realAdView);

        // The full row becomes the call-to-action view, so any tap on it counts as the action
        // rather than only the button.
        adView.setCallToActionView(realAdView);
        realAdView.setClickable(true);
        adView.setClickable(true);

        return adView;
    }
}
