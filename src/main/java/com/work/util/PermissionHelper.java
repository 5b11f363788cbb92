/*
 * Checks for the write-storage permission and, when it is missing, requests it with a fixed
 * request code and remembers the caller's title. The activity must pass its permission result to
 * onRequestPermissionsResult, which ignores other codes and shows a toast on refusal.
 */
package com.work.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

/**
 * Asks for the storage permission that saving to the gallery needs.
 */
public class PermissionHelper {
	private static final int REQUEST_CODE = 0x5701;
	/**
	 * Shared static state: a second request made before the first answer arrives replaces the
	 * title that the toast shows.
	 */
	private static String requestTitle = "";

	/** True when writing to storage is allowed; else asks for it and returns false. */
	public static boolean checkPermission(Activity activity, String title) {
		// Below Android M, permissions are granted at install, so no runtime check is made there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestTitle = title;
		activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
		return false;
	}

	/** A refusal of its own request shows a short toast naming what was asked for. */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// An empty result means the request was interrupted, and it is treated as a refusal.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(activity, "No permission to " + requestTitle, Toast.LENGTH_SHORT).show();
		}
	}
}
