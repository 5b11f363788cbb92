/*
 * Shows the ring settings screen as its own activity. startActivity launches it in a fresh task
 * kept out of recents and records whether the launch came from the client. onCreate inflates the
 * ring settings view and makes its back button finish this activity. onStop hides the ring float.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.bar.RingFloatManager;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowRingSettingActivity extends BaseInfoflowActivity {

    public static final String TAG = "RingSettingActivity";

    public static void startActivity(final Context context, boolean fromClient) {
        final Intent intent = BaseInfoflowActivity.newIntent(context, InfoFlowRingSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // InfoFlowRingSettingView reads this extra back from the hosting activity's intent to
        // choose the close-dialog text.
        intent.putExtra("from_client", fromClient);
        BaseInfoflowActivity.startActivity(context,intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "realOnCreate-> 进入了 InfoFlowRingSettingActivity");
        InfoFlowRingSettingView infoFlowRingSettingView = (InfoFlowRingSettingView) getLayoutInflater().inflate(R.layout.cl_infoflow_layout_setting_ring, null, false);
        // With this listener set, the view's back button finishes this activity directly instead
        // of looking up its activity itself.
        infoFlowRingSettingView.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                InfoFlowRingSettingActivity.this.finish();
            }
        });
        setContentView(infoFlowRingSettingView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cast assumes InfoFlowFloat.RING returns a RingFloatManager. The ring float is hidden
        // each time this screen stops.
        RingFloatManager floatManager = (RingFloatManager) InfoFlowFloat.RING.getImpl(getActivity());
        floatManager.hide();
    }
}
