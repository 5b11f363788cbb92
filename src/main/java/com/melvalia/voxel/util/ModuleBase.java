/*
 * Subclasses override initialize to set up once gameActivity and gameCallback hold values, and
 * dispose to let go of what they hold; both do nothing by default.
 */
package com.melvalia.voxel.util;

import android.app.Activity;
import android.os.Message;

/**
 * A part of the game screen that handles a range of message codes. ModuleManager attaches it to
 * the activity and the Unity sender, then initializes it.
 */
public abstract class ModuleBase {
    protected Activity gameActivity;
    /** Sends answers to Unity; may be null. */
    protected UnityMessageSender gameCallback;

    public void attach(Activity activity, UnityMessageSender callback) {
        gameActivity = activity;
        gameCallback = callback;
        // Called after both fields are set, so initialize can use them.
        initialize();
    }

    protected void initialize() {
    }

    /** Returns true when the module took the message. */
    public abstract boolean handleMessage(Activity activity, Message msg);

    public void dispose() {
    }
}
