/*
 * Listens for connectivity broadcasts through one receiver, registered on the application context
 * when the shared instance is first built. On each broadcast it tells every listener whether any
 * network is connected and whether that network is Wi-Fi. Listeners get both calls on every
 * broadcast, even when neither state changed.
 */
package com.cs.bd.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cs.bd.commerce.util.NetUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each connectivity change of the device.
 */
public class NetStateObserver {

    public interface NetStateListener {
        void onNetStateChanged(boolean netConnected);

        void onWifiStateChanged(boolean isWifiConnected);
    }

    private static NetStateObserver instance;
    private final List<NetStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registered without a Handler, so changes arrive on the main thread whichever thread builds
     * this.
     */
    private NetStateObserver(Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetUtil.isNetworkAvailable(context);
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // connected is tested first, so when the device is offline wifi is false without
                // info being read.
                boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
                // The copy-on-write list is iterated as a snapshot, so a listener added during a
                // dispatch is first called on the next broadcast. A listener added twice is called
                // twice.
                for (NetStateListener listener : listeners) {
                    listener.onNetStateChanged(connected);
                    listener.onWifiStateChanged(wifi);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only the first call's context is used.
     */
    public static NetStateObserver getInstance(Context context) {
        if (instance == null) {
            synchronized (NetStateObserver.class) {
                if (instance == null) {
                    instance = new NetStateObserver(context);
                }
            }
        }
        return instance;
    }

    public void registerListener(NetStateListener listener) {
        listeners.add(listener);
    }
}
