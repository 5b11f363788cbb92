/*
 * Stand-in for the ad SDK's stored client params (com.evrotia.commerce.ad): reads the user type
 * the host stored in the prefs file "commerce_client_params", key "user_from".
 */
package com.evrotia.commerce.ad.params;

import android.content.Context;

public class ClientParams {
    private final String userFrom;

    private ClientParams(String userFrom) {
        this.userFrom = userFrom;
    }

    public static ClientParams getFromLocal(Context context) {
        return new ClientParams(context.getSharedPreferences("commerce_client_params", Context.MODE_PRIVATE)
                .getString("user_from", null));
    }

    public String getUseFrom() {
        return userFrom;
    }
}
