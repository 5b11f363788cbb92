/*
 * The single real Activity behind the SDK's screens. onCreate creates the BaseActivity subclass
 * named in the intent extra, attaches itself, and then forwards onCreate. Every later callback
 * goes to that screen only when creation succeeded. If creation fails, the Activity logs the error
 * and finishes without a screen.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.util.Logger;

/**
 * The one Activity of the SDK's screens: it builds the screen named in its intent and hands it
 * each lifecycle call.
 */
public class HostActivity extends Activity {
    static final String EXTRA_SCREEN = "infoflow_screen";
    private BaseActivity screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Needs a public no-arg constructor. A missing extra, an unknown class, a failing
            // constructor or a class that is not a BaseActivity all throw and land in the catch.
            screen = (BaseActivity) Class.forName(getIntent().getStringExtra(EXTRA_SCREEN)).newInstance();
        } catch (Exception e) {
            Logger.error("HostActivity", "onCreate: no screen in " + getIntent(), e);
            finish();
            return;
        }
        // attach must run before the screen's onCreate, because the base onCreate already uses the
        // Activity.
        screen.attach(this);
        screen.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // screen stays null after a failed create, and the lifecycle callbacks that still follow
        // finish() must skip it.
        if (screen != null) screen.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screen != null) screen.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (screen != null) screen.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screen != null) screen.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (screen != null) screen.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // With no screen, or when the screen declines the press, the Activity closes.
        if (screen == null || !screen.onBackPressed()) {
            finish();
        }
    }
}
