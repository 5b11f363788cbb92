/*
 * An editable preview of the floating bar, with switches for the instant widget, the bar side and
 * vibration, seek bars for transparency and length, and a mock bar that can be dragged up and
 * down. Each change is written straight into BarSettings or InfoFlowSettings, and the preview is
 * redrawn from those values. Views are found and wired in onFinishInflate, so the view works only
 * when it is inflated from a layout containing every referenced id. Clicks upload their statistics
 * at once, while seek bar changes upload one event when the view detaches.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.bar.BarFloatImpl;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;

public class InfoFlowBarSettingView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * When this is null, the back button finds the hosting activity and finishes it.
     */
    private BackListener listener;// 如果在activity使用，不需要传入这个值

    private InfoFlowEdgeImpl edgeImpl;
    private BarSettings barSettings;

    private final InfoFlowSettings infoFlowSettings;

    public InfoFlowBarSettingView setListener(BackListener listener) {
        this.listener = listener;
        return this;
    }

    public InfoFlowBarSettingView(@NonNull Context context) {
        super(context);
        infoFlowSettings = InfoFlowSettings.getInstance(context);
    }

    public InfoFlowBarSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        infoFlowSettings = InfoFlowSettings.getInstance(context);
    }

    public InfoFlowBarSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        infoFlowSettings = InfoFlowSettings.getInstance(context);
    }

    private ImageView backButton;
    private View instantWidgetButton;
    private View instantSwitch;
    private View barLeftButton;
    private View barRightButton;
    private ImageView leftIcon;
    private ImageView rightIcon;

    private TextView transparencyText;
    private SeekBar transparencySeekBar;
    private TextView lengthText;
    private SeekBar lengthSeekBar;

    private ImageView floatBar;
    private View floatBarContainer;

    private View vibrateButton;
    private View vibrateSwitch;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        edgeImpl = Edge.INFO_FLOW.getImpl(getContext());
        barSettings = ((BarFloatImpl) InfoFlowFloat.BAR.getImpl(getContext())).getSettings();

        backButton = (ImageView) findViewById(R.id.iv_cl_infoflow_setting_bar_btn_back);
        backButton.setOnClickListener(this);

        instantWidgetButton = findViewById(R.id.cl_iw_btn_instant_widget);
        instantWidgetButton.setOnClickListener(this);
        instantSwitch = findViewById(R.id.cl_infoflow_btn_instant_switch);
        instantSwitch.setSelected(infoFlowSettings.isInstantWidgetOn());

        barLeftButton = findViewById(R.id.cl_infoflow_btn_bar_left);
        barLeftButton.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_left);
        leftIcon.setSelected(!barSettings.isBarRight());

        barRightButton = findViewById(R.id.cl_infoflow_btn_bar_right);
        barRightButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_right);
        rightIcon.setSelected(barSettings.isBarRight());

        transparencyText = (TextView) findViewById(R.id.cl_infoflow_txt_transparency);
        transparencySeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_transparency);
        // Progress 0 to 70 maps to 30 to 100 percent by adding 30, so a stored 80 gives progress
        // 50.
        transparencySeekBar.setMax(70);
        transparencySeekBar.setProgress(barSettings.getTransparency() - 30);
        transparencyText.setText(barSettings.getTransparency() + "%");
        transparencySeekBar.setOnSeekBarChangeListener(this);

        lengthText = (TextView) findViewById(R.id.cl_infoflow_txt_length);
        lengthSeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_length);
        // Progress 0 to 270 maps to 30 to 300 dp, so a stored 120 gives progress 90.
        lengthSeekBar.setMax(270);
        lengthSeekBar.setProgress(barSettings.getLength() - 30);
        lengthText.setText(barSettings.getLength() + "dp");
        lengthSeekBar.setOnSeekBarChangeListener(this);
        // Starts from the stored translation; it is clamped once the container and bar have sizes.
        floatBarOffset = barSettings.getTransY();

        vibrateButton = findViewById(R.id.cl_infoflow_btn_vibrate);
        vibrateButton.setOnClickListener(this);
        vibrateSwitch = findViewById(R.id.cl_infoflow_btn_vibrate_switch);
        vibrateSwitch.setSelected(barSettings.isVibrateOn());

        floatBar = (ImageView) findViewById(R.id.cl_infoflow_float_bar);
        floatBarContainer = findViewById(R.id.cl_infoflow_float_bar_container);
        floatBar.setTranslationY(barSettings.getTransY());
        // Percent becomes alpha, so 30 percent gives 0.3.
        floatBar.setAlpha(barSettings.getTransparency() * 1F / 100);
        floatBar.setMinimumHeight(ScreenUtils.dip2px(barSettings.getLength()));
        setFloatBarDirection(barSettings.isBarRight());
        gestureDetector = new GestureDetectorCompat(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    boolean pressedOnBar = false;

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A down outside the bar's current vertical span returns false, so the
                        // touch listener declines that gesture and no drag follows.
                        if (e.getY() < floatBarOffset || e.getY() > floatBarOffset + floatBar.getHeight()) {
                            // 未点中悬浮条，结束手势监听
                            pressedOnBar = false;
                            return false;
                        }

                        pressedOnBar = true;
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (!pressedOnBar) {
                            return false;
                        }
                        // distanceY is the previous y minus the new y, so a 20 px drag downward
                        // gives -20 and raises the offset by 20.
                        floatBarOffset -= distanceY;
                        updateFloatBarPosition();
                        return true;
                    }
                });
        floatBarContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Heights are 0 before layout and updateFloatBarPosition returns early then, so the height
        // and clamp are applied again once a size is known.
        floatBar.setMinimumHeight(ScreenUtils.dip2px(barSettings.getLength()));
        updateFloatBarPosition();
    }

    /**
     * Set by the seek bar callbacks and read only when the view detaches.
     */
    private boolean lengthChanged;
    private boolean transparencyChanged;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If both seek bars were moved, only the length event is uploaded.
        if (lengthChanged) {
            InfoFlowStatistics.uploadBarLengthChanged(getContext());
        } else if (transparencyChanged) {
            InfoFlowStatistics.uploadBarTransparencyChanged(getContext());
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d("InfoFlowBarSettingView", "onClick-> " + v);
        if (v == backButton) {
            if (listener != null) {
                listener.onBack();
            } else {
                Activity activity = ActivityUtils.findActivity(this);
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (v == instantWidgetButton) {
            InfoFlowStatistics.uploadInstantWidgetClick(getContext());
            // Turning the widget off asks for confirmation when an activity hosts the view, and
            // switches off directly when none does; turning it on needs no confirmation.
            if (instantSwitch.isSelected()) {
                Activity activity = ActivityUtils.findActivity(this);
                if (activity != null) {
                    showCloseIwDialog(activity);
                } else {
                    instantSwitch.setSelected(false);
                    infoFlowSettings.setInstantWidgetOn(false);
                    infoFlowSettings.notifyInstantWidgetChanged();
                }
            } else {
                instantSwitch.setSelected(true);
                infoFlowSettings.setInstantWidgetOn(true);
                infoFlowSettings.notifyInstantWidgetChanged();
            }
        } else if (v == barRightButton) {
            leftIcon.setSelected(false);
            rightIcon.setSelected(true);
            barSettings.setBarRight(true);
            setFloatBarDirection(true);
            InfoFlowStatistics.uploadBarDirection(getContext(), true);
        } else if (v == barLeftButton) {
            leftIcon.setSelected(true);
            rightIcon.setSelected(false);
            barSettings.setBarRight(false);
            setFloatBarDirection(false);
            InfoFlowStatistics.uploadBarDirection(getContext(), false);
        } else if (v == vibrateButton) {
            vibrateSwitch.setSelected(!vibrateSwitch.isSelected());
            barSettings.setVibrateOn(vibrateSwitch.isSelected());
            InfoFlowStatistics.uploadVibrateSwitch(getContext(), vibrateSwitch.isSelected());
        }
    }

    /**
     * The handled flag is a one-element array so the inner listeners can set it. The dismiss
     * listener reports "not closed" for a dismissal that no button or backdrop tap handled, such
     * as one from the back key.
     */
    private void showCloseIwDialog(final Activity activity) {
        final boolean[] handled = new boolean[1];
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!handled[0]) {
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(), false);
                }
            }
        });
        @SuppressLint("InflateParams")
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.cl_infoflow_close_iw_switch_alert, null, false);
        final View cancelButton = dialogView.findViewById(R.id.cl_infoflow_btn_cancel);
        final View yesButton = dialogView.findViewById(R.id.cl_infoflow_dlg_btn_yes);
        Intent intent = ActivityUtils.findIntent(this);
        // With no intent or no "from_client" extra the launch counts as not from the client, and
        // the dialog text is changed.
        boolean isFromClient = intent != null && intent.getBooleanExtra("from_client", false);
        if (!isFromClient) { // 不是从客户端打开的情景列表，将提示文案改一改
            ((TextView) dialogView.findViewById(R.id.cl_inflfow_close_switch_content)).setText(R.string.cl_infoflow_you_can_reopen_from_client);
        }
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every tap dismisses the dialog; only the yes button turns the widget off, while
                // cancel or a backdrop tap is reported as not closed.
                if (v == yesButton) {
                    instantSwitch.setSelected(false);
                    infoFlowSettings.setInstantWidgetOn(false);
                    infoFlowSettings.notifyInstantWidgetChanged();
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(), true);
                    handled[0] = true;
                } else {
                    InfoFlowStatistics.uploadCloseInstantWidget(getContext(), false);
                    handled[0] = true;
                }
            }
        };
        dialogView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        yesButton.setOnClickListener(listener);

        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == transparencySeekBar) {
            // Example: progress 45 gives 75 percent, and the preview alpha becomes 0.75.
            transparencyText.setText((progress + 30) + "%");
            barSettings.setTransparency(progress + 30);
            floatBar.setAlpha(barSettings.getTransparency() * 1F / 100);
            transparencyChanged = true;
        } else if (seekBar == lengthSeekBar) {
            // Example: progress 90 gives 120 dp; the position is clamped again because a taller
            // bar may reach past the bottom of the container.
            lengthText.setText((progress + 30) + "dp");
            barSettings.setLength(progress + 30);
            floatBar.setMinimumHeight(ScreenUtils.dip2px(barSettings.getLength()));
            updateFloatBarPosition();
            lengthChanged = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private GestureDetectorCompat gestureDetector;
    private float floatBarOffset;

    /**
     * Clamps the offset to between 0 and the container height minus the bar height, then stores it
     * and moves the preview. Example: with a 1000 px container and a 300 px bar, an offset of 850
     * becomes 700 and -20 becomes 0. When the bar is taller than its container, the upper bound is
     * negative and wins.
     */
    private void updateFloatBarPosition() {
        if (floatBarContainer.getHeight() == 0 || floatBar.getHeight() == 0) {
            return;
        }
        if (floatBarOffset < 0) {
            floatBarOffset = 0;
        } else if (floatBarOffset > floatBarContainer.getHeight() - floatBar.getHeight()) {
            floatBarOffset = floatBarContainer.getHeight() - floatBar.getHeight();
        }
        barSettings.setTransY(floatBarOffset);
        floatBar.setY(floatBarOffset);
    }

    /**
     * The container is twice the getRemark value wide, in dp, and is padded by that value on the
     * side away from the chosen edge, so the bar sits in the half next to that edge. For example,
     * a value of 10 gives a 20 dp container with 10 dp of padding.
     */
    private void setFloatBarDirection(boolean isRight) {
        int padding = barSettings.getRemark();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) floatBarContainer.getLayoutParams();
        layoutParams.width = ScreenUtils.dip2px(padding * 2);
        if (isRight) {
            floatBar.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cl_infoflow_dummy_float_bar_right));
            layoutParams.gravity = Gravity.RIGHT;
            floatBarContainer.setPadding(ScreenUtils.dip2px(padding), 0, 0, 0);
        } else {
            floatBar.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cl_infoflow_dummy_float_bar_left));
            layoutParams.gravity = Gravity.LEFT;
            floatBarContainer.setPadding(0, 0, ScreenUtils.dip2px(padding), 0);
        }
        floatBarContainer.setLayoutParams(layoutParams);
    }
}
