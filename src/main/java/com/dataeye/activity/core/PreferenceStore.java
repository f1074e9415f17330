/*
 * Wraps two SharedPreferences stores. The per-app store is named from prefsNameFormat and the app
 * id and is usable only after initPrefs. The fixed dc.current.preferences store is opened from
 * whatever context each call passes. Writes use commit, so they finish before the method returns.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences 存储管理器
 */
public class PreferenceStore {

	/* Preferences 文件名 */
	public static String prefsNameFormat = "dc.%1$s.preferences";
	/* Preferences Object */
	private static SharedPreferences prefs = null;

	/**
	 * Before initPrefs the store is null and the default comes back unchanged; read errors also
	 * fall back to the default.
	 */
	public static String getPrefString(String key, String defaultValue) {
		String value = defaultValue;
		try {
			if (prefs != null) {
				value = prefs.getString(key, defaultValue);
			}
		} catch (Exception e) {
			DebugLogger.logSelfError("Get SharedPreferences Info , error" + e.getMessage(),e);
		}
		return value;
	}

	public static void initPrefs(Context context, String appId) {
		// The app id fills %1$s, so appId abc gives the file dc.abc.preferences. The application
		// context is used so the store does not hold on to an activity.
		prefs = context.getApplicationContext().getSharedPreferences(String.format(prefsNameFormat, appId), Context.MODE_PRIVATE);
	}

	/**
	 * 添加SharedPreferences信息
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public static void putCurrentString(Context context, String key, String value) {
		SharedPreferences spCurrent = context.getSharedPreferences("dc.current.preferences", Context.MODE_PRIVATE);
		if (null != spCurrent) {
			SharedPreferences.Editor ed = spCurrent.edit();
			ed.putString(key, value);
			ed.commit();
		}
	}

	/**
	 * 获取SharedPreferences信息
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param defaultValue
	 *            默认参数值
	 */
	public static String getCurrentString(Context context, String key, String defaultValue) {
		SharedPreferences spCurrent = context.getSharedPreferences("dc.current.preferences", Context.MODE_PRIVATE);
		if (null != spCurrent) {
			return spCurrent.getString(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 添加SharedPreferences信息
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public static void putString(String key, String value) {
		// Does nothing if initPrefs has not run.
		if (null != prefs) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString(key, value);
			ed.commit();
		}
	}

}
