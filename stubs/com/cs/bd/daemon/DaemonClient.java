/*
 * Stand-in for the process daemon SDK (com.cs.bd.daemon.DaemonClient): keeps the configuration
 * and the context it is attached to; it starts no process.
 */
package com.cs.bd.daemon;

import android.content.Context;

public class DaemonClient {
    private static final DaemonClient INSTANCE = new DaemonClient();
    private DaemonConfigurations configurations;
    private Context context;

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void setConfigurations(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void attach(Context base) {
        this.context = base;
    }

    public DaemonConfigurations getConfigurations() {
        return configurations;
    }
}
