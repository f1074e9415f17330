/*
 * Converts packed bytes to Base64 text and back. NO_WRAP keeps the text free of line breaks.
 */
package com.dataeye.activity.protocol;

import android.util.Base64;

/**
 * 打包后的字节与文本互转（数据库TEXT字段、Preferences中保存）
 */
public class DataCodec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
