/*
 * A fixed constant; no stored or remote setting changes it.
 */
package com.facebook.appevents.a;

/**
 * Session defaults.
 */
class d {
    /** Seconds in the background after which the session ends. */
    static int a() {
        return 60;
    }
}
