/*
 * Null-safe choices over ad data: the first usable id or image in a list, and a lenient long
 * parse.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class AdImageSelector {
    /**
     * The first non-empty id, or null.
     */
    public static String selectId(String[] ids) {
        if (ids != null) {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * Surrounding spaces are trimmed. Null, empty or non-numeric input and values outside the long
     * range return def; for example " 42 " gives 42 and "4x" gives def.
     */
    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The first non-null image, or null.
     */
    public static NativeAd.Image selectImage(List<NativeAd.Image> images) {
        if (images != null) {
            for (NativeAd.Image image : images) {
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
