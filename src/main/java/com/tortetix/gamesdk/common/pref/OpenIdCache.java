/*
 * Stores each open id in PreferenceStore under "openid_of_" followed by the Facebook id, so
 * put("42", openId) writes the key "openid_of_42". get returns null for an id that was never
 * stored.
 */
package com.tortetix.gamesdk.common.pref;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.storage.PreferenceStore;

/**
 * Open ids of Facebook friends, by Facebook id, kept in the SDK's preferences.
 */
public class OpenIdCache {
    private static final String PREFIX = "openid_of_";

    public static String get(String facebookId) {
        return PreferenceStore.getInstance(GameSdkApi.sContext).getString(PREFIX + facebookId, null);
    }

    public static void put(String facebookId, String openId) {
        PreferenceStore.getInstance(GameSdkApi.sContext).putString(PREFIX + facebookId, openId);
    }
}
