/*
 * A single Handler on the main looper, held statically: the Application calls init with its
 * callback, the game activity binds its ModuleManager through create, and release unbinds it or
 * drops the messenger. Senders on any thread queue messages, and handleMessage runs them on the
 * main thread. create returns null before init, and postMessage drops messages when there is no
 * instance.
 */
package com.melvalia.voxel.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvalia.voxel.core.ModuleManager;

/**
 * The message bridge on the main looper. Codes 17 and 18 go to the Application's callback; every
 * other code goes to the game screen's ModuleManager.
 */
public class GameMessenger extends Handler {
    /**
     * Guarded by the class lock in the static methods; postMessage reads it through getInstance.
     */
    private static GameMessenger instance;

    private final Handler.Callback appCallback;
    /**
     * Null means no activity is bound, and module codes are then dropped in handleMessage.
     */
    private ModuleManager moduleManager;

    private GameMessenger(Handler.Callback appCallback) {
        super(Looper.getMainLooper());
        this.appCallback = appCallback;
    }

    public static synchronized void init(Context app, Handler.Callback appCallback) {
        if (instance != null) {
            // A second init clears the old handler's queue, so no pending message reaches the
            // replaced callback.
            instance.removeCallbacksAndMessages(null);
        }
        // A new instance has no ModuleManager, so an activity must call create again.
        instance = new GameMessenger(appCallback);
    }

    /** Binds the game screen's modules and returns the messenger. */
    public static synchronized GameMessenger create(Activity activity, ModuleManager moduleManager) {
        // Before init, nothing is bound and null is returned.
        if (instance != null) {
            instance.moduleManager = moduleManager;
        }
        return instance;
    }

    /** An activity unbinds its modules; the Application drops the messenger. */
    public static synchronized void release(Context context) {
        if (instance == null) {
            return;
        }
        // An Activity only unbinds, keeping the messenger and its queue; any other context, such
        // as the Application, also cancels every pending message.
        if (context instanceof Activity) {
            instance.moduleManager = null;
        } else {
            instance.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /** Null before init. */
    public static synchronized GameMessenger getInstance(Context context) {
        // The context argument is ignored.
        return instance;
    }

    public static void postMessage(int what, int arg1, int arg2, Object obj) {
        GameMessenger messenger = getInstance(null);
        if (messenger != null) {
            messenger.sendGameMessage(what, arg1, arg2, obj);
        }
    }

    /**
     * Overloads Handler.sendMessage with what and obj; the inherited Message form stays available.
     */
    public void sendMessage(int what, Object obj) {
        sendObjectMessage(what, obj);
    }

    public void sendObjectMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public void sendGameMessage(int what, int arg1, int arg2) {
        sendMessage(obtainMessage(what, arg1, arg2));
    }

    public void sendGameMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    public void postGameMessage(int what, int arg1, int arg2, long delay) {
        // delay is in milliseconds from now; removeCallbacksAndMessages in init and release
        // cancels these too.
        sendMessageDelayed(obtainMessage(what, arg1, arg2), delay);
    }

    public void postGameMessage(int what, int arg1, int arg2, Object obj, long delay) {
        sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delay);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 17 and 18 never reach modules, even when appCallback is null.
        if (msg.what == 17 || msg.what == 18) {
            if (appCallback != null) {
                appCallback.handleMessage(msg);
            }
            return;
        }
        if (moduleManager != null) {
            // The boolean result from the modules is ignored.
            moduleManager.handleMessage(msg);
        }
    }
}
