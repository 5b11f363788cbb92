/*
 * Thin pass-through to android.util.Log.i with the same tag and message.
 */
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
