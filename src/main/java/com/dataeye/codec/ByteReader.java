/*
 * Adds no behavior of its own; the constructor only wraps the data through DataReader.
 */
package com.dataeye.codec;

import com.dataeye.activity.protocol.DataReader;

/**
 * 统计存储使用的读取器，与活动SDK的DataReader相同
 */
public class ByteReader extends DataReader {

	public ByteReader(byte[] data) {
		super(data);
	}
}
