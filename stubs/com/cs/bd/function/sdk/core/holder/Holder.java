/* Stand-in for the function SDK's lock holder: the lock is always granted to this process. */
package com.cs.bd.function.sdk.core.holder;

public class Holder {
    private boolean locked;

    public synchronized boolean applyLock() {
        locked = true;
        return true;
    }

    public synchronized void releaseLock() {
        locked = false;
    }
}
