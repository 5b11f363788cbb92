/*
 * Hosts the main info flow screen. startActivity launches it with flags that replace any earlier
 * task. onCreate inflates a main view whose view pager receives the resume and pause calls. On
 * pause, each page's scroll and click counts are stored as pending counts in InfoFlowSettings; the
 * next create or destroy uploads them and clears them all. Back presses either open a
 * confirm-leave dialog or need two presses within one second, and both exit paths set the static
 * flag that isFinishExit reports. A video passed at launch is opened in the web view activity once
 * the screen is created.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.InfoFlowToast;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.InfoFlowExistListener;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

public class InfoFlowActivity extends BaseInfoflowActivity {
    public static final String TAG = "InfoFlowActivity";

    private static final long EXIT_INTERVAL = 1000L; // 退出间隔时间
    /**
     * Starting at 0 makes the first press compare against the epoch, so a first press never exits.
     */
    private long mLastBackTime = 0;
    private InfoFlowMainView mInfoFlowView;
    /**
     * Static and shared by every instance; this class only ever sets it to true.
     */
    private static boolean sFinishExit;

    private static final String KEY_TARGET_VIDEO_BEAN_ORIGIN_URL = "target_video_bean_origin_url"; // 待处理的url
    private static final String KEY_TARGET_VIDEO_BEAN = "target_video_bean"; // 待处理的VideoBean

    /**
     * @return 是否是用户点击后退键退出情景屏
     */
    public static boolean isFinishExit() {
        return sFinishExit;
    }

    @SuppressWarnings("unused")
    public static void startActivity(Context context, boolean isFromClient) {
        // Same launch with no video to reopen.
        startActivity(context, isFromClient, null);
    }

    /**
     * 从需要跳转到列表首页的地方调用
     *
     * @param context
     * @param isFromClient 是否是客户端的跳转
     */
    @SuppressWarnings("unused")
    public static void startActivity(Context context, boolean isFromClient, @Nullable VideoFlow targetVideoFlow) {
        Intent intent = newIntent(context, InfoFlowActivity.class);
        // NEW_TASK lets a non-activity context start this screen, in the host's own task affinity.
        // CLEAR_TASK with CLEAR_TOP replaces any earlier instance, and EXCLUDE_FROM_RECENTS keeps
        // it out of the recent list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The bar setting view reads this same key to choose its dialog text.
        intent.putExtra("from_client", isFromClient);
        if (targetVideoFlow != null) {
            // Both values are stored as strings; processOriginUrl opens the link only when both
            // are non-empty.
            intent.putExtra(InfoFlowActivity.KEY_TARGET_VIDEO_BEAN_ORIGIN_URL, targetVideoFlow.getVideoUrl());
            intent.putExtra(InfoFlowActivity.KEY_TARGET_VIDEO_BEAN, targetVideoFlow.getRawJson().toString());
        }

        startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "InfoFlowActivity onCreate，是否是从客户端启动的="+ isFromClient());

        // The cast requires the root of cl_infoflow_main to be an InfoFlowMainView.
        mInfoFlowView = (InfoFlowMainView) getLayoutInflater().inflate(R.layout.cl_infoflow_main, null, false);
        setContentView(mInfoFlowView);

        InfoFlowSettings infoFlowSettings;
        Integer pendingCount;
        // Every page's leftover counts are read and uploaded before the clears below, because
        // those clears remove the counts for all pages at once.
        final InfoPage[] values = InfoPage.values();
        for (InfoPage value : values) {
            infoFlowSettings = InfoFlowSettings.getInstance(getActivity());
            pendingCount = infoFlowSettings.getPendingScrollCount(value.getSender());
            if (pendingCount != null) {
                Logger.d(TAG, "realOnCreate-> 检测到未统计的滑动，上传");
                InfoFlowStatistics.uploadScrollCount(getActivity(), pendingCount, value.getSender());
            }

            pendingCount = infoFlowSettings.getPendingClickCount(value.getSender());
            if (pendingCount != null) {
                Logger.d(TAG, "realOnCreate-> 检测到未统计的点击，上传");
                InfoFlowStatistics.uploadClickCount(getActivity(), pendingCount, value.getSender());
            }
        }
        infoFlowSettings = InfoFlowSettings.getInstance(getActivity());
        infoFlowSettings.clearPendingScrollCounts();
        InfoFlowSettings.getInstance(getActivity()).clearPendingClickCounts();
        InfoFlowStatistics.uploadEnter(getActivity());

        // 处理待打开的url
        processOriginUrl();
    }

    /**
     * Opens the launch video on the FOR_YOU page in the web view activity; a launch with no video
     * leaves both extras null and does nothing. The fallback read in the catch block uses the same
     * extra key.
     */
    public void processOriginUrl() {
        // 处理待打开的url
        String originUrl = null;
        try {
            originUrl = getIntent().getStringExtra(KEY_TARGET_VIDEO_BEAN_ORIGIN_URL);
        } catch (Throwable e) {
            Logger.d(TAG, "processOriginUrl: 获取intent失败，尝试使用普通方法获取url");
            final Intent intent = getIntent();
            if (intent != null) {
                originUrl = intent.getStringExtra(KEY_TARGET_VIDEO_BEAN_ORIGIN_URL);
            }
        }
        String originVideoFlowRawJson = getIntent().getStringExtra(KEY_TARGET_VIDEO_BEAN);
        if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(originVideoFlowRawJson)) {
            Logger.d(TAG, "processOriginUrl: 存在待打开的 url " + originVideoFlowRawJson);
            InfoflowWebViewActivity.openLink(getActivity(), originUrl, originVideoFlowRawJson, InfoPage.FOR_YOU);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mInfoFlowView set in onCreate; only onDestroy sets it back to null.
        InfoFlowViewPager viewPager = mInfoFlowView.getViewPager();
        viewPager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pages that are not created yet or have no adapter are skipped, so they leave no pending
        // count.
        InfoFlowViewPager viewPager = mInfoFlowView.getViewPager();
        viewPager.pause();
        // 统计各个页面的滑动次数
        for (InfoPage p : InfoPage.values()) {
            InfoFlowPageView pageView = viewPager.getPageView(p);
            if (pageView != null && pageView.getAdapter() != null) {
                InfoFlowSettings.getInstance(getActivity()).savePendingScrollCount(p.getSender(), pageView.getAdapter().getScrollCount());
                InfoFlowSettings.getInstance(getActivity()).savePendingClickCount(p.getSender(), pageView.getAdapter().getClickCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.i(TAG, "InfoFlowActivity onDestroy");
        // The null check makes the upload and clear run once per instance, because the field is
        // nulled at the end.
        if (mInfoFlowView != null) {
            InfoFlowSettings infoFlowSettings;
            InfoPage[] values = InfoPage.values();
            Integer pendingCount;
            for (InfoPage value : values) {
                pendingCount = InfoFlowSettings.getInstance(getActivity()).getPendingScrollCount(value.getSender());
                if (pendingCount != null) {
                    InfoFlowStatistics.uploadScrollCount(getActivity(), pendingCount, value.getSender());
                }
                pendingCount = InfoFlowSettings.getInstance(getActivity()).getPendingClickCount(value.getSender());
                if (pendingCount != null) {
                    InfoFlowStatistics.uploadClickCount(getActivity(), pendingCount, value.getSender());
                }
            }
            infoFlowSettings = InfoFlowSettings.getInstance(getActivity());
            infoFlowSettings.clearPendingScrollCounts();
            InfoFlowSettings.getInstance(getActivity()).clearPendingClickCounts();
            mInfoFlowView = null;
        }

        // 通知退出
        if (!isFromClient() && InfoFlowSettings.getInstance(getActivity()).shouldNotifyExit()) {
            final InfoFlowExistListener exitListener = Wrappers.getSafe(InfoFlowExistListener.class);
            if (exitListener != null) {
                exitListener.onExit(getActivity());
            }
        }
    }

    /**
     * @return true表示不走父类后退逻辑
     */
    @Override
    public boolean onBackPressed() {
        // While asking before leaving is on, every back press opens the dialog and the
        // double-press rule is bypassed; returning true stops the base class's own back handling.
        if (InfoFlowSettings.getInstance(getActivity()).shouldAskBeforeLeave()) {
            showAskLeaveDialog();
            return true;
        }

        long nowTime = System.currentTimeMillis();
        // 计算两次后退时间间隔
        if (nowTime - mLastBackTime <= EXIT_INTERVAL) {
            sFinishExit = true;
            InfoFlowStatistics.uploadExit(getActivity());
            // Returning false lets the base class carry out the usual back handling after the exit
            // is recorded.
            return false;
        } else {
            InfoFlowToast.show(getActivity(), R.string.cl_infoflow_click_twice_to_exit);
            mLastBackTime = nowTime;
            return true;
        }
    }

    /**
     * One listener serves all four views and tells them apart by identity. Tapping the backdrop or
     * the stay button dismisses the dialog. The no-more-remind row toggles the check and stores
     * its inverse, so a checked box turns future prompts off. The leave button dismisses the
     * dialog, records the exit and finishes.
     */
    private void showAskLeaveDialog() {
        // 退出前询问弹框
        final Dialog dialog = new Dialog(ActivityUtils.getDialogContext(getActivity()),
                android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        if (window != null) {
            // Lets the dialog appear over the lock screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        @SuppressLint("InflateParams")
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.cl_infoflow_exit_alert, null, false);
        final View notRemindContainer = dialogView.findViewById(R.id.cl_inflfow_exit_no_more_reminded_container);
        final View notRemindCheck = dialogView.findViewById(R.id.cl_inflflow_exit_no_more_reminded_check);
        final View stayButton = dialogView.findViewById(R.id.cl_infoflow_dlg_btn_stay);
        final View leaveButton = dialogView.findViewById(R.id.cl_infoflow_dlg_btn_leave);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == dialogView) {
                    dialog.dismiss();
                } else if (v == stayButton) {
                    dialog.dismiss();
                } else if (v == notRemindContainer) {
                    // Toggled before it is read, so the stored setting follows the new check
                    // state.
                    notRemindCheck.setSelected(!notRemindCheck.isSelected());
                    InfoFlowSettings.getInstance(getActivity()).setAskBeforeLeave(!notRemindCheck.isSelected());
                } else if (v == leaveButton) {
                    dialog.dismiss();
                    sFinishExit = true;
                    InfoFlowStatistics.uploadExit(getActivity());
                    InfoFlowActivity.this.finish();
                }
            }
        };

        dialogView.setOnClickListener(listener);
        notRemindContainer.setOnClickListener(listener);
        stayButton.setOnClickListener(listener);
        leaveButton.setOnClickListener(listener);
        dialog.setContentView(dialogView);
        // An exception from show is only printed; the back press was already consumed, so the
        // screen stays open.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
