/*
 * Main-thread check: it compares the calling thread's Looper with the main one and throws
 * otherwise, so a thread with no Looper fails too.
 */
package com.facebook.appevents.a;

import android.os.Looper;

/**
 * Guard run first in each activity lifecycle callback: they run on the main thread.
 */
class b {
    static void b() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method should be called from the UI thread");
        }
    }
}
