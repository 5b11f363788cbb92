/*
 * Stand-in for the Facebook SDK's AppInviteDialog (Facebook app invite, a plain stand-in). show()
 * opens the Facebook invite screen for result (request code 64213, as the SDK's); its result is a
 * sent invite for a signed-in user and a cancel for a signed-out one.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;
    private String shown;

    public static class Result {
        private final String content;

        public Result(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "AppInviteDialog.Result{" + content + "}";
        }
    }

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; the SDK checks that a native or web invite dialog can be shown.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                boolean sent = resultCode == Activity.RESULT_OK && AccessToken.isCurrentAccessTokenActive();
                CallbackManager.deliver(data, callback, sent ? new Result(shown) : null);
                return true;
            }
        });
    }

    public void show(AppInviteContent content) {
        shown = content.toString();
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("content", content.toString()), REQUEST_CODE);
    }
}
