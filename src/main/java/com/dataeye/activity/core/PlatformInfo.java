/*
 * Returns the constant platform code, which is 2 for Android.
 */
package com.dataeye.activity.core;

/**
 * 平台编号
 */
public class PlatformInfo {

	/* 2：Android */
	public static int getPlatform() {
		return 2;
	}
}
