/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): a plain
 * banner, one colour with the word "Ad"; a tap on it is a click.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private boolean running;
    private AdListener adListener;

    /**
     * Shows its banner at once, without the ad size, ad unit and loadAd call the Mobile Ads AdView
     * needs.
     */
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xd8, 0xd2, 0x61));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        TextView text = new TextView(context);
        text.setText("Ad");
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
        removeAllViews();
    }
}
