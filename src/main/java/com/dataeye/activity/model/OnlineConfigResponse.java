/*
 * Online parameters reply: an etag string followed by the parameter map, written by pack and read
 * back in the same order by unpack. Map values come back as strings.
 */
package com.dataeye.activity.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;
import com.dataeye.activity.protocol.Packable;

import java.util.Map;

/**
 * 在线参数响应：版本标识和参数表
 */
public class OnlineConfigResponse implements Packable {
	public String etag;
	public Map configMap;

	@Override
	public byte[] pack() {
		return new DataWriter().writeString(etag).writeMap(configMap).toByteArray();
	}

	@Override
	public void unpack(DataReader reader) {
		etag = reader.readString();
		configMap = reader.readMap();
	}
}
