/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook sign-in, a plain stand-in). A sign-in or
 * permission request opens the Facebook screen for result (request code 64206, as the SDK's). On
 * its result the account signed in on this device's Facebook, if any, is signed in with the
 * permissions asked for; with none it answers as Facebook does to a signed-out user: cancel. Only
 * a test's own call (setAccount) puts an account on the device.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    private String accountUserId;
    private Collection<String> requestedPermissions = Collections.emptySet();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the Facebook user signed in on this device (null: nobody). */
    public synchronized void setAccount(String userId) {
        accountUserId = userId;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = signIn(resultCode);
                CallbackManager.deliver(data, callback, token != null ? new LoginResult(token) : null);
                return true;
            }
        });
    }

    /**
     * Permissions are not checked; the SDK's read and publish logins reject permissions of the
     * other kind with a FacebookException.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private synchronized void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = permissions;
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("permissions", permissions.toString()), REQUEST_CODE);
    }

    /**
     * The SDK takes the token from Facebook's reply; here it is made locally, random, for the
     * stored account, and valid for TOKEN_LIFETIME.
     */
    private synchronized AccessToken signIn(int resultCode) {
        if (resultCode != Activity.RESULT_OK || accountUserId == null) {
            return null;
        }
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<>(requestedPermissions);
        if (current != null && accountUserId.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), accountUserId, granted,
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }
}
