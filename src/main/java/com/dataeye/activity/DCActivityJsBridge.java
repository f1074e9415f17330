/*
 * Methods exposed to the activity page's JavaScript. Through them the page can read the app id,
 * channel id, device identifiers and request header, report events, control the loading spinner,
 * close the dialog and open a video URL. Context, progress bar and dialog sit in static fields set
 * by the constructor, so every call acts on the most recently built bridge. Identity getters
 * return an empty string until SdkCore.initialized is true. Loading changes are posted to a
 * main-looper handler because JavaScript interface calls do not arrive on the UI thread.
 */
package com.dataeye.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.EventTracker;
import com.dataeye.activity.core.RewardApi;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.activity.core.SdkInitializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCActivityJsBridge {
	public static Context context;
	public static ProgressBar loading;
	public static PopDialog dialog;
	/**
	 * Returned to the page by isPreload(); it is not changed in this class and stays 0 by default.
	 */
	public static int isPreload = 0;
	/**
	 * 关闭加载状态
	 */
	public final static int STOP_LOADING = 1;
	/**
	 * 启动加载状态
	 */
	public final static int START_LOADING = 2;

	public DCActivityJsBridge(Context mContext, PopDialog popDialog, ProgressBar progressBar) {
		context = mContext;
		loading = progressBar;
		dialog = popDialog;
	}

	/**
	 * Bound to the main looper so spinner updates run on the UI thread, whatever thread sends
	 * STOP_LOADING or START_LOADING.
	 */
	static Handler handler = new JsBridgeHandler(Looper.getMainLooper());

	/**
	 * 记录，js的日志
	 * 
	 * @param msg
	 */
	@JavascriptInterface
	public static void log(String msg) {
		DebugLogger.logSelf("JSLOG:" + msg);
	}

	/**
	 * 将json 里面的信息拿出来放在map中
	 * 
	 * @param json
	 * @throws JSONException
	 */
	@SuppressWarnings("rawtypes")
	private Map parseJsonToMap(String json) throws JSONException {
		// Flattens only top-level keys. getString turns numbers and nested objects into their
		// string form, and an empty object gives an empty map because names() is null.
		Map map = new HashMap();
		JSONObject js = new JSONObject(json);
		JSONArray names = js.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			String name = names.getString(i);
			map.put(name, js.getString(name));
		}
		return map;
	}

	@JavascriptInterface
	public void onEvent(String eventInfo) {
		DebugLogger.logSelf("invoke DCEvent.onEvent from js \uff0c json:" + eventInfo);
		Map eventData = new HashMap();

		try {
			eventData = parseJsonToMap(eventInfo);
			String eventId = (String) eventData.get("eventId");
			// Events without a non-empty eventId are dropped. The id is removed so that only the
			// remaining fields are tracked, then an upload starts. For example,
			// {"eventId":"e1","level":3} tracks e1 with {level=3}.
			if (!TextUtils.isEmpty(eventId)) {
				eventData.remove("eventId");
				EventTracker.trackEvent(eventId, eventData);
				SdkCore.uploadAsync(false);
			}

		} catch (JSONException e) {

			// Invalid JSON is only logged, and no event is recorded.
			DebugLogger.logDefaultError(e.getMessage(), e);
		}

	}

	/**
	 * 获取app id
	 */
	@JavascriptInterface
	public static String getAppId() {
		// Empty until SdkCore reports initialization, so the page must handle an empty id.
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.appId;
		}
		return result;
	}

	/**
	 * 获取channelid
	 */
	@JavascriptInterface
	public static String getChannelId() {
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.channelId;
		}
		return result;
	}

	/**
	 * 获取IMEI
	 */
	@JavascriptInterface
	public static String getImei() {
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.deviceInfo.imei;
		}
		return result;
	}

	/**
	 * 获取imsi
	 */
	@JavascriptInterface
	public static String getImsi() {
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.deviceInfo.imsi;
		}
		return result;
	}

	/**
	 * 获取uid
	 */
	@JavascriptInterface
	public static String getUID() {
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.deviceInfo.uid;
		}
		return result;
	}

	/**
	 * 获取wifiMac
	 */
	@JavascriptInterface
	public static String getWifiMac() {
		String result = "";
		if (SdkCore.initialized) {
			result = SdkInitializer.deviceInfo.mac;
		}
		return result;
	}

	/**
	 * 检查活动信息，是否是预加载
	 */
	@JavascriptInterface
	public static int isPreload() {
		return isPreload;
	}

	/**
	 * 关闭窗口
	 */
	@JavascriptInterface
	public static void closeView() {
		// Dismisses the dialog the last bridge was built with; does nothing before any bridge
		// exists.
		if (null != dialog)
			dialog.dismiss();
	}

	/**
	 * 关闭loading
	 */
	@JavascriptInterface
	public static void stopLoading() {
		DebugLogger.logSelf("invoke DCEvent.stopLoading from js ");
		handler.sendEmptyMessage(STOP_LOADING);

	}

	/**
	 * 启动loading
	 */
	@JavascriptInterface
	public static void startLoading() {
		DebugLogger.logSelf("invoke DCEvent.startLoading from js ");
		handler.sendEmptyMessage(START_LOADING);

	}

	/**
	 * 播放视频
	 */
	@JavascriptInterface
	public static void playVideo(String videoUrl) {
		DebugLogger.logSelf("invoke DCEvent.playVideo from js \uff0c url:" + videoUrl);

		if (null != context) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The URL goes through Html.fromHtml so HTML entities in it are decoded before
			// parsing. Without a context, nothing opens.
			Uri uri = Uri.parse(Html.fromHtml(videoUrl).toString());
			intent.setDataAndType(uri, "video/* ");
			// A chooser lets the user pick which installed app handles the ACTION_VIEW video
			// intent.
			context.startActivity(Intent.createChooser(intent, "\u9009\u62e9\u89c6\u9891\u64ad\u653e\u5668"));
		}
	}

	/**
	 * 获取请求Json的头
	 */
	@JavascriptInterface
	public static String getHeader() {
		String result = "";
		if (SdkCore.initialized) {
			// Returns the common header built by RewardApi as a string, or an empty string before
			// initialization.
			result = RewardApi.buildCommonHeader().toString();
		}
		return result;
	}
}
