/*
 * Read-only queries the SDK makes about the host app and its user; getUserFrom is boxed, so
 * callers must allow null.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.content.Context;

public interface IEnvHelper {
    Context getHostContext();

    Integer getUserFrom();

    String getClientBuychannel();

    long getCdays();

    String getHostName();

    int getHostVersionCode();
}
