/*
 * Posts a Facebook authorization request to the game server through GameServerApi, reads
 * "access_token" from the JSON body and saves it in PreferenceStore under that same key, where
 * getAccessToken reads it back later.
 */
package com.tortetix.gamesdk.account.token;

import android.text.TextUtils;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.storage.PreferenceStore;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a live Facebook sign-in for a game access token, kept in the SDK's preferences.
 */
public class TokenExchanger {
    private static final String KEY_TOKEN = "access_token";

    /** Blocking. The argument names the Facebook identity signed in; returns the game token or null. */
    public static String exchangeToken(String facebookIdentity) {
        // The argument is used only in this log line; the request itself always carries the fixed
        // values "facebook" and "token".
        GomoLogger.debug("TokenExchanger", "exchange token for " + facebookIdentity);
        HttpResponse response = GameServerApi.requestAuthorization("facebook", "token");
        // A null response or a failed one ends the exchange with null and leaves any saved token
        // in place.
        if (response == null || !response.isSuccess()) {
            return null;
        }
        try {
            String token = new JSONObject(response.getBody()).optString("access_token");
            // A body without the key gives "" from optString, so it counts as a failure and
            // nothing is stored.
            if (TextUtils.isEmpty(token)) {
                return null;
            }
            PreferenceStore.getInstance(GameSdkApi.sContext).putString(KEY_TOKEN, token);
            return token;
        } catch (JSONException e) {
            GomoLogger.info("TokenExchanger", e.getMessage());
            return null;
        }
    }

    public static String getAccessToken() {
        return PreferenceStore.getInstance(GameSdkApi.sContext).getString(KEY_TOKEN, null);
    }
}
