/*
 * Request for online parameters. pack writes the fields in the order appId, channelId, sdkVersion,
 * platform, appVersion, etag, and unpack reads the same sequence. A null string is written as
 * length -1 and comes back as null.
 */
package com.dataeye.activity.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;
import com.dataeye.activity.protocol.Packable;

/**
 * 在线参数请求
 */
public class ConfigRequest implements Packable {
	public String appId;
	public String channelId;
	public String sdkVersion;
	public int platform;
	public String appVersion;
	public String etag;

	@Override
	public byte[] pack() {
		return new DataWriter().writeString(appId).writeString(channelId).writeString(sdkVersion)
			.writeInt(platform).writeString(appVersion).writeString(etag).toByteArray();
	}

	@Override
	public void unpack(DataReader reader) {
		appId = reader.readString();
		channelId = reader.readString();
		sdkVersion = reader.readString();
		platform = reader.readInt();
		appVersion = reader.readString();
		etag = reader.readString();
	}
}
