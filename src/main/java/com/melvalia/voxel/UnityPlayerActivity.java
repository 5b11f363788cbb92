/*
 * Hosts a Unity player inside activity_main's unity_container and forwards lifecycle, memory,
 * configuration, focus and input events to it. The player subclass makes kill() do nothing.
 * Messages to Unity are sent as JSON with what, arg1, arg2 and extra keys. Splash screen control
 * and the @Keep methods are kept public so shrinking leaves them in place.
 */
package com.melvalia.voxel;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvalia.voxel.util.UnityMessageSender;
import com.unity3d.player.UnityPlayer;
import com.work.util.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements UnityMessageSender {
	protected UnityPlayer unityPlayer;
	protected SplashScreen splashScreen;
	protected boolean hideStatusBar;

	/**
	 * Gives each thread one reused object; every send overwrites the same four keys and serializes
	 * before returning.
	 */
	private static ThreadLocal<JSONObject> jsonCache = new ThreadLocal<JSONObject>() {
		@Override
		protected JSONObject initialValue() {
			return createJsonObject();
		}

		protected JSONObject createJsonObject() {
			return new JSONObject();
		}
	};

	/**
	 * With kill() empty, a kill request from the player leaves the process running.
	 */
	static class NoKillUnityPlayer extends UnityPlayer {
		public NoKillUnityPlayer(ContextWrapper ctx) {
			super(ctx);
		}

		@Override
		protected void kill() {
			// Intentionally empty: do not kill the process.
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Must come before any content is set, so it precedes super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		unityPlayer = new NoKillUnityPlayer(this);
		// The "hide_status_bar" setting defaults to true, which makes the window fullscreen.
		hideStatusBar = unityPlayer.getSettings ().getBoolean("hide_status_bar", true);

		if (hideStatusBar) {
			getWindow ().setFlags (
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
		}

		// Keeps every SurfaceView child out of the on-top layer, so the surface is not drawn above
		// the window.
		for (int i=0; i < unityPlayer.getChildCount (); i++) {
			View child = unityPlayer.getChildAt (i);
			if (child instanceof SurfaceView) {
				((SurfaceView)child).setZOrderOnTop (false);
			}
		}

		setContentView(R.layout.activity_main);
		ViewGroup container = (ViewGroup) findViewById(R.id.unity_container);
		container.addView(unityPlayer);

		unityPlayer.requestFocus();
	}

	/**
	 * Handle incoming actions
	 * @param intent the new intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Makes later getIntent calls return the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// quit unity player.
		unityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unityPlayer.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		unityPlayer.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		unityPlayer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unityPlayer.stop();
	}

	// onLowMemory() and onTrimMemory(int) are called to request the application to free up memory resources.
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		unityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Lower trim levels are ignored; only the critical running level forwards.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) { // 15
			unityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE key events bypass normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return unityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { return unityPlayer.injectEvent(event); }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return unityPlayer.injectEvent(event); }
	@Override
	public boolean onTouchEvent(MotionEvent event) { return unityPlayer.injectEvent(event); }
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) { return unityPlayer.injectEvent(event); }

	@Keep
	public float getScreenDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale factor from dp to px, e.g. 2.0 means two pixels per dp.
		return dm.density;
	}

	@Override
	public void sendMessageToUnity(String gameObject, String methodName, int what, int arg1, int arg2, String extra) {
		// Reusing the thread's object means keys from the previous send are overwritten, not kept.
		JSONObject json = jsonCache.get();
		try {
			json.put("what", what);
			json.put("arg1", arg1);
			json.put("arg2", arg2);
			json.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(gameObject, methodName, json.toString());
	}

	public void showSplashScreen(int imgResId) {
		// Created on first use and reused for later shows.
		if (splashScreen == null)
			splashScreen = new SplashScreen(this);
		splashScreen.show(imgResId);
	}

	@Keep
	public void readyToHideSplashScreen(float progress) {
		// Does nothing if no splash was ever shown.
		if (splashScreen != null)
			splashScreen.readyToHide(progress);
	}

	@Keep
	public void hideSplashScreen() {
		if (splashScreen != null)
			splashScreen.hide();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// All permission results go to PermissionHelper; the superclass handler is not called.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Keep
	public final void isHost() {}

}
