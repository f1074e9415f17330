/*
 * Plain data holder for device properties: public mutable fields with no logic and no packing.
 * Longitude and latitude are stored as text.
 */
package com.dataeye.activity.model;

/**
 * 设备信息
 */
public class DeviceInfo {
	public String uid;
	public String imei;
	public String imsi;
	public String mac;
	public int platform;
	public String osVersion;
	public String brand;
	public String model;
	public String cpu;
	public String language;
	public String resolution;
	public int networkType;
	public String timeZone;
	public String country;
	public String operator;
	public String longitude;
	public String latitude;
}
