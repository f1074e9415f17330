/*
 * Holds SDK-wide static settings: app id, channel, version, device details, and a list of
 * installed non-system apps with a digest of them. init takes the app id and channel from its
 * arguments only when both are non-empty, falls back to manifest meta-data, and stops with
 * initialized false if no app id is found; otherwise it queues InitTask on the DBAsyncUtil handler
 * and marks initialized true. initDeviceInfo fills deviceInfo, which AccountManager.getDeviceId
 * reads. initAppDetail collects non-system packages and hashes their serialized bytes with MD5.
 */
package com.dataeye.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dataeye.activity.core.DBAsyncUtil;
import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.PreferenceStore;
import com.dataeye.codec.StringCodec;
import com.dataeye.model.AppDetailItem;
import com.dataeye.model.DeviceInfoItem;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static boolean initialized = false; // SDK是否已初始化
    public static String appVersion = "";
    public static String appId = "";
    public static String channelId = "";
    public static DeviceInfoItem deviceInfo = null;
    public static ArrayList installedApps = null;
    public static String appDetailDigest = null;

    /**
     * 初始化DeviceInfoItem
     *
     * @param context
     */
    public static void initDeviceInfo(Context context) {
        deviceInfo = new DeviceInfoItem();
        deviceInfo.imei = DeviceUtils.getImei(context);
        deviceInfo.mac = DeviceUtils.getMac(context);
        // generateDeviceId reads the oid file under AccountManager.deviceDir, so the path used
        // depends on AccountManager.init having set its directories.
        deviceInfo.deviceId = AccountManager.generateDeviceId();
        deviceInfo.osVersion = DeviceUtils.getOsVersion();
        deviceInfo.model = DeviceUtils.getModel();
        deviceInfo.brand = DeviceUtils.getBrand();
        deviceInfo.manufacturer = DeviceUtils.getManufacturer();
        deviceInfo.language = DeviceUtils.getLanguage();
        deviceInfo.resolution = DeviceUtils.getResolution(context);
        deviceInfo.networkType = DeviceUtils.getNetworkType(context);
        deviceInfo.timeZone = DeviceUtils.getTimeZone();
    }

    /**
     * 初始化
     *
     * @param context
     * @param appId
     * @param channelId
     * @param version
     */
    public static void init(Context context, String appId, String channelId, String version) {
        // The arguments replace the stored values only as a pair; one empty argument leaves both
        // unchanged.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            AppConfig.appId = appId;
            AppConfig.channelId = channelId;
        }
        // The version is only written to prefs here; appVersion below is read from the package
        // instead.
        if (!TextUtils.isEmpty(version)) {
            PreferenceStore.putString("DC_APPVERSION", version);
        }
        // Meta-data is read only when no app id is set from the arguments or an earlier call; the
        // channel is then reloaded too.
        if (TextUtils.isEmpty(AppConfig.appId)) {
            loadAppId(context);
            loadChannel(context);
            if (TextUtils.isEmpty(AppConfig.appId)) {
                initialized = false;
                DebugLogger.logDefaultMessage("DataEye SDK init fail , Please check APPID and CHANNELID in AndroidManifest.xml. ");
                return;
            }
        }
        // InitTask runs later on the handler, while initialized is set true right away, before it
        // has run.
        DBAsyncUtil.getHandler().post(new InitTask(context));
        appVersion = DeviceUtils.getAppVersion(context);
        initialized = true;
    }

    public static void loadChannel(Context context) {
        channelId = getMetaData(context, "DC_CHANNEL");
    }

    public static void loadAppId(Context context) {
        appId = getMetaData(context, "DC_APPID");
    }

    /**
     * Returns null if the package lookup fails, metaData is null (get then throws inside the try)
     * or the key is absent; numeric meta-data becomes text through toString.
     */
    private static String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object valueObj = info.metaData.get(key);
            if (valueObj != null) {
                value = valueObj.toString();
            }
        } catch (Exception e) {
            //NOP
        }
        return value;
    }

    static void initAppDetail(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
            List<PackageInfo> pkgInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            installedApps = new ArrayList();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (int i = 0; i < pkgInfos.size(); i++) {
                PackageInfo packageInfo = pkgInfos.get(i);
                // 过滤掉系统应用程序
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                        == 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    AppDetailItem appDetail = new AppDetailItem();
                    appDetail.packageName = packageInfo.packageName;
                    appDetail.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager())
                            .toString();
                    appDetail.versionName = packageInfo.versionName;

                    // Install and update times exist only from API 9; milliseconds are divided
                    // down to seconds and cast to int.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        appDetail.firstInstallTime = (int) (packageInfo.firstInstallTime / 1000l);
                        appDetail.lastUpdateTime = (int) (packageInfo.lastUpdateTime / 1000l);
                    }
                    // The digest takes each kept app's bytes in list order, so the same apps in
                    // another order give another digest.
                    messageDigest.update(appDetail.toBytes());
                    installedApps.add(appDetail);
                }
            }
            // Any failure leaves installedApps with the items added so far and appDetailDigest
            // unchanged.
            appDetailDigest = StringCodec.encode(messageDigest.digest());
        } catch (Throwable e) {
            DebugLogger.logSelfError("Invoke initAppDetail error，reason:" + e.getMessage(), e);
        }
    }

}
