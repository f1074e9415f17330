/*
 * Payload of one upload. It is packed in this order: app fields, uid, parameter map, the oss list,
 * the event list, and finally the activation time from extra. SdkUtil.httpPost gzips these bytes
 * as the request body. unpack mirrors pack step by step and reads the first list as CacheRecord
 * and the second as EventRecord.
 */
package com.dataeye.activity.model;

import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.DataWriter;
import com.dataeye.activity.protocol.Packable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一次上传的数据：应用与设备参数、oss记录、事件记录和附加信息
 */
public class HistoryRecord implements Packable {
	public String appId;
	public String channelId;
	public String appVersion;
	public String uid;
	public HashMap params;
	public ArrayList ossList;
	public ArrayList eventList;
	/**
	 * Starts as an empty PayloadExtra, so pack writes activateTime 0 unless it is set.
	 */
	public PayloadExtra extra = new PayloadExtra();

	@Override
	public byte[] pack() {
		DataWriter writer = new DataWriter();
		writer.writeString(appId).writeString(channelId).writeString(appVersion).writeString(uid)
			.writeMap(params);
		writeList(writer, ossList);
		writeList(writer, eventList);
		return writer.writeInt(extra.activateTime).toByteArray();
	}

	private static void writeList(DataWriter writer, ArrayList list) {
		// Writes the count, then each item's packed bytes back to back with no per-item length. A
		// count of -1 marks a null list. Reading therefore relies on each item's unpack consuming
		// exactly what its pack wrote.
		writer.writeInt(list == null ? -1 : list.size());
		if (list != null) {
			for (Object item : list) {
				writer.writeRaw(((Packable) item).pack());
			}
		}
	}

	@Override
	public void unpack(DataReader reader) {
		appId = reader.readString();
		channelId = reader.readString();
		appVersion = reader.readString();
		uid = reader.readString();
		params = reader.readMap();
		int size = reader.readInt();
		// A negative count gives a null list and the loop does not run, while a count of 0 gives
		// an empty list. Null and empty therefore survive a round trip as different values.
		ossList = size < 0 ? null : new ArrayList();
		for (int i = 0; i < size; i++) {
			CacheRecord record = new CacheRecord();
			record.unpack(reader);
			ossList.add(record);
		}
		size = reader.readInt();
		eventList = size < 0 ? null : new ArrayList();
		for (int i = 0; i < size; i++) {
			EventRecord record = new EventRecord();
			record.unpack(reader);
			eventList.add(record);
		}
		extra = new PayloadExtra();
		extra.activateTime = reader.readInt();
	}
}
