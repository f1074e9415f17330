/*
 * Reads values from a ByteBuffer wrapped around the array, in the order DataWriter wrote them.
 * ByteBuffer is big-endian by default, which matches the writer. Each read advances the position,
 * so a read that goes past the end throws BufferUnderflowException.
 */
package com.dataeye.activity.protocol;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * 读取DataWriter写出的数据
 */
public class DataReader {

	private final ByteBuffer buffer;

	public DataReader(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	public int readInt() {
		return buffer.getInt();
	}

	public long readLong() {
		return buffer.getLong();
	}

	public String readString() {
		int length = buffer.getInt();
		// A negative length means null, and length 0 gives "".
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return new String(bytes, DataWriter.UTF8);
	}

	public HashMap readMap() {
		int size = buffer.getInt();
		if (size < 0) {
			return null;
		}
		HashMap map = new HashMap();
		for (int i = 0; i < size; i++) {
			// The key is read before its value. A repeated key keeps the last value.
			map.put(readString(), readString());
		}
		return map;
	}
}
