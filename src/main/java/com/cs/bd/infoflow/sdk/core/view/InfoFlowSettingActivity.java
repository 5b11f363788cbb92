/*
 * Opens the general info-flow settings screen in a new task kept out of recents, passing the
 * from_client flag and any extra values. Its content is a single InfoFlowSettingView built in
 * code.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowSettingActivity extends BaseInfoflowActivity {

    public static void startActivity(final Context context, Bundle extras, boolean fromClient) {
        final Intent intent = BaseInfoflowActivity.newIntent(context, InfoFlowSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("from_client", fromClient);
        // Extras are added after from_client, so a from_client key inside extras replaces the
        // flag.
        if (extras != null) {
            intent.putExtras(extras);
        }
        BaseInfoflowActivity.startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final InfoFlowSettingView view = new InfoFlowSettingView(getActivity());
        setContentView(view);
    }
}
