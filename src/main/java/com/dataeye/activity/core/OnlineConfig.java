/*
 * Holds key/value settings from the server and applies them to the SDK. init registers a listener
 * and posts a ConfigUpdateRunnable to the database worker thread. A successful download goes to
 * applyConfig, which stores the etag and the packed response as Base64 in preferences; loadConfig
 * then unpacks it back into configMap and calls applySettings. The listener calls applySettings
 * again, so a successful update applies the settings twice.
 */
package com.dataeye.activity.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.activity.model.OnlineConfigResponse;
import com.dataeye.activity.protocol.DataReader;

import java.util.Map;

/**
 * 在线参数
 *
 */
public class OnlineConfig {

	/**
	 * Stays null until loadConfig finds stored settings; the getters then return their defaults.
	 */
	public static Map configMap = null;
	static OnlineConfig.ConfigListener callback = null;

	/**
	 * A missing or non-numeric value makes parseInt throw, and defValue is returned; "45000" gives
	 * 45000, while "abc" gives the default.
	 */
	public static int getInt(String key, int defValue) {
		int value = defValue;
		if (configMap != null) {
			String configValue = (String) configMap.get(key);
			try {
				value = Integer.parseInt(configValue);
			} catch (Throwable e) {

			}
		}
		return value;
	}

	/**
	 * eTag
	 *
	 * @return String
	 */
	public static String getEtag() {
		return PreferenceStore.getPrefString("DC_ETAG", "");
	}

	/**
	 * An empty stored value counts as missing and returns defValue.
	 */
	public static String getString(String key, String defValue) {
		String value = defValue;
		if (configMap != null) {
			String configValue = (String) configMap.get(key);
			if (!TextUtils.isEmpty(configValue)) {
				value = configValue;
			}
		}
		return value;
	}

	public static void applyConfig(OnlineConfigResponse respConfig) {

		PreferenceStore.putString("DC_ETAG", respConfig.etag);

		DebugLogger.logSelf("OnlineConfig update success, new tag = " + respConfig.etag);

		// 序列化后以Base64保存
		String localStr = Base64.encodeToString(respConfig.pack(),
				Base64.DEFAULT);

		// The Base64 text saved here is what loadConfig reads back, also on later starts before
		// any new download.
		PreferenceStore.putString("DC_CONFIGPARAMS", localStr);

		loadConfig();
	}

	public static void setUpdateCallback(ConfigListener callback) {
		OnlineConfig.callback = callback;
	}

	/**
	 * isForce is not read; each call posts one fetch to the shared worker thread.
	 */
	public static void refreshConfig(boolean isForce) {
		DBAsyncUtil.getHandler().post(new ConfigUpdateRunnable());
	}

	@SuppressLint("DefaultLocale")
	public static boolean getBoolean(String key, boolean defValue) {
		boolean value = defValue;
		if (configMap != null) {
			String configValue = (String) configMap.get(key);
			if (!TextUtils.isEmpty(configValue)) {
				if ("on".equals(configValue.toLowerCase())
					|| "yes".equals(configValue.toLowerCase())
					|| "1".equals(configValue.toLowerCase())) {
					value = true;
				} else if ("off".equals(configValue.toLowerCase())
					|| "no".equals(configValue.toLowerCase())
					|| "0".equals(configValue.toLowerCase())) {
					value = false;
				} else {
					value = Boolean.parseBoolean(configValue);
				}
			}
		}
		return value;
	}

	public static void loadConfig() {
		try {
			// 读取本地保存的在线参数
			String localBase64String = PreferenceStore.getPrefString("DC_CONFIGPARAMS", "");
			// With nothing stored, configMap keeps its current value, and applySettings still runs
			// with it.
			if (!TextUtils.isEmpty(localBase64String)) {
				byte[] bs = Base64.decode(localBase64String, Base64.DEFAULT);

				DataReader reader = new DataReader(bs);
				OnlineConfigResponse localConfig = new OnlineConfigResponse();
				localConfig.unpack(reader);

				configMap = localConfig.configMap;
			}
			// 更新所有配置
			applySettings();
		} catch (Throwable e) {
			DebugLogger.logSelfError("DCconfigParams init error , reason:" + e.getMessage(),
				e);
		}
	}

	/**
	 * The listener is set before the fetch is posted, so even a fast fetch finds the callback in
	 * place.
	 */
	public static void init() {
		// 配置在线参数回调
		setUpdateCallback(new ConfigCallbackListener());
		// 启动更新线程
		refreshConfig(true);
	}

	/**
	 * 使在线参数生效
	 */
	public static void applySettings() {
		// update timeout period
		int timeout = getInt("DESelf_Key_SessionPeriod", 30 * 1000);
		// requestTimeout takes the DESelf_Key_SessionPeriod value, or 30000 when it is unset or
		// not a number.
		SdkCore.requestTimeout = timeout;
		DebugLogger.logSelf("A:" + timeout);

		// open debug logger
		DebugLogger.enabled = getBoolean("DESelf_Key_OpenDebugLog", true);
		DebugLogger.logSelf("C:" + DebugLogger.enabled);

		String thirdBird = getString("DESelf_Key_ThirdBird", "");
		DebugLogger.logSelf("D:" + thirdBird);
		// A non-null parsed map is tracked as a "_DESelf_" event, which EventTracker records but
		// does not count.
		Map params = SdkUtil.parseToMap(thirdBird);
		if (params != null) {
			EventTracker.trackEvent("_DESelf_ThirdBird_Event", params);
			DebugLogger.logSelf("E:" + params.toString());
		}
		// The host list is rebuilt after every apply, so config changes that affect it take effect
		// here.
		SdkCore.initHostList();
	}

	/**
	 * 配置参数的回调方法
	 *
	 */
	public interface ConfigListener {

		void onUpdated();
	}
}
