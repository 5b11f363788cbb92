/*
 * Stand-in for the Firebase SDK wrapper (com.tortetix.firebasesdk.FirebaseSdkApi): keeps what
 * it is given.
 */
package com.tortetix.firebasesdk;

import android.app.Application;

public class FirebaseSdkApi {
    private static String buyChannel;
    private static boolean debugMode;
    private static Application application;

    public static void setBuyChannel(String channel) {
        buyChannel = channel;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Application app) {
        application = app;
    }
}
