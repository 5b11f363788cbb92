/*
 * Stand-in for the Facebook SDK's settings class (obfuscated com.facebook.f, a plain stand-in):
 * j() is the app id configured for Facebook. This build configures none.
 */
package com.facebook;

public final class f {
    public static String j() {
        return null;
    }
}
