/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in, share and Graph, a plain
 * stand-in): routes the result of a sign-in, share or invite screen, by its request code, to the
 * callback registered for that code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** How the stand-in's screens end: an "error" extra is a failure, a result a success, none a cancel. */
    public static <T> void deliver(Intent data, FacebookCallback<T> callback, T success) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (success != null) {
            callback.onSuccess(success);
        } else {
            callback.onCancel();
        }
    }
}
