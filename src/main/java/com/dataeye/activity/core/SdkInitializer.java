/*
 * Holds the SDK's static identity and device state and fills it during initSdk. App and channel
 * ids come from the arguments or, when the app id is still empty, from the DC_APPID and DC_CHANNEL
 * manifest meta-data. Once an app id is found, it collects device details, reads app version data
 * and saves the ids to preferences before setting initialized. If no app id can be found, it logs
 * and returns with initialized false and device info untouched.
 */
package com.dataeye.activity.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.dataeye.activity.model.DeviceInfo;
import com.dataeye.storage.DeviceUtils;

/**
 * 初始化数据采集基础数据，产品信息和设备信息
 */
public class SdkInitializer {
	/**
	 * collectDeviceInfo reads the location only when this permission is granted.
	 */
	public static final String[] requiredPermissions = { Manifest.permission.ACCESS_FINE_LOCATION };

	public static boolean initialized = false;


	public static String appVersion = "";
	/* 用户的APPID */
	public static String appId = "";
	/* 分发的渠道ID */
	public static String channelId = "";
	/* 应用程序版本号 */
	public static int appVersionCode = 0;
	/* 应用程序版本名称 */
	public static String appVersionName = "";

	/* 设备信息 */
	public static DeviceInfo deviceInfo = null;



	/**
	 * Returns the trimmed meta-data value, or null when the key is absent or any lookup fails,
	 * including an app with no meta-data bundle.
	 */
	private static String readMetaData(Context mContext, String key) {
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Object object = applicationInfo.metaData.get(key);
			if (object != null) {
				return object.toString().trim();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 收集设备信息
	 */
	public static void collectDeviceInfo(Context c) {

		deviceInfo = new DeviceInfo();
		deviceInfo.uid = SdkUtil.getUid(c);
		deviceInfo.imei = SdkUtil.getImei(c);
		deviceInfo.imsi = SdkUtil.getImsi(c);
		deviceInfo.mac = DeviceUtils.getMac(c);
		deviceInfo.platform = PlatformInfo.getPlatform();
		deviceInfo.osVersion = SdkUtil.getOsVersion();
		deviceInfo.brand = SdkUtil.getBrand();
		deviceInfo.model = SdkUtil.getModel();
		deviceInfo.cpu = SdkUtil.getCpu();
		deviceInfo.language = SdkUtil.getLanguage();
		deviceInfo.resolution = SdkUtil.getResolution(c);
		deviceInfo.networkType = SdkUtil.getNetworkType(c);
		deviceInfo.timeZone = SdkUtil.getTimeZone();
		deviceInfo.country = SdkUtil.getCountry();
		deviceInfo.operator = SdkUtil.getOperator(c);
		// Location is optional; without the permission, longitude and latitude stay unset.
		if (SdkUtil.hasPermissions(c, requiredPermissions)) {
			collectLocation(c);
		}
	}

	public static void initSdk(Context mContext, String appid, String channelid, String version) {

		// Arguments replace the stored ids only as a pair. For example, appid "a" with an empty
		// channel sets neither, and the manifest is consulted only if appId is still empty.
		if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(channelid)) {
			appId = appid;
			channelId = channelid;
		}
		if (!TextUtils.isEmpty(version)) {
			// The version string is written to dc.current.preferences through SdkCore's
			// application context rather than mContext.
			PreferenceStore.putCurrentString(SdkCore.getAppContext(), "DC_APPVERSION", version);
		}

		if (TextUtils.isEmpty(appId)) {
			// Both ids are loaded from the manifest here, so a channel passed without an app id is
			// not used.
			loadAppId(mContext);
			loadChannelId(mContext);
			if (TextUtils.isEmpty(appId)) {
				initialized = false;
				DebugLogger.logDefaultMessage("DataEye SDK init fail , Please check APPID and CHANNELID in AndroidManifest.xml. ");
				return;
			}

			// A length other than 33 only logs a warning, and initialization continues.
			if (appId.length() != 33) {
				DebugLogger.logDefaultMessage("Warning: maybe APPID configuration error , please check it!");
			}
		}
		collectDeviceInfo(mContext);
		appVersion = SdkUtil.getCurrentAppVersion(mContext);
		appVersionCode = SdkUtil.getAppVersionCode(mContext);
		appVersionName = SdkUtil.getAppVersionName(mContext);
		// Ids are saved only after a successful setup. initialized is set last, so it becomes true
		// only once device and version data are filled.
		PreferenceStore.putCurrentString(mContext, "DC_APPID", appId);
		PreferenceStore.putCurrentString(mContext, "DC_CHANNELID", channelId);
		initialized = true;
	}

	public static void loadChannelId(Context mContext) {
		String tmp = readMetaData(mContext, "DC_CHANNEL");
		if (TextUtils.isEmpty(tmp)) {
			// Missing channel meta-data becomes an empty string rather than null.
			channelId = "";
		} else {
			channelId = tmp;
		}
	}

	public static void loadAppId(Context mContext) {
		// This may set appId to null; initSdk's isEmpty check treats that as missing.
		appId = readMetaData(mContext, "DC_APPID");
	}

	private static void collectLocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// Only enabled providers are considered; a null result means none fits, and the
			// location is skipped.
			String provider = locationManager.getBestProvider(criteria, true);
			if (null != provider) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (null != location) {
					// Coordinates are stored as strings from the last known fix, which may be
					// stale or absent. Any exception is printed and ignored.
					deviceInfo.longitude = location.getLongitude() + "";
					deviceInfo.latitude = location.getLatitude() + "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
