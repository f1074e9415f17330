/*
 * Extra upload data. HistoryRecord packs activateTime as the last int of the payload.
 */
package com.dataeye.activity.model;

/**
 * 上传数据的附加信息：未激活时带上激活时间（秒）
 */
public class PayloadExtra {
	public int activateTime;
}
