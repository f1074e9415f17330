/*
 * One tracked event: name, parameter map, time and id, packed and unpacked in that order. Map keys
 * and values come back as strings, because DataWriter writes them as text. A null map stays null.
 */
package com.dataeye.activity.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;
import com.dataeye.activity.protocol.Packable;

import java.util.Map;

/**
 * 事件记录
 */
public class EventRecord implements Packable {
	public String eventName;
	public Map params;
	public long time;
	public long id;

	@Override
	public byte[] pack() {
		return new DataWriter().writeString(eventName).writeMap(params).writeLong(time).writeLong(id)
			.toByteArray();
	}

	@Override
	public void unpack(DataReader reader) {
		eventName = reader.readString();
		params = reader.readMap();
		time = reader.readLong();
		id = reader.readLong();
	}
}
