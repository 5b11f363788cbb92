/*
 * One callback method, so hosts can pass a lambda; it receives the closing Activity itself.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.app.Activity;

/**
 * Optional host hook, told when the feed screen closes.
 */
public interface InfoFlowExistListener {
    void onExit(Activity activity);
}
