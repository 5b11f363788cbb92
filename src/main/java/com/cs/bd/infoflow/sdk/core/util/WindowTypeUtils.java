/*
 * Picks the window type for the floating overlay by platform version alone; the context is not
 * read.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class WindowTypeUtils {
    /**
     * The overlay window type: TYPE_APPLICATION_OVERLAY from Android 8 on, TYPE_PHONE before.
     */
    @SuppressWarnings("deprecation")
    public static int getFloatWindowType(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
