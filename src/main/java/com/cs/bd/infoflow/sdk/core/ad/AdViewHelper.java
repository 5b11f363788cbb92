/*
 * Small view helpers for feed ads: hooking a Facebook native ad to its view and colouring
 * call-to-action buttons.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;
import com.facebook.ads.NativeAd;

public class AdViewHelper {
    public static void registerForInteraction(NativeAd ad, View view) {
        ad.registerViewForInteraction(view);
    }

    /**
     * Gives the call-to-action its normal and pressed colours.
     */
    public static void decorateCallToAction(TextView view) {
        Resources res = view.getResources();
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(res.getColor(R.color.cl_infoflow_ad_btn_pressed)));
        // Added after the pressed state because a StateListDrawable uses the first matching entry,
        // and an empty state set matches every state.
        background.addState(new int[0], new ColorDrawable(res.getColor(R.color.cl_infoflow_ad_btn_normal)));
        view.setBackgroundDrawable(background);
    }
}
