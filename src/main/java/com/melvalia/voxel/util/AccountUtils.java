/*
 * Static device and install checks: whether this is the main process, whether the Facebook app and
 * Play Store are installed, whether Play billing resolves, and account and device identifiers.
 * Each reads through a Context and platform services, and none keeps state.
 */
package com.melvalia.voxel.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

public class AccountUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /** True when this process's name is the package name. */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list counts as not the main process.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matched by pid; a process declared with android:process usually carries a name
                // other than the package, so it reads as false.
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also false when this pid is absent from the list.
        return false;
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, FACEBOOK_PACKAGE);
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isPackageInstalled(context, GOOGLE_PLAY_PACKAGE);
    }

    /**
     * Same check as isGooglePlayInstalled.
     */
    public static boolean isMarketAvailable(Context context) {
        return isPackageInstalled(context, GOOGLE_PLAY_PACKAGE);
    }

    /** True when the Play billing service resolves. */
    public static boolean isBillingAvailable(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage(GOOGLE_PLAY_PACKAGE);
        // This resolves rather than binds: a non-empty result only shows that the Play package
        // declares a service for this action.
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID; on Android 8 and later it differs per signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAid(Context context) {
        return getDeviceId(context);
    }

    /** The first Google account's name, or "" (needs GET_ACCOUNTS). */
    public static String getGmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // No accounts gives "" as well, the same as a missing permission caught below.
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; from Android 11, a package the app's
            // manifest does not declare in queries reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
