/*
 * Plain holder of device properties for the statistics side: public fields, with no logic and no
 * serialization of its own.
 */
package com.dataeye.model;

/**
 * 统计使用的设备信息
 */
public class DeviceInfoItem {
    public String imei;
    public String mac;
    public String deviceId;
    public String osVersion;
    public String model;
    public String brand;
    public String manufacturer;
    public String language;
    public String resolution;
    public int networkType;
    public String timeZone;
}
