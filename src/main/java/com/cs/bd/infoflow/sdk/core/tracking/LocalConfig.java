/*
 * Reads key:value settings for the charge-lock info flow from a config file in app-internal
 * storage, or from app external storage if there is none, and keeps the parsed pairs for the life
 * of the instance. The constructor picks the active file once. getLocalConfig parses it lazily
 * under the instance lock and publishes the finished map. The typed getters read that map with
 * fallbacks. disableClInfoFlow writes the current pairs plus cl_infoflow_enable:false to the
 * internal file but leaves the cached map unchanged.
 */
package com.cs.bd.infoflow.sdk.core.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cs.bd.infoflow.sdk.core.util.ConfigReader;
import com.cs.bd.infoflow.sdk.core.util.FileUtils;
import com.cs.bd.infoflow.sdk.core.util.FileWriterHolder;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ProcessLock;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息流本地配置读取器<br>
 */
public class LocalConfig {

	private static final String TAG = "InfoFlowLocalConfig";

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile LocalConfig instance;
	private final Context context;
	/** 配置文件缓存 */
	private volatile Map<String, String> cache;
	private final ProcessLock processLock;
	private final File activeConfigFile;
	private final File internalConfigFile;
	private final File externalConfigFile;
	/**
	 * Only the first caller's context builds the singleton; context arguments on later calls are
	 * ignored.
	 */
	public static LocalConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalConfig.class) {
				if (instance == null) {
					instance = new LocalConfig(context);
				}
			}
		}
		return instance;
	}

	private LocalConfig(Context context) {

		// The application context is held so the process-wide singleton does not keep an Activity
		// alive.
		this.context = context.getApplicationContext();

		File dir = new File(this.context.getFilesDir(), "configs/cl_infoflow");
		String lockFilePath = dir.getAbsolutePath() + File.separator + "running.lck";
		Logger.debug(TAG, "InfoFlowLocalConfig: 信息流本地进程锁文件绝对路径：" + lockFilePath);
		// The lock file sits in the same directory as the internal config, and isLocked just
		// delegates to it.
		processLock = ProcessLock.create(lockFilePath);

		internalConfigFile = new File(dir, "config.cfg");

		File externalDir = new File(this.context.getExternalFilesDir(null), "configs/cl_infoflow");
		externalConfigFile = new File(externalDir, "config.cfg");

		Logger.debug(TAG, "InfoFlowLocalConfig: 检查应用内部本地配置文件：" + internalConfigFile.getAbsolutePath());
		// The internal file wins over the external one. The choice is fixed here, so a file
		// created later, such as by disableClInfoFlow, is not read by this instance.
		if (internalConfigFile.isFile()) {
			Logger.debug(TAG, "InfoFlowLocalConfig: 应用内部本地配置文件存在");
			activeConfigFile = internalConfigFile;
		} else {
			Logger.debug(TAG, "InfoFlowLocalConfig: 检查外置配置文件：" + externalConfigFile.getAbsolutePath());
			if (externalConfigFile.isFile()) {
				Logger.debug(TAG, "InfoFlowLocalConfig: 外置配置文件存在：");
				activeConfigFile = externalConfigFile;
			} else {
				Logger.debug(TAG, "InfoFlowLocalConfig: 不存在本地配置文件");
				// A null active file makes getLocalConfig return an empty map.
				activeConfigFile = null;
			}
		}
	}

	public boolean isLocked() {
		return processLock.isLocked();
	}

	@NonNull
	public Map<String, String> getLocalConfig() {

		if (cache == null) {
			synchronized (this) {
				if (cache == null) {
					// Filled first and published whole, so a caller outside the lock never sees
					// a half-read map.
					Map<String, String> read = new HashMap<>();
					// The file is checked again because it may have been removed since
					// construction.
					if (activeConfigFile != null && activeConfigFile.isFile()) {
						FileReader reader = null;
						BufferedReader bufferedReader = null;
						try {
							reader = new FileReader(activeConfigFile);
							bufferedReader = new BufferedReader(reader);
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								// Lines without a colon are skipped. For "inner_test_ad_id:42",
								// the split gives the key "inner_test_ad_id" and the value "42".
								// Pairs whose key or value is empty are dropped, and a repeated
								// key keeps its last value.
								if (!TextUtils.isEmpty(line) && line.contains(":")) {
									String[] pair = line.split(":");
									String key = ConfigReader.trim(ConfigReader.get(pair, 0));
									String value = ConfigReader.trim(ConfigReader.get(pair, 1));
									if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
										read.put(key, value);
										Logger.debug(TAG, "getLocalConfig: 读取本地配置:" + key + "=" + value);
									}
								}
							}
						} catch (Throwable e) {
							// Any error ends the read but keeps the pairs parsed so far. The
							// partial map is still cached, so the read is not retried.
							Logger.error(TAG, "getLocalConfig: 读取本地配置发生异常:", e);
						} finally {
							closeQuietly(reader);
							closeQuietly(bufferedReader);
						}
					}
					// An empty map is cached too, so later calls never touch the file again.
					cache = read;
				}
			}
		}

		return cache;
	}

	private void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable ignore) {

		}
	}

	/**
	 * Enabled unless the value is exactly "false". A missing key, "False" or any other text counts
	 * as enabled.
	 */
	public boolean isClInfoFlowEnabled() {
		String s = getLocalConfig().get("cl_infoflow_enable");
		return !Boolean.FALSE.toString().equals(s);
	}

	public int getPushTestAdId() {
		// -1 is passed to ConfigReader.toInt as the fallback value.
		return ConfigReader.toInt(getLocalConfig().get("push_test_ad_id"), -1);
	}

	public int getInnerTestAdId() {
		return ConfigReader.toInt(getLocalConfig().get("inner_test_ad_id"), -1);
	}

	public boolean isInfiniteOutPush() {
		// Only the exact string "true" turns this on; a missing key gives false.
		return Boolean.TRUE.toString().equals(getLocalConfig().get("infinite_out_push"));
	}

	public void disableClInfoFlow() {
		Logger.debug(TAG, "disableClInfoFlow: 尝试禁用充电锁内部信息流");
		FileWriterHolder holder = new FileWriterHolder();
		Map<String, String> localConfig = getLocalConfig();
		// A copy is made so that adding the flag leaves the shared cached map untouched. Because
		// of this, isClInfoFlowEnabled on this instance keeps its old answer.
		Map<String, String> newLocalConfig = new HashMap<>(localConfig);
		newLocalConfig.put("cl_infoflow_enable", Boolean.FALSE.toString());
		// HashMap iteration order decides the line order, so the written file need not match the
		// order of the file that was read.
		for (Map.Entry<String, String> entry : newLocalConfig.entrySet()) {
			holder.appendLine(entry.getKey(), ":", entry.getValue());
		}
		Logger.debug(TAG, "disableClInfoFlow: 写入文件位置：" + internalConfigFile.getAbsolutePath());
		try {
			// Always writes the internal path, even when the settings came from the external file.
			// The next construction will therefore prefer the new internal file.
			FileUtils.writeString(internalConfigFile, holder.toString());
			Logger.debug(TAG, "disableClInfoFlow: 成功写入内部配置文件：" + holder);
		} catch (IOException e) {
			// A write failure is only logged; the caller gets no signal.
			Logger.error(TAG, "disableClInfoFlow: 写入配置文件时发生异常", e);
		}
	}
}
