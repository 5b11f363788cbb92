/*
 * Stores each id in PreferenceStore under the given key prefixed with "data_id_of_", so put("x",
 * id) writes the key "data_id_of_x". get returns null when nothing was stored.
 */
package com.tortetix.gamesdk.common.pref;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.storage.PreferenceStore;

/**
 * Ids of the Facebook objects holding game data, by title and open id, kept in the SDK's
 * preferences.
 */
public class DataIdCache {
    private static final String PREFIX = "data_id_of_";

    public static String get(String key) {
        return PreferenceStore.getInstance(GameSdkApi.sContext).getString(PREFIX + key, null);
    }

    public static void put(String key, String id) {
        PreferenceStore.getInstance(GameSdkApi.sContext).putString(PREFIX + key, id);
    }
}
