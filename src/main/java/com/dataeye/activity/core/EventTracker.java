/*
 * Builds an EventRecord with the formatted name, the params and the current timestamp used as both
 * time and id, and hands it to SdkCore.addRecord. Every event is recorded, but only names that are
 * not empty and do not start with "_DESelf_" count toward InvokeCounter, and only once
 * initialization has succeeded.
 */
package com.dataeye.activity.core;

import android.text.TextUtils;

import com.dataeye.activity.model.EventRecord;

import java.util.Map;

public class EventTracker {

	public static void trackEvent(String eventName, Map params) {
		EventRecord rc = new EventRecord();
		rc.eventName = SdkUtil.formatName(eventName);
		rc.params = params;
		rc.time = SdkUtil.getTimestamp();
		rc.id = SdkUtil.getTimestamp();
		SdkCore.addRecord(rc);
		// 不为空时才记录自定义事件统计
		if ((!TextUtils.isEmpty(eventName)) && (!eventName.startsWith("_DESelf_", 0))) {
			// invoke counter
			// 初始化成功才记录接口调用情况
			if (SdkCore.initialized) {
				InvokeCounter.addInvoke("DCEvent_onEvent");
			}
		}
	}
}
