/*
 * Hosts the Unity game screen and bridges it to native modules. onCreate builds the ModuleManager
 * and GameMessenger that every later callback relies on, registers modules by message-code range,
 * and reports how the app was opened from the intent action. Lifecycle callbacks are passed on to
 * the ad SDKs and to the messenger as message codes: 12 on pause, 13 on resume, and 14 for
 * activity results. The static resumed flag lets other code ask whether the game is in the
 * foreground.
 */
package com.melvalia.voxel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.base.ad.AdModule;
import com.base.billing.BillingModule;
import com.base.statistics.StatisticsUploader;
import com.chartboost.sdk.Chartboost;
import com.melvalia.voxel.core.ModuleManager;
import com.melvalia.voxel.modules.CommonModule;
import com.melvalia.voxel.modules.ExtraModule;
import com.melvalia.voxel.modules.UserModule;
import com.melvalia.voxel.util.AnalyticsInitializer;
import com.melvalia.voxel.util.GameMessenger;
import com.ironsource.mediationsdk.IronSource;
import com.uac.UACTracker;

public class GameActivity extends UnityPlayerActivity {
    /**
     * Set true in onResume and false only in onStop, so it stays true while the activity is
     * paused. Read through isGameResumed().
     */
    private static volatile Boolean resumed = false;
    GameMessenger messageHandler;
    ModuleManager moduleManager;
    /**
     * Set in onStop and read in onStart. wasStopped is never cleared, so after the first stop each
     * start is measured against the most recent stop.
     */
    private long stopTime;
    private boolean wasStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moduleManager = new ModuleManager(this, this);
        messageHandler = GameMessenger.create(this, moduleManager);
        registerModules();

        showSplashScreen(R.layout.splash);
        getSharedPreferences("VoxelDoodle",MODE_PRIVATE).edit().putString("last_play_date", AnalyticsInitializer.getCurrentDate()).apply();


        // The source code depends on the action: "1" for ACTION_MAIN, "2" for the chest
        // notification and "3" for the plain notification. Any other action keeps the initial
        // value but is still reported.
        if(null!=getIntent () && null!=getIntent().getAction ()) {
            String source="";

            if(getIntent ().getAction ().equals (Intent.ACTION_MAIN)){
                source="1";
            }
            if(getIntent ().getAction ().equals ("action.notification.chest")){
                source="2";
                StatisticsUploader.getInstance(getApplicationContext()).upload101Statistics("voxel_notice_click", "", "1", 1, true);

            }
            if(getIntent ().getAction ().equals ("action.notification")){
                source="3";
                StatisticsUploader.getInstance(getApplicationContext()).upload101Statistics("voxel_notice_click", "", "2", 1, true);
            }


            StatisticsUploader.getInstance(this).upload103Statistics("voxel_enter", "", 0, source);

        }

        UACTracker.trackGameOpenEvent(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
        if(null!=intent && null!=intent.getAction()){

            // Only the plain notification action is reported here, and it uses source "2", not the
            // "3" that onCreate uses for the same action.
            if(intent.getAction ().equals ("action.notification")){

                StatisticsUploader.getInstance(this).upload103Statistics("voxel_enter", "", 0, "2");

            }

        }
    }
    @Override
    protected void onDestroy() {
        // Modules and the messenger are released before the process is scheduled to be killed 500
        // ms later.
        moduleManager.destroy();
        GameMessenger.release(this);
        StatisticsUploader.release();
        GameApplication.killProcessAfterDelay(this, 500);
        super.onDestroy();
        Chartboost.onDestroy(this);

    }
    @Override  //设置获取焦点后效果
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);


        // Immersive flags are applied again each time focus returns.
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API 19 (KitKat), hence the version check.
        if (hasFocus && hideStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int newVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  ;

            getWindow().getDecorView().setSystemUiVisibility(newVisibility);
        }

    }


    @Override    //挂起或最小化 被其他界面盖住
    protected void onPause() {
        // The pause message is queued before super.onPause(), so it is sent ahead of the
        // superclass pause work.
        messageHandler.sendEmptyMessage(12);
        super.onPause();
        Chartboost.onPause(this);
        IronSource.onPause(this);
    }
    @Override
    protected void onStart() {

        super.onStart();

        if (wasStopped) {
            // The ad message is sent only after a stop longer than 60000 ms. For example, stopping
            // at 100000 ms and starting at 170000 ms gives 70000 ms, which sends 4314, while a
            // 30000 ms gap sends nothing.
            if (System.currentTimeMillis() - stopTime > 60 * 1000) {
                sendMessageToUnity("AdManager", "HandleMessage", 4314, 0, 0, null);
            }
        }
        Chartboost.onStart(this);
    }


    @Override   //显示游戏界面
    protected void onResume() {
        synchronized (resumed) {
            resumed = true;
        }

        super.onResume();
        messageHandler.sendEmptyMessage(13);
        Chartboost.onResume(this);
        IronSource.onResume(this);


    }

    @Override
    protected void onStop() {
        synchronized (resumed) {
            resumed = false;
        }
        wasStopped = true;
        stopTime = System.currentTimeMillis();
        Log.d("GameActivity", "onDestroy: word_quit");
        super.onStop();
        Chartboost.onStop(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode becomes arg1, resultCode becomes arg2 and the result intent becomes the
        // object, all under type 14.
        sendMessage(14, requestCode, resultCode, data);
    }

    @Keep
    public void sendMessage(int type, int arg1, int arg2) {
        Log.d("ad_sdk", "sendMessage: ");
        messageHandler.sendGameMessage(type, arg1, arg2);
    }

    @Keep
    public void sendMessage(int type, int arg1, int arg2, Object obj) {
        messageHandler.sendGameMessage(type, arg1, arg2, obj);
    }

    /**
     * The post variants pass a delay to the messenger, while the send variants pass none.
     */
    @Keep
    public void postMessage(int type, int arg1, int arg2, long delay) {
        messageHandler.postGameMessage(type, arg1, arg2, delay);
    }

    @Keep
    public void postMessage(int type, int arg1, int arg2, Object obj, long delay) {
        messageHandler.postGameMessage(type, arg1, arg2, obj, delay);
    }

    // Each module handles the message range given by its start and end codes.
    private void registerModules() {
        // The ranges meet at 4100, 4300 and 4400. ExtraModule is given 0 for both start and end.
        moduleManager.registerModule(new UserModule(), 4400, 4500);
        moduleManager.registerModule(new BillingModule(), 4000, 4100);
        moduleManager.registerModule(new CommonModule(), 4100, 4300);
        moduleManager.registerModule(new AdModule(), 4300, 4400);
        moduleManager.registerModule(new ExtraModule(), 0, 0);
    }

    /**
     * Returns true from onResume until onStop, including while the activity is paused.
     */
    public static boolean isGameResumed() {
        synchronized (resumed) {
            return resumed;
        }
    }

    @Override
    public void onBackPressed() {
        // Let Chartboost handle the back press first.
        if (Chartboost.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }
}
