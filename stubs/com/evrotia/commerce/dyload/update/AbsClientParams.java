/*
 * Stand-in for the dynamic-load SDK's client parameters
 * (com.evrotia.commerce.dyload.update.AbsClientParams): the host answers the abstract getters;
 * setUserFrom keeps the buy channel and user type in the prefs file "commerce_client_params"
 * ("buy_channel", "user_from"), where the ad SDK's ClientParams.getFromLocal reads them.
 */
package com.evrotia.commerce.dyload.update;

import android.content.Context;

import com.evrotia.commerce.buychannel.BuyChannelApi;

public abstract class AbsClientParams {
    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract long getInstalledTime();

    public abstract boolean getIsUpgrade();

    public void setUserFrom(String buyChannel, String secondUserType) {
        Context context = BuyChannelApi.getApplication();
        if (context == null) {
            return;
        }
        context.getSharedPreferences("commerce_client_params", Context.MODE_PRIVATE).edit()
                .putString("buy_channel", buyChannel).putString("user_from", secondUserType).commit();
    }
}
