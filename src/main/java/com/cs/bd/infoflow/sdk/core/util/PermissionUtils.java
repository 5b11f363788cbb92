/*
 * Checks whether the vibrate permission is granted to this app or to the caller of the current
 * binder call.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean canVibrate(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
    }
}
