/*
 * Holds the result for one event: success and failure counts, data, duration and size. pack writes
 * the fields in a fixed order through DataWriter, and unpack must read them back in exactly that
 * order. A new field has to go at the same position in both methods.
 */
package com.dataeye.activity.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;
import com.dataeye.activity.protocol.Packable;

/**
 * 上报结果记录（oss）
 */
public class CacheRecord implements Packable {
	public String eventId;
	public int successCount;
	public int failCount;
	public String eventData;
	public long duration;
	public long dataSize;

	@Override
	public byte[] pack() {
		return new DataWriter().writeString(eventId).writeInt(successCount).writeInt(failCount)
			.writeString(eventData).writeLong(duration).writeLong(dataSize).toByteArray();
	}

	@Override
	public void unpack(DataReader reader) {
		eventId = reader.readString();
		successCount = reader.readInt();
		failCount = reader.readInt();
		eventData = reader.readString();
		duration = reader.readLong();
		dataSize = reader.readLong();
	}
}
