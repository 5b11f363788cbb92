/*
 * Inflates the settings layout into itself and handles its two buttons. Back finishes the
 * enclosing Activity, and the float entry opens the float settings, passing whether that Activity
 * was started with from_client set.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;

/**
 * The general settings: back, and the entry to the float's settings.
 */
public class InfoFlowSettingView extends FrameLayout implements View.OnClickListener {
    private final View backButton;
    private final View floatButton;

    public InfoFlowSettingView(Context context) {
        super(context);
        // Attached to this view, so the lookups below find children of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.cl_infoflow_layout_setting, this, true);
        backButton = findViewById(R.id.iv_cl_infoflow_setting_btn_back);
        floatButton = findViewById(R.id.cl_infoflow_goto_bar);
        backButton.setOnClickListener(this);
        floatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            Activity activity = ActivityUtils.findActivity(this);
            // A view that no Activity hosts ignores back.
            if (activity != null) {
                activity.finish();
            }
        } else if (v == floatButton) {
            Intent intent = ActivityUtils.getIntent(this);
            // False when no Activity is found or the extra is missing.
            boolean fromClient = intent != null && intent.getBooleanExtra("from_client", false);
            InfoFlowFloat.get(getContext()).getImpl(getContext()).openSettings(fromClient);
        }
    }
}
