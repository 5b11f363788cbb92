/*
 * Stand-in for the Facebook SDK's AppEventsLogger (app events, a plain stand-in): c() would flush
 * queued events to Facebook when an activity stops; nothing is queued or sent here.
 */
package com.facebook.appevents;

public class AppEventsLogger {
    public static void c() {
    }
}
