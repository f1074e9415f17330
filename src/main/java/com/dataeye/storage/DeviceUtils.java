/*
 * Adds storage, file and wifi helpers for the statistics storage and inherits every SdkUtil
 * static. readFile and writeFile treat a file as whole UTF-8 text. They turn I/O failures into
 * null or a log line instead of throwing.
 */
package com.dataeye.storage;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.SdkUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 统计存储的设备与文件工具；设备信息与活动SDK的SdkUtil相同
 */
public class DeviceUtils extends SdkUtil {

    public static boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStorageDir(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }

    public static void mkdirs(String path) {
        // The mkdirs result is ignored; a directory that already exists is not an error.
        new File(path).mkdirs();
    }

    /**
     * 文件内容，文件不存在或读取失败时为null
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file's length. If the file shrinks before reading,
        // readFully throws EOFException, which returns null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(String path, String value) {
        // FileOutputStream truncates an existing file. If the parent directory is missing, the
        // resulting FileNotFoundException is only logged. A null value throws
        // NullPointerException, which is not caught.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            DebugLogger.logSelfError("Invoke writeFile error，reason:" + e.getMessage(), e);
        }
    }

    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The MAC address is read from the current wifi connection info through the application
        // context.
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAppVersion(Context context) {
        // Returns the plain versionName, not the stored DC_APPVERSION used by
        // getCurrentAppVersion.
        return getAppVersionName(context);
    }
}
