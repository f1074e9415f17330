/*
 * Tracks which of a fixed set of public SDK entry points have been called. Counts live in a static
 * LinkedHashMap filled with 14 names when the class loads. addInvoke increments only names already
 * present. getCounterString turns the map into one character per name in insertion order: "1" if
 * the method was called at least once, "0" if not.
 */
package com.dataeye.activity.core;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvokeCounter {

	/**
	 * Insertion order fixes each method's position in the counter string.
	 */
	private static LinkedHashMap invokeCounts;

	static {
		invokeCounts = new LinkedHashMap();

		resetCounters();
	}

	/**
	 * reset counters<br>
	 */
	public static void resetCounters() {
		// Putting an existing key into a LinkedHashMap keeps its position, so a reset sets the
		// counts back to zero without reordering the string.
		invokeCounts.put("DCAgent_onResume", Integer.valueOf(0));
		invokeCounts.put("DCAgent_onPause", Integer.valueOf(0));
		invokeCounts.put("DCAgent_onKillProcessOrExit", Integer.valueOf(0));
		invokeCounts.put("DCAgent_initConfig", Integer.valueOf(0));
		invokeCounts.put("DCAgent_setDebugMode", Integer.valueOf(0));
		invokeCounts.put("DCAgent_getUid", Integer.valueOf(0));
		invokeCounts.put("DCAgent_setUploadInterval", Integer.valueOf(0));
		invokeCounts.put("DCAgent_uploadNow", Integer.valueOf(0));
		invokeCounts.put("DCAgent_setVersion", Integer.valueOf(0));
		invokeCounts.put("DCEvent_onEvent", Integer.valueOf(0));
		invokeCounts.put("DCEvent_onEventBegin", Integer.valueOf(0));
		invokeCounts.put("DCEvent_onEventEnd", Integer.valueOf(0));
		invokeCounts.put("DCEvent_onEventDuration", Integer.valueOf(0));
		invokeCounts.put("DCEvent_onEventCount", Integer.valueOf(0));
	}

	/**
	 * add invoke
	 *
	 * @param methodName
	 *            if exists
	 */
	public static void addInvoke(String methodName) {
		try {
			if ((invokeCounts == null) || (TextUtils.isEmpty(methodName))) {
				return;
			}
			// Unknown names are ignored, so the counter string stays 14 characters long.
			if (!invokeCounts.containsKey(methodName)) {
				return;
			}

			Integer count = (Integer) invokeCounts.get(methodName);
			int value = count.intValue();
			value++;
			invokeCounts.put(methodName, Integer.valueOf(value));
		} catch (Exception e) {
			DebugLogger.logSelfError("Invoke DCInterfaceCounter.addInvoke error, reason:"
						+ e.getMessage(), e);
		}
	}

	/**
	 * get invoke counter string<br>
	 * 0 means not invoked, else invoked
	 *
	 * @return 0 means not invoked, else invoked
	 */
	public static String getCounterString() {
		// If only DCAgent_onResume and DCEvent_onEvent were called, the result is
		// "10000000010000": the 1st and 10th positions are set.
		StringBuffer str = new StringBuffer();

		Iterator iterator =
			invokeCounts.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Integer value = (Integer) entry.getValue();
			str.append(value.intValue() > 0 ? "1" : "0");
		}
		return str.toString();
	}
}
