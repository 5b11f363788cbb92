/*
 * Stand-in for the Facebook SDK's ShareDialog (Facebook share, a plain stand-in). show() opens the
 * Facebook share screen for result (request code 64207, as the SDK's); its result is a post for a
 * signed-in user and a cancel for a signed-out one.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import java.util.UUID;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores contentType and is always true; the SDK checks whether that content type can be
     * shown.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                boolean shared = resultCode == Activity.RESULT_OK && AccessToken.isCurrentAccessTokenActive();
                CallbackManager.deliver(data, callback, shared ? new Sharer.Result(UUID.randomUUID().toString()) : null);
                return true;
            }
        });
    }

    public void show(Object content) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("content", content.toString()), REQUEST_CODE);
    }
}
