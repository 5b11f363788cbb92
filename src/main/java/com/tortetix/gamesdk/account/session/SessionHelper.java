/*
 * getOpenId(token) asks the game server for the token's open id and, on success, stores the id
 * with that token. The other methods read that stored pair, so they return null until a lookup has
 * succeeded. All storage goes through PreferenceStore on GameSdkApi.sContext, so GameSdkApi.init
 * must come first.
 */
package com.tortetix.gamesdk.account.session;

import android.text.TextUtils;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.exception.TokenException;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.storage.PreferenceStore;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current game session: the open id the game server gave for a game token, kept with that
 * token in the SDK's preferences.
 */
public class SessionHelper {
    private static final String KEY_OPEN_ID = "session_openid";
    private static final String KEY_TOKEN = "session_token";

    /** Blocking. Looks the open id of the token up, keeps both as the current account. */
    public static String getOpenId(String gameToken) {
        try {
            HttpResponse response = GameServerApi.requestOpenIdInfo(gameToken);
            // A null response or a non-success status returns null and leaves the stored pair
            // unchanged.
            if (response == null || !response.isSuccess()) {
                return null;
            }
            // optString gives "" for a missing key, which the emptiness check next catches.
            String openId = new JSONObject(response.getBody()).optString("openid");
            if (TextUtils.isEmpty(openId)) {
                return null;
            }
            PreferenceStore store = PreferenceStore.getInstance(GameSdkApi.sContext);
            // Written only once a valid id arrives, so a failed lookup keeps the previous account.
            store.putString(KEY_OPEN_ID, openId);
            store.putString(KEY_TOKEN, gameToken);
            return openId;
        } catch (TokenException | JSONException e) {
            GomoLogger.info("SessionHelper", "no open id: " + e.getMessage());
            return null;
        }
    }

    public static String getOpenId() {
        return PreferenceStore.getInstance(GameSdkApi.sContext).getString(KEY_OPEN_ID, null);
    }

    public static boolean checkOpenId(String openId) {
        // An empty id never matches, even when nothing is stored.
        return !TextUtils.isEmpty(openId) && openId.equals(getOpenId());
    }

    public static GomoUser getCurrentAccount() {
        String openId = getOpenId();
        if (TextUtils.isEmpty(openId)) {
            return null;
        }
        GomoUser user = new GomoUser();
        user.setOpenId(openId);
        // The token is the one passed to the lookup that stored this id.
        user.setAccessToken(PreferenceStore.getInstance(GameSdkApi.sContext).getString(KEY_TOKEN, null));
        return user;
    }
}
