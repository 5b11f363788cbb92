/*
 * Show gate: checkCanShow tests a LocalConfig, applyLock reports whether the lock was taken, and a
 * taken lock goes back through releaseLock.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import com.cs.bd.infoflow.sdk.core.tracking.LocalConfig;

public interface ILockHelper {
    boolean checkCanShow(LocalConfig config);

    boolean applyLock();

    void releaseLock();
}
