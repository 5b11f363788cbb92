/*
 * Stand-in for the UAC tracking SDK (com.uac.UACTracker): records each game-open event.
 */
package com.uac;

import android.content.Context;

public class UACTracker {
    private static int openEvents;

    public static synchronized void trackGameOpenEvent(Context context) {
        openEvents++;
    }

    public static synchronized int getOpenEvents() {
        return openEvents;
    }
}
