/*
 * Connects a Unity game to Android services: saving and sharing images, toasts, the clipboard,
 * package lookups, device and locale info as JSON, and settings kept in SharedPreferences. Saving
 * and sharing each start a worker thread that either copies an already encoded file or re-encodes
 * raw pixel bytes. Saving then asks the media scanner to index the file and posts a toast and an
 * optional UnitySendMessage callback to the UI thread. Sharing passes the written file to an
 * ACTION_SEND intent. Several methods use the same private preferences file, so a language stored
 * by setLocalizationLanguage is what getLocalizationLanguage and getPhead report.
 */
package com.work.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melvalia.voxel.GameApplication;
import com.melvalia.voxel.UnityPlayerActivity;
import com.melvalia.voxel.util.AccountUtils;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Keep
public class UnityAppUtils {

	/**
	 * Passed to both JPEG and PNG encoding; PNG is lossless and ignores the quality value.
	 */
	static final int JPG_QUALITY = 90;
	static final String SHARE_EXTRA_TEXT = "#VoxelDoodle";
	static final String MIME_TYPE_IMAGE = "image/*";
	static final String MIME_TYPE_VIDEO = "video/*";
	static final String TAG = "DWM";

	/**
	 * Returns the text after the last dot, so "shot.png" gives "png"; a name with no dot gives "",
	 * and a null name throws.
	 */
	static String getFileType(String fullName) {
		int dotIdx = fullName.lastIndexOf('.');
		return dotIdx >= 0 ? fullName.substring(dotIdx + 1) : "";
	}

	/**
	 * Returns false without starting any work if the permission check fails. A true result only
	 * means the worker thread started; the real outcome arrives later through the toast and the
	 * callback.
	 */
	public static boolean saveImageToGallery(final UnityPlayerActivity activity, final String imagePath, final int width, final int height, final boolean hasAlpha, final String title, final String callbackGameObjectName, final String callbackFunName) {
		if (!PermissionHelper.checkPermission(activity, title)) {
			return false;
		}

		(new Thread() {
			@Override
			public void run() {
				saveImageToGalleryInThread(activity, imagePath, width, height, hasAlpha, title, callbackGameObjectName, callbackFunName);
			}
		}).start();
		return true;
	}

	/**
	 * Runs on the worker thread. The destination name is a 14-digit timestamp plus the source
	 * extension, inside a fixed folder under the external Pictures directory.
	 */
	static void saveImageToGalleryInThread(final UnityPlayerActivity activity, final String imagePath, final int width, final int height, final boolean hasAlpha, final String title, final String callbackGameObjectName, final String callbackFunName) {
		boolean isOK = false;
		String dstDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + "VoxelDoodle";
		File gameDir = new File(dstDir);
		if (!gameDir.exists()) {
			// mkdir creates only the last folder level and its result is ignored; if it fails,
			// opening the destination fails and isOK stays false.
			gameDir.mkdir();
		}
		String fileType = getFileType(imagePath);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dstFileName = sdf.format(new Date(System.currentTimeMillis())) + "." + fileType;
		final String dstFilePath = dstDir + File.separator + dstFileName;
		// A width of zero or less means the source is already encoded. A positive width means the
		// source holds raw pixels of the given size.
		if (width <= 0) {  // no target size, just copy it directly
			isOK = CopyFile(imagePath, dstFilePath);
		} else {  // re-encode the raw pixels at the given size
			Bitmap bitmap = CompressBitmap(imagePath, dstFilePath, width, height, hasAlpha);
			if (bitmap != null) {
				// Only the encoded file is needed, so the pixel memory is freed at once.
				bitmap.recycle();
				isOK = true;
			}
		}

		if (isOK) {  // add to gallery
			Uri uri = Uri.fromFile(new File(dstFilePath));
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}

		final boolean saved = isOK;
		// Toasts and UnitySendMessage run on the UI thread. The callback gets "" on failure and
		// the saved path on success.
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
				public void run() {
				if (!saved) {
					MakeToast(activity, "Failed to " + title, false);
					// The callback is skipped when the object name is null or empty;
					// callbackFunName is not checked.
					if (callbackGameObjectName != null && callbackGameObjectName.length() > 0) {
						UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackFunName, "");
					}
				} else {
					MakeToast(activity, title + " in " + dstFilePath, false);
					if (callbackGameObjectName != null && callbackGameObjectName.length() > 0) {
						UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackFunName, dstFilePath);
					}
				}
			}
		});
	}

	/**
	 * Returns at once with no result or callback; a failure only shows up as a log warning.
	 */
	public static void shareImage(final UnityPlayerActivity activity, final String imagePath, final int width, final int height, final boolean hasAlpha, final String targetPackage) {
		(new Thread() {
			@Override
			public void run() {
				shareImageInThread(activity, imagePath, width, height, hasAlpha, targetPackage);
			}
		}).start();
	}

	static void shareImageInThread(final UnityPlayerActivity activity, final String imagePath, final int width, final int height, final boolean hasAlpha, final String targetPackage) {
		boolean isOK = false;
		String fileType = getFileType(imagePath);
		// Writes next to the source and keeps the extension last, so "/x/shot.png" becomes
		// "/x/shot.png.tmp.png". Sharing the same source again overwrites it.
		String dstFilePath = imagePath + ".tmp." + fileType;
		if (width <= 0) {  // no target size, just copy it directly
			isOK = CopyFile(imagePath, dstFilePath);
		} else {  // re-encode the raw pixels at the given size
			Bitmap bitmap = CompressBitmap(imagePath, dstFilePath, width, height, hasAlpha);
			if (bitmap != null) {
				bitmap.recycle();
				isOK = true;
			}
		}

		if (isOK) {
			String mimeType = MIME_TYPE_IMAGE;
			createShareIntent(activity, mimeType, dstFilePath, targetPackage);
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Any exception gives false and may leave a
	 * partial destination file; both streams are closed in finally.
	 */
	static boolean CopyFile(String srcFile, String dstFile) {
		boolean ok = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			byte[] tmpByte = new byte[8192];
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
			int len;
			while ((len = fis.read(tmpByte)) > 0) {
				fos.write(tmpByte, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			Log.w(TAG, e);
			ok = false;
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e2) {}
			}
			if (fos != null) {
				try { fos.close(); } catch (Exception e2) {}
			}
		}

		return ok;
	}

	/**
	 * The source must hold width*height pixels of RGBA or RGB bytes, bottom row first. Returns the
	 * bitmap after writing it to the destination, or null if reading or allocation fails; the
	 * caller must recycle it.
	 */
	static Bitmap CompressBitmap(String srcFilePath, String dstFilePath, int width, int height, boolean hasAlpha) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(srcFilePath);
			fos = new FileOutputStream(dstFilePath);
			int colorLen = hasAlpha ? 4 : 3;
			// The buffer holds one row of bytes; for example, width 100 with alpha gives 400
			// bytes.
			byte[] tmpByte = new byte[width * colorLen];
			int pixelLen = width * height;
			int[] pixel = new int[pixelLen];
			// rows are filled from the bottom of the bitmap upwards
			int rowEnd = pixelLen;
			// Starts at the last row and fills upward. With width 4 and height 3: pixelLen is 12,
			// rowEnd is 12 and pixelPos is 8. After four pixels pixelPos reaches 12, so rowEnd
			// becomes 8 and pixelPos 4. This flips bottom-up input into the top-down order Bitmap
			// uses.
			int pixelPos = rowEnd - width;
			int len;
			if (hasAlpha) {
				while ((len = fis.read(tmpByte)) > 0) {
					for (int i = 0; i < len; i += colorLen) {
						// Byte 0 goes to red bits 16-23, byte 1 to green, byte 2 to blue, and byte
						// 3 to alpha bits 24-31, matching ARGB_8888.
						pixel[pixelPos++] = ((tmpByte[i] & 0xFF) << 16) | ((tmpByte[i + 1] & 0xFF) << 8) |
							(tmpByte[i + 2] & 0xFF) | ((tmpByte[i + 3] & 0xFF) << 24);
						if (pixelPos >= rowEnd) {
							rowEnd -= width;
							pixelPos = rowEnd - width;
						}
					}
				}
			} else {  // has no alpha
				while ((len = fis.read(tmpByte)) > 0) {
					for (int i = 0; i < len; i += colorLen) {
						// Same packing with alpha forced to 0xFF, fully opaque.
						pixel[pixelPos++] = ((tmpByte[i] & 0xFF) << 16) | ((tmpByte[i + 1] & 0xFF) << 8) |
							(tmpByte[i + 2] & 0xFF) | 0xFF000000;
						if (pixelPos >= rowEnd) {
							rowEnd -= width;
							pixelPos = rowEnd - width;
						}
					}
				}
			}

			// create a bitmap
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride equals width because the rows sit next to each other in the array.
			bitmap.setPixels(pixel, 0, width, 0, 0, width, height);

			// PNG keeps alpha while JPEG cannot, so the format follows hasAlpha. The destination
			// extension still comes from the source name.
			if (hasAlpha) {
				bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, fos);
			}
			fos.flush();
		} catch (OutOfMemoryError e) {
			Log.w(TAG, e);
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e2) {}
			}
			if (fos != null) {
				try { fos.close(); } catch (Exception e2) {}
			}
		}

		return bitmap;
	}

	/**
	 * When targetPackage is null or does not start with "com.", the system chooser opens with
	 * targetPackage as its title. Otherwise the intent goes straight to that package, or a toast
	 * appears if it is not installed.
	 */
	static void createShareIntent(UnityPlayerActivity activity, String mimeType, String filePath, String targetPackage) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mimeType);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_EXTRA_TEXT);
		// Lets the receiving app read the attached file URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (targetPackage == null || !targetPackage.startsWith("com.")) {
			Intent chooser = Intent.createChooser(shareIntent, targetPackage);
			activity.startActivity(chooser);
		} else {
			boolean isInstall = IsAppInstalled(activity, targetPackage);
			shareIntent.setPackage(targetPackage);
			if (isInstall) {
				activity.startActivity(shareIntent);
			} else {
				MakeToast(activity, "You have not installed the app.", false);
			}
		}
	}

	public static boolean isOnMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * A toast must be shown from the UI thread, so calls from other threads are posted through the
	 * decor view.
	 */
	public static void MakeToast(final Activity activity, final String toastText, final boolean isLong) {
		if (isOnMainThread()) {
			Toast.makeText(activity, toastText, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} else {
			activity.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, toastText, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The clip label is empty. A long toast appears only when message is non-empty.
	 */
	public static void CopyToClipboard(Activity activity, String text, String message) {
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("", text);
		cm.setPrimaryClip(clipData);
		if (message != null && message.length() > 0) {
			MakeToast(activity, message, true);
		}
	}

	/**
	 * Counts as installed only if the package has at least one activity; an unknown package throws
	 * NameNotFoundException, which gives false.
	 */
	public static boolean IsAppInstalled(Context context, String packagename) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return info != null && info.activities != null && info.activities.length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getAndroidId(Context context) {
		return AccountUtils.getDeviceId(context);
	}

	/**
	 * Returns three fixed string keys as JSON; the version and dtype values are constants.
	 */
	public static String getDeviceInfo(Context context) {
		final String appVersionNumber = "48";
		Map<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put("app_version_number", appVersionNumber);
		deviceInfo.put("did", AccountUtils.getDeviceId(context));
		deviceInfo.put("dtype", "1");
		return JSON.toJSONString(deviceInfo);
	}

	public static String getBuychannel() {
		return GameApplication.getBuyChannel();
	}

	public static int getUseFrom() {
		return GameApplication.getUserFrom();
	}

	/**
	 * 获取HEAD
	 */
	public static String getPhead(Context context) {
		// Most header values are fixed strings, and cversion and cversionname share one value.
		final String appVersionNumber = "48";
		final String cid = "46";
		final String channel = "200";
		Map<String, String> head = new HashMap<String, String>();
		head.put("pversion", "1");
		head.put("aid", AccountUtils.getDeviceId(context));
		head.put("gadid", GameApplication.advertisingId);
		head.put("cid", cid);
		head.put("cversion", appVersionNumber);
		head.put("cversionname", appVersionNumber);
		head.put("channel", channel);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Locale locale = context.getResources().getConfiguration().locale;

		// The SIM country comes first; when the SIM reports nothing, the resource locale's country
		// is used.
		String countryIso = tm.getSimCountryIso();

		if (TextUtils.isEmpty(countryIso)) {
			countryIso = locale.getCountry();
		}

		// a CN country code is reported as US
		if ("CN".equals(countryIso) || "cn".equals(countryIso)) {
			countryIso = "US";
		}

		head.put("local", countryIso);

		head.put("lang", getLocalizationLanguage(context));

		int entranceId = 1;
		head.put("entranceId", String.valueOf(entranceId));

		head.put("official", "1");
		int hasmarket = 1;
		head.put("hasmarket", String.valueOf(hasmarket));
		return JSON.toJSONString(head);
	}

	/**
	 * Uses the stored value, or else the default locale's language. "pt-BR", or "pt" when the
	 * default country is BR, becomes "pt_br"; a stored "pt" on a device set to Portugal stays
	 * "pt".
	 */
	public static String getLocalizationLanguage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
		String localization_language_cache = preferences.getString("localization_language_cache", Locale.getDefault().getLanguage());
		//地区为Brazil的时候语言转为pt_br
		return localization_language_cache.equals("pt-BR") || (localization_language_cache.equals("pt") && Locale.getDefault().getCountry().equals("BR")) ? "pt_br" : localization_language_cache;
	}

	public static void setLocalizationLanguage(Context context, String language) {
		SharedPreferences preferences = context.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
		// commit writes synchronously; its success flag is ignored.
		preferences.edit().putString("localization_language_cache", language).commit();
	}

	/**
	 * Type 0 selects the free-chest key; any other value, such as 1 or -1, selects the gold-chest
	 * key.
	 */
	public static void setChestNotificationTime(Context context, int type, long value) {
		SharedPreferences preferences = context.getSharedPreferences("VoxelDoodle", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String key;
		if (type == 0) {
			key = "free_chest_notification_time";
		} else {
			key = "gold_chest_notification_time";
		}
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Reads the resource configuration locale and ignores any language stored in preferences.
	 */
	public static String getLang(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context context) {
		return Machine.getSimCountryIso(context, true);
	}

	public static String getDefaultCountry(Context context) {
		return Locale.getDefault().getCountry();
	}

	public static boolean isMarketExist(Context context) {
		return AccountUtils.isMarketAvailable(context);
	}

	/**
	 * Overlay permission became a runtime grant at API 23, so older versions always return true.
	 */
	public static boolean hasFloatWindowPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return Settings.canDrawOverlays(context.getApplicationContext());
	}
}
