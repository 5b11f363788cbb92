/*
 * Stand-in for the buy-channel SDK (com.evrotia.commerce.buychannel.BuyChannelApi): a small
 * working replacement. It keeps the channel and the second user type in its prefs and hands
 * them out; at init the channel is the one kept, else the old user's channel, else the params'
 * channel. A new channel (handed in by setBuyChannel, from a test or the start command) is kept
 * and told to every listener. Once init has set the channel, the protocol-19 handler is called.
 */
package com.evrotia.commerce.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean;

import java.util.ArrayList;
import java.util.List;

public class BuyChannelApi {
    private static final List<IBuyChannelUpdateListener> LISTENERS = new ArrayList<>();
    private static Application sApplication;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("buy_channel_sdk", Context.MODE_PRIVATE);
    }

    /** A process starts: listeners of an earlier run are dropped. */
    public static void preInit(boolean mainProcess, Application application) {
        sApplication = application;
        synchronized (LISTENERS) {
            LISTENERS.clear();
        }
    }

    /** The application handed to preInit, or null before it. */
    public static Application getApplication() {
        return sApplication;
    }

    public static void init(Application application, BuySdkInitParams params) {
        sApplication = application;
        SharedPreferences prefs = prefs(application);
        if (!prefs.contains("channel")) {
            String channel = params.oldUserWithoutSdk && params.oldBuyChannel != null
                    ? params.oldBuyChannel : params.channel;
            prefs.edit().putString("channel", channel).commit();
        }
        if (params.protocal19Handler != null) {
            params.protocal19Handler.uploadProtocal19();
        }
    }

    public static void registerBuyChannelListener(Context context, IBuyChannelUpdateListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        SharedPreferences prefs = prefs(context);
        return new BuyChannelBean(prefs.getString("channel", ""), prefs.getInt("second_user_type", 0));
    }

    /** A new channel and user type: kept, then told to every listener. */
    public static void setBuyChannel(Context context, String channel, int secondUserType) {
        prefs(context).edit().putString("channel", channel).putInt("second_user_type", secondUserType).commit();
        List<IBuyChannelUpdateListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (IBuyChannelUpdateListener listener : listeners) {
            listener.onBuyChannelUpdate(channel);
        }
    }
}
