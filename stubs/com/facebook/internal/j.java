/*
 * Stand-in for the Facebook SDK's fetched app settings (obfuscated com.facebook.internal.j, a
 * plain stand-in): e() is the session timeout in seconds.
 */
package com.facebook.internal;

public final class j {
    private final int sessionTimeoutInSeconds;

    public j(int sessionTimeoutInSeconds) {
        this.sessionTimeoutInSeconds = sessionTimeoutInSeconds;
    }

    public int e() {
        return sessionTimeoutInSeconds;
    }
}
