/*
 * Runs one SDK screen inside a host Activity that it does not own. The host calls attach first and
 * then forwards each lifecycle callback, and every getter here passes the call through to that
 * Activity. The base onCreate registers an InfoActivityReceiver against the Activity, and
 * onDestroy unregisters it, so subclasses that override these two methods should call super to
 * keep that pairing.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.cs.bd.infoflow.sdk.core.view.InfoActivityReceiver;

/**
 * A screen of the SDK. It is not an Activity: the host Activity runs it and hands it each
 * lifecycle call, and these methods act on that Activity.
 */
public class BaseActivity {
    /**
     * Set only by attach, which the host calls before onCreate; before that point every delegating
     * method below would hit a null.
     */
    private Activity activity;
    private InfoActivityReceiver receiver;

    void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public void finish() {
        activity.finish();
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    /**
     * The context used for resources, which here is the host Activity itself.
     */
    public Context getResContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Kept so onDestroy can unregister the same instance that was registered here.
        receiver = new InfoActivityReceiver(activity).register(activity);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Null when onCreate never ran on this screen, so there is nothing to unregister.
        if (receiver != null) {
            receiver.unregister(activity);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * @return true when the press was handled here; false lets the host finish
     */
    public boolean onBackPressed() {
        return false;
    }
}
