/*
 * Renders a Facebook NativeAd into the shared ad item layout. The SDK helper downloads the icon,
 * cover image and optional AdChoices icon into their views, and the text fields are copied from
 * the ad. The call-to-action text view is handed to AdViewHelper for registration and decoration.
 * Unlike the AdMob formats, it returns the inflated row itself with no wrapper. Tapping the
 * AdChoices icon opens its link and finishes the host activity after a delay. Recycling destroys
 * the ad after the base recycle step.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.commerce.util.CommerceAppInfo;
import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.cs.bd.infoflow.sdk.core.ad.AdViewHelper;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.RoundCornerImageView;
import com.facebook.ads.NativeAd;

/**
 * FaceBook 原生广告样式
 */
public class FbNativeAdFormat extends AdFormat {

    public static final FbNativeAdFormat INSTANCE = new FbNativeAdFormat();

    private FbNativeAdFormat() {
        super("FbNativeAdOpt", new AdFormatConfig(2, 3));
    }

    @Override
    public boolean isCompatible(Object ad) {
        return ad instanceof NativeAd;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object ad) {
        // The cast gives a static NativeAd type, so this call resolves to the typed overload
        // below, not back to itself.
        return createView(context, inflater, container, (NativeAd) ad);
    }

    public View createView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, NativeAd ad) {
        //如果上面已经有布局，就容器传进来，否则为空
        View realAdView = inflater.inflate(R.layout.cl_infoflow_layout_info_ad_item, container, false);
        ImageView mediaView = realAdView.findViewById(R.id.iv_info_item_img);
        TextView headlineView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_title);
        TextView bodyView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_content);
        RoundCornerImageView adIconView = realAdView.findViewById(R.id.cl_infoflow_iv_ad_icon);
        TextView calltoactionView = realAdView.findViewById(R.id.cl_infoflow_btn_ad_action);
        // Used only when the ad supplies an AdChoices link and icon.
        ImageView choiceIcon = realAdView.findViewById(R.id.iv_infoflow_ad_choice);

        // downloadAndDisplayImage fetches each image and sets it on the given view, so the images
        // can arrive after this method returns.
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIconView);
        headlineView.setText(ad.getAdTitle());
        bodyView.setText(ad.getAdBody());

        calltoactionView.setText(ad.getAdCallToAction());

        // Download and display the cover image.
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), mediaView);

        final String linkUrl = ad.getAdChoicesLinkUrl();
        // Both the link and the icon are needed; if either is missing, the choice icon keeps the
        // visibility the layout gives it and gets no click handler.
        if (!TextUtils.isEmpty(linkUrl) && ad.getAdChoicesIcon() != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), choiceIcon);
            choiceIcon.setVisibility(View.VISIBLE);
            choiceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommerceAppInfo.openUrl(context, linkUrl);
                    // 1500 ms after the link opens, the Activity behind the context is looked up
                    // and finished. If the context resolves to no Activity, nothing is closed.
                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = ActivityUtils.findActivity(context);
                            if (activity != null) {
                                Logger.info("wbq", "ChargeBatteryActivity::AdChoiceRT Click-->finish");
                                activity.finish();
                            }
                        }
                    }, 1500L);
                }
            });
        }

        // Only the call-to-action view is passed for interaction registration; the returned row
        // itself is not.
        AdViewHelper.registerForInteraction(ad, calltoactionView);
        AdViewHelper.decorateCallToAction(calltoactionView);
        return realAdView;
    }

    @Override
    public void recycleAd(Object ad) {
        destroyFbAd((NativeAd) ad);
    }

    public void destroyFbAd(NativeAd ad) {
        // The base recycle runs while the ad is still alive, and then the SDK ad is destroyed.
        super.recycleAd(ad);
        ad.destroy(); //销毁广告
    }
}
