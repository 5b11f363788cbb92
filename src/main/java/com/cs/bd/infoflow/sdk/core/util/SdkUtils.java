/*
 * Decides whether the SDK can run from the platform version alone; the context is not read.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.os.Build;

public class SdkUtils {
    /**
     * The SDK runs from Android 4.4 (the host's minimum) on.
     */
    public static boolean isSdkEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
