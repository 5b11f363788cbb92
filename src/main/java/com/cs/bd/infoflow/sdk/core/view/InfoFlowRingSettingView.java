/*
 * Settings panel for the floating ring. On inflation it reads the current instant-widget, side,
 * transparency and vibration values and shows them in the controls and in a preview ring. Each tap
 * or slider change then updates both the preview and the stored value. The instant-widget state is
 * kept in InfoFlowSettings and saved with apply, while side, transparency and vibration go through
 * the RingFloatManager. Turning the instant widget off asks for confirmation in a dialog when an
 * activity is available, and a transparency change is reported once, when the view leaves the
 * window.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.bar.RingFloatManager;
import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;

public class InfoFlowRingSettingView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Fetched in every constructor, so it is ready before onFinishInflate reads it.
     */
    private final InfoFlowSettings settings;
    private InfoFlowEdgeImpl edgeImpl;
    private RingFloatManager floatImpl;

    private ImageView backButton;

    private View instantWidgetButton;
    private View instantSwitch;

    private ImageView leftIcon;
    private ImageView rightIcon;

    private TextView transparencyText;
    private SeekBar transparencySeekBar;

    private View vibrateButton;
    private View vibrateSwitch;
    /**
     * Set by any slider change after setup and read only on detach, so several drags produce one
     * transparency statistic.
     */
    private boolean transparencyChanged;

    private View floatRing;
    private View floatRingContainer;
    private View leftBarButton;
    private View rightBarButton;
    private BackListener backListener;


    /**
     * Returns this so the call can be chained right after inflation.
     */
    public InfoFlowRingSettingView setBackListener(BackListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public InfoFlowRingSettingView(@NonNull Context context) {
        super(context);
        settings = InfoFlowSettings.getInstance(context);
    }

    public InfoFlowRingSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        settings = InfoFlowSettings.getInstance(context);
    }

    public InfoFlowRingSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settings = InfoFlowSettings.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        edgeImpl = Edge.INFO_FLOW.getImpl(getContext());
        // The cast assumes the RING float returns a RingFloatManager; all ring values below are
        // read from it.
        floatImpl = (RingFloatManager) InfoFlowFloat.RING.getImpl(getContext());

        backButton = (ImageView) findViewById(R.id.iv_cl_infoflow_setting_bar_btn_back);
        backButton.setOnClickListener(this);

        instantWidgetButton = findViewById(R.id.cl_iw_btn_instant_widget);
        instantWidgetButton.setOnClickListener(this);
        instantSwitch = findViewById(R.id.cl_infoflow_btn_instant_switch);
        instantSwitch.setSelected(settings.isInstantWidgetOn());

        leftBarButton = findViewById(R.id.cl_infoflow_btn_bar_left);
        leftBarButton.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_left);
        // Exactly one side icon starts selected: left when the ring is not on the right.
        leftIcon.setSelected(!floatImpl.isRingRight());

        rightBarButton = findViewById(R.id.cl_infoflow_btn_bar_right);
        rightBarButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_right);
        rightIcon.setSelected(floatImpl.isRingRight());

        transparencyText = (TextView) findViewById(R.id.cl_infoflow_txt_transparency);
        transparencySeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_transparency);
        transparencySeekBar.setMax(70); // 30% - 100%
        // Progress is the transparency minus 30, so a stored 80 puts the thumb at 50 of 70 and the
        // text reads 80%.
        transparencySeekBar.setProgress(floatImpl.getRingTransparency() - 30);
        transparencyText.setText(floatImpl.getRingTransparency() + "%");
        // The listener is attached after the initial progress is set, so loading the stored value
        // does not mark the transparency as changed.
        transparencySeekBar.setOnSeekBarChangeListener(this);

        vibrateButton = findViewById(R.id.cl_infoflow_btn_vibrate);
        vibrateButton.setOnClickListener(this);
        vibrateSwitch = findViewById(R.id.cl_infoflow_btn_vibrate_switch);
        vibrateSwitch.setSelected(floatImpl.isVibrateOn());

        floatRing = findViewById(R.id.cl_infoflow_float_ring);
        floatRingContainer = findViewById(R.id.cl_infoflow_float_ring_container);
        // Alpha is the percentage divided by 100; for example, 80 becomes 0.8f.
        floatRing.setAlpha(floatImpl.getRingTransparency() * 1.0f / 100);

        setFloatBarDirection(floatImpl.isRingRight());

    }

    @Override
    public void onClick(View v) {
        Logger.log("InfoFlowBarSettingView", "onClick-> " + v);
        // Back uses the listener if one is set. Otherwise it finishes the activity holding this
        // view, if there is one.
        if (v == backButton){
            if (backListener != null){
                backListener.onBack();
            } else {
                final Activity activity = ActivityUtils.getActivity(this);
                if (activity != null){
                    activity.finish();
                }
            }
        } else if (v == instantWidgetButton){
            InfoFlowStatistics.uploadInstantWidgetClick(getContext());
            // Turning the widget off needs confirmation when an activity can host the dialog; with
            // no activity it turns off at once. Turning it on never asks, and the click is
            // uploaded in every case.
            if (instantSwitch.isSelected()){
                Activity activity = ActivityUtils.getActivity(this);
                if (activity != null){
                    showCloseDialog(activity);
                } else {
                    instantSwitch.setSelected(false);
                    settings.setInstantWidgetOn(false);
                    settings.apply();
                }
            } else {
                instantSwitch.setSelected(true);
                settings.setInstantWidgetOn(true);
                settings.apply();
            }
        } else if (v == rightBarButton){
            leftIcon.setSelected(false);
            rightIcon.setSelected(true);
            floatImpl.setRingRight(true);
            setFloatBarDirection(true);
            InfoFlowStatistics.uploadRingDirection(getContext(), true);
        } else if (v == leftBarButton){
            leftIcon.setSelected(true);
            rightIcon.setSelected(false);
            floatImpl.setRingRight(false);
            setFloatBarDirection(false);
            InfoFlowStatistics.uploadRingDirection(getContext(), false);
        } else if (v == vibrateButton){
            // Toggles the switch, then stores and reports the new state read back from it.
            vibrateSwitch.setSelected(!vibrateSwitch.isSelected());
            floatImpl.setVibrateOn(vibrateSwitch.isSelected());
            InfoFlowStatistics.uploadVibrateSwitch(getContext(), vibrateSwitch.isSelected());
        }
    }

    private void showCloseDialog(final Activity activity) {
        // A one-element array lets the anonymous listeners share a flag. It marks that a button
        // already uploaded a result, so the dismiss listener uploads a not-closed event only when
        // the dialog is closed another way, such as with back.
        final boolean[] called = new boolean[1];
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        final Window win = dialog.getWindow();
        if (win != null){
            // FLAG_SHOW_WHEN_LOCKED lets the dialog appear over the lock screen.
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!called[0]) {
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(), false);
                }
            }
        });

        View root = LayoutInflater.from(getContext()).inflate(R.layout.cl_infoflow_close_iw_switch_alert, null, false);
        final View cancelBtn = root.findViewById(R.id.cl_infoflow_btn_cancel);
        final View yesBtn = root.findViewById(R.id.cl_infoflow_dlg_btn_yes);
        final Intent intent = ActivityUtils.getIntent(this);
        final boolean fromClient = intent != null && intent.getBooleanExtra("from_client", false);
        // When the launch did not come from the client, the dialog uses the
        // cl_infoflow_you_can_reopen_from_client text instead of the layout's default.
        if (!fromClient) {
            final TextView contentTextView = (TextView) root.findViewById(R.id.cl_inflfow_close_switch_content);
            contentTextView.setText(R.string.cl_infoflow_you_can_reopen_from_client);
        }

        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v == yesBtn){
                    instantSwitch.setSelected(false);
                    settings.setInstantWidgetOn(false);
                    settings.apply();
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(), true);
                    called[0] = true;
                } else {
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(),false);
                    called[0] = true;
                }
            }
        };
        // The root shares the listener, so tapping outside both buttons acts like cancel: it
        // dismisses the dialog and uploads false.
        root.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);
        yesBtn.setOnClickListener(listener);
        dialog.setContentView(root);
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0 to 70 back to 30 to 100 percent. For example, progress 45 stores 75 and
        // sets the preview alpha to 0.75f.
        if (seekBar == transparencySeekBar) {
            transparencyText.setText((progress + 30) + "%");
            floatImpl.setRingTransparency(progress + 30);
            floatRing.setAlpha(floatImpl.getRingTransparency() * 1.0f / 100);
            transparencyChanged = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reported on detach rather than on every progress step.
        if (transparencyChanged) {
            InfoFlowStatistics.uploadTransparencyChanged(getContext());
        }
    }

    private void setFloatBarDirection(boolean isRight) {
        // The cast requires floatRing's parent to be a FrameLayout, where gravity END or START
        // moves the preview to that side.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatRing.getLayoutParams();
        if (isRight) {
            params.gravity = Gravity.END;
        } else {
            params.gravity = Gravity.START;
        }
        floatRing.setLayoutParams(params);
    }
}
