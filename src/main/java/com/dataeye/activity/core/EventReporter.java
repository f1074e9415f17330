/*
 * Records one event outcome as a CacheRecord and hands it to SdkCore.cacheRecord. Success or
 * failure becomes a 1/0 count pair, so a failed emit gives successCount 0 and failCount 1.
 */
package com.dataeye.activity.core;

import com.dataeye.activity.model.CacheRecord;

/**
 * 简单事件事件上报类
 */
public class EventReporter {

	public static void reportEvent(String eventId, boolean emitSuccess, long duration,
			long dataSize, String eventData) {


		CacheRecord data = new CacheRecord();
		data.eventId = SdkUtil.formatEventId(eventId); // 埋点id
		if (emitSuccess) // 是否发射成功
		{
			data.successCount = 1;
			data.failCount = 0;
		} else {
			data.successCount = 0;
			data.failCount = 1;
		}
		data.eventData = SdkUtil.formatEventData(eventData);
		data.duration = duration;
		data.dataSize = dataSize;
		SdkCore.cacheRecord(data);
	}
}
