/*
 * Builds the feed row for an AdMob native content ad. It inflates the shared ad item layout and
 * fills the image, headline, body, call-to-action text and logo from the ad. It then wraps the row
 * in a NativeContentAdView bound to that ad. Because the whole row is set as the call-to-action
 * view, a tap anywhere on it goes to the ad. One shared instance is exposed.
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
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class AdmobContentAdFormat extends AdFormat<NativeContentAd> {
    public static final AdmobContentAdFormat INSTANCE = new AdmobContentAdFormat();

    private AdmobContentAdFormat() {
        super("AdmobContentAdOpt", new AdFormatConfig(8, 3));
    }

    @Override
    public boolean isCompatible(Object ad) {
        return ad instanceof NativeContentAd;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, NativeContentAd ad) {
        // attachToRoot is false, so the container only supplies layout params; the row is attached
        // to the wrapper view below instead.
        View realAdView = inflater.inflate(R.layout.cl_infoflow_layout_info_ad_item, container, false);
        ImageView mediaView = realAdView.findViewById(R.id.iv_info_item_img);
        TextView headlineView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_title);
        TextView bodyView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_content);
        RoundCornerImageView adIconView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_icon);
        TextView calltoactionView = realAdView.findViewById(R.id.cl_infoflow_btn_ad_action);

        // AdImageSelector picks one of the ad's images. When it returns null, the media view keeps
        // what the layout gives it and only a debug line is logged.
        NativeAd.Image imageInfo = AdImageSelector.selectImage(ad.getImages());
        if (imageInfo != null) {
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setImageDrawable(ImageDrawableFactory.toDrawable(imageInfo));
        } else {
            Logger.debug("AdmobContentAdOpt", "make->Admob MediaView 加载失败且 NativeAd 中不存在图片");
        }
        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());

        calltoactionView.setText(ad.getCallToAction());

        // The logo is optional; without one the icon view stays as inflated, with no roundness
        // set.
        if (ad.getLogo() != null) {
            adIconView.setRoundness(4);
            adIconView.setImageDrawable(ImageDrawableFactory.toDrawable(ad.getLogo()));
        }

        // The wrapper is bound to the ad with setNativeAd before the row is added, and it is what
        // gets returned, not realAdView.
        NativeContentAdView adView = new NativeContentAdView(context);
        adView.setNativeAd(ad);
        adView.addView(realAdView);

        // Registering the entire row rather than the button widens the clickable area to the whole
        // item.
        adView.setCallToActionView(realAdView);
        realAdView.setClickable(true);
        adView.setClickable(true);

        return adView;
    }
}
