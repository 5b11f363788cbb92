/*
 * Stand-in for the Facebook SDK's app settings manager (obfuscated com.facebook.internal.k, a
 * plain stand-in): a(appId) gives the settings fetched from Facebook; none are fetched, so null.
 */
package com.facebook.internal;

public final class k {
    public static j a(String applicationId) {
        return null;
    }
}
