/*
 * Exposes the account store to the activity SDK. init runs device collection and account loading
 * in the order they need, saveActivateTime forwards to the inherited updateActTime, and
 * getSdkVersion returns a fixed string.
 */
package com.dataeye.activity.core;

import android.content.Context;

import com.dataeye.storage.AccountManager;
import com.dataeye.storage.AppConfig;

/**
 * 用户ID与激活状态，由统计存储的AccountManager保存
 */
public class DeviceInfo extends AccountManager {

	private static final String SDK_VERSION = "1.0";

	/**
	 * 先收集设备信息（AccountManager读取其中的imei和mac），再加载UID和账户
	 */
	public static void init(Context context) {
		AppConfig.initDeviceInfo(context);
		AccountManager.init(context);
	}

	public static void saveActivateTime(int activateTime) {
		updateActTime(activateTime);
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}
}
