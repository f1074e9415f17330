/*
 * Stateless static helpers shared by the SDK: unit conversion, network state, device and package
 * facts, permission checks, small formatting, and the gzip-over-HTTP transport. The transport is
 * layered: httpPost gzips a Packable's bytes and sends them, and uploadToHost wraps it for one
 * upload. The only shared state is retryHandler, and httpPost reads SdkCore.requestTimeout on
 * every call.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.activity.protocol.Packable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具方法：屏幕密度、网络、设备信息、权限、时间、格式化、HTTP上传
 */
public class SdkUtil {

	/* 网络请求失败时的重试策略 */
	public static HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(3, false);

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		// This is the inverse of dpToPx with the same rounding. For example, 5 px at density 1.5
		// gives 3.33 + 0.5, which truncates to 3.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// --------------------------------------------------------------------------------
	// 网络
	// --------------------------------------------------------------------------------

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, so every caller
		// checks for null first.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network must be both present and connected to count.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*），无网络时为-1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	// --------------------------------------------------------------------------------
	// 设备与应用信息
	// --------------------------------------------------------------------------------

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getUid(Context context) {
		// Uses the ANDROID_ID secure setting as the device id.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 无READ_PHONE_STATE权限时为null
	 */
	public static String getImei(Context context) {
		try {
			// A missing READ_PHONE_STATE permission raises SecurityException, which is mapped to
			// null.
			return getTelephony(context).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getImsi(Context context) {
		try {
			// Same SecurityException-to-null mapping as getImei.
			return getTelephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getOperator(Context context) {
		return getTelephony(context).getSimOperator();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getCpu() {
		return Build.CPU_ABI;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * 屏幕分辨率，如 "480*800"
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 上报使用的应用版本（作为appVersion、gameVersion发送）：初始化时传入并保存的DC_APPVERSION，
	 * 没有时为应用的versionName
	 */
	public static String getCurrentAppVersion(Context context) {
		// The versionName fallback is computed on every call because it is evaluated as an
		// argument, even when a stored value exists.
		return PreferenceStore.getCurrentString(context, "DC_APPVERSION", getAppVersionName(context));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			// A package that cannot be found yields null. Callers turn that into 0, "" or false.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context, 0);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, 0);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 应用签名的MD5，无签名时为""
	 */
	public static String getSign(Context context) {
		PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return "";
		}
		// Only the first signature is hashed: its char-string form is MD5-hashed via hash.
		return hash(info.signatures[0].toCharsString());
	}

	/**
	 * MD5 十六进制
	 */
	public static String hash(String text) {
		try {
			// The MD5 digest is taken over the UTF-8 bytes, giving 16 bytes and therefore 32 hex
			// characters. The & 0xff avoids sign extension and %02x keeps leading zeros, so byte
			// -1 becomes "ff" and byte 5 becomes "05".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked. A null text also ends up here, because
			// its NullPointerException is caught and wrapped.
			throw new IllegalStateException(e);
		}
	}

	// --------------------------------------------------------------------------------
	// 权限
	// --------------------------------------------------------------------------------

	/**
	 * 权限是否都已在AndroidManifest.xml中声明
	 */
	public static boolean checkPermissions(Context context, String[] permissions) {
		PackageInfo info = getPackageInfo(context, PackageManager.GET_PERMISSIONS);
		// With no package info or no declared permissions this returns false, even for an empty
		// request array. With declared permissions, an empty array returns true.
		if (info == null || info.requestedPermissions == null) {
			return false;
		}
		List declared = Arrays.asList(info.requestedPermissions);
		for (String permission : permissions) {
			if (!declared.contains(permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 权限是否都已授予
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			// Checks that each permission is granted at runtime, not just declared. An empty array
			// returns true.
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	// --------------------------------------------------------------------------------
	// 时间与格式化
	// --------------------------------------------------------------------------------

	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	public static String formatName(String name) {
		// null becomes "", and anything else is trimmed, so "  a " becomes "a".
		return name == null ? "" : name.trim();
	}

	public static String formatEventId(String eventId) {
		return formatName(eventId);
	}

	public static String formatEventData(String data) {
		// Unlike names, event data is not trimmed; only null is replaced with "".
		return data == null ? "" : data;
	}

	/**
	 * JSON对象文本转为Map，文本为空或不是JSON对象时为null
	 */
	public static Map parseToMap(String json) {
		// null and "" both return null before any parsing.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			Map map = new HashMap();
			Iterator keys = object.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// getString turns non-string values into text, so {"n":1} maps n to "1". Text that
				// is not a JSON object, such as "[1]", throws JSONException, which returns null.
				map.put(key, object.getString(key));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	// --------------------------------------------------------------------------------
	// HTTP：请求体为打包后GZIP压缩的字节，响应体同样编码
	// --------------------------------------------------------------------------------

	public static byte[] encodeBytes(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close writes the gzip trailer. Without it, toByteArray would return an incomplete
		// stream.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] decodeBytes(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop. Input that is not gzip
		// makes GZIPInputStream throw an IOException to the caller.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static HttpResponse httpPost(String url, Packable request) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(encodeBytes(request.pack())));
		BasicHttpParams httpParameters = new BasicHttpParams();
		// The same SdkCore.requestTimeout value is used for both the connect and socket timeouts.
		// A new client is built on each call, so a changed timeout applies to the next request.
		HttpConnectionParams.setConnectionTimeout(httpParameters, (int) SdkCore.requestTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, (int) SdkCore.requestTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.setHttpRequestRetryHandler(retryHandler);
		// The response entity is left unconsumed, so the caller must consume it, as uploadToHost
		// does.
		return httpClient.execute(post);
	}

	/**
	 * 上传到统计服务器，成功时为true
	 */
	public static boolean uploadToHost(String host, HistoryRecord record) throws IOException {
		// Posts the gzipped packed record to the upload path on the given host over plain HTTP.
		// IOExceptions propagate to the caller.
		HttpResponse response = httpPost("http://" + host + "/upload", record);
		// The entity is consumed before the status is read so the connection is released.
		EntityUtils.consume(response.getEntity());
		return response.getStatusLine().getStatusCode() == 200;
	}
}
