/*
 * A service that does no work. START_STICKY asks the system to recreate it after its process is
 * killed, and returning a null binder means it cannot be bound.
 */
package com.base.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the daemon pair; it asks to be restarted when killed.
 */
public class MainProcessService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
