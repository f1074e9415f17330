/*
 * Builds bytes in the buffer it inherits from ByteArrayOutputStream. Every write method returns
 * this, so a record's fields chain into one expression ending in toByteArray.
 */
package com.dataeye.activity.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 打包写入：整数为大端，字符串和Map以长度开头，null写为长度-1；DataReader按同样格式读回
 */
public class DataWriter extends ByteArrayOutputStream {

	static final Charset UTF8 = Charset.forName("UTF-8");

	public DataWriter writeInt(int value) {
		// The ByteBuffer is big-endian by default, so 1 is written as 00 00 00 01.
		return writeRaw(ByteBuffer.allocate(4).putInt(value).array());
	}

	public DataWriter writeLong(long value) {
		return writeRaw(ByteBuffer.allocate(8).putLong(value).array());
	}

	public DataWriter writeString(String value) {
		if (value == null) {
			return writeInt(-1);
		}
		byte[] bytes = value.getBytes(UTF8);
		// The length counts UTF-8 bytes, not chars, so "é" is written with length 2.
		writeInt(bytes.length);
		return writeRaw(bytes);
	}

	public DataWriter writeMap(Map map) {
		if (map == null) {
			return writeInt(-1);
		}
		writeInt(map.size());
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			// Keys and values are converted with String.valueOf, so an Integer 5 reads back as
			// "5". A null value is written as -1 and reads back as null, but a null key becomes
			// the text "null".
			writeString(String.valueOf(key));
			writeString(value == null ? null : String.valueOf(value));
		}
		return this;
	}

	public DataWriter writeRaw(byte[] bytes) {
		write(bytes, 0, bytes.length);
		return this;
	}
}
