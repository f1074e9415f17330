/*
 * Installed-app entry. toBytes packs package name, app name and version as length-prefixed
 * strings, followed by the first-install and last-update times as 4-byte big-endian ints.
 */
package com.dataeye.model;

import com.dataeye.activity.protocol.DataWriter;

/**
 * 已安装应用的信息
 */
public class AppDetailItem {
    public String packageName;
    public String appName;
    public String versionName;
    public int firstInstallTime;
    public int lastUpdateTime;

    public byte[] toBytes() {
        return new DataWriter().writeString(packageName).writeString(appName)
                .writeString(versionName).writeInt(firstInstallTime).writeInt(lastUpdateTime)
                .toByteArray();
    }
}
