/*
 * Turns an ad image into its drawable, giving null for a null image.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;

public class ImageDrawableFactory {
    public static Drawable toDrawable(NativeAd.Image image) {
        return image != null ? image.getDrawable() : null;
    }
}
