/*
 * Shows the floating-bar settings view in a new task and finishes when the view reports back. Each
 * time the screen stops, it asks the bar's settings object to notify its listeners, so changes
 * made here reach the bar.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarFloatImpl;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowBarSettingActivity extends BaseInfoflowActivity {

    public static final String TAG = "InfoFlowBarSettingActivity";

    @SuppressWarnings("unused")
    public static void startActivity(Context context, boolean isFromClient) {
        // Unlike the main screen, no CLEAR_TOP flag is added; "from_client" decides the wording of
        // the view's close-widget dialog.
        Intent intent = newIntent(context, InfoFlowBarSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("from_client", isFromClient);
        startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "realOnCreate-> 进入了 infobarsettingac");

        InfoFlowBarSettingView view = (InfoFlowBarSettingView) LayoutInflater.from(getActivity())
                .inflate(R.layout.cl_infoflow_layout_setting_bar, null, false);
        // The listener replaces the view's fallback of finding and finishing the activity itself.
        view.setListener(new BackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        setContentView(view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cast assumes the BAR impl is a BarFloatImpl. onStop also runs when the screen only
        // goes to the background, so listeners are notified each time it is hidden, not only on
        // finish.
        BarSettings settings = ((BarFloatImpl) InfoFlowFloat.BAR.getImpl(getActivity())).getSettings();
        settings.notifyListeners();
    }
}
