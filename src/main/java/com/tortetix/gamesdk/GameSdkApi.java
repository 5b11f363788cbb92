/*
 * init must run before the other SDK calls: it stores the application context, client id and
 * secret in public static fields, then starts the Facebook manager with that context. Other
 * classes read these fields directly.
 */
package com.tortetix.gamesdk;

import android.content.Context;
import android.support.annotation.Keep;

import com.tortetix.gamesdk.facebook.FacebookSdkManager;

/**
 * Facade of the game SDK, called by Unity. init keeps the application context, the client id and
 * the secret that every call to the game server sends.
 */
public class GameSdkApi {
    /**
     * Holds the application context, not the caller's, so no activity is retained; null until
     * init.
     */
    public static Context sContext;
    public static String sClientId;
    public static String sAppSecret;

    /** Read once when GameServerApi loads: false selects the live hosts. */
    public static boolean isTest() {
        return false;
    }

    public static Context getContext() {
        return sContext;
    }

    @Keep
    public static void init(Context context, String clientId, String appSecret) {
        sContext = context.getApplicationContext();
        sClientId = clientId;
        sAppSecret = appSecret;
        // Receives the stored application context, never the caller's one.
        FacebookSdkManager.init(sContext);
        GomoLogger.info("GameSdkApi init, client id " + clientId);
    }
}
