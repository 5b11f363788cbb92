/*
 * Starts WorkerProcessService on every broadcast it receives, ignoring the intent's action and
 * extras.
 */
package com.base.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts its process's keep-alive service.
 */
public class WorkerProcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, WorkerProcessService.class));
    }
}
