/*
 * Receives reward, notice and redeem-code results from the activity page's JavaScript and passes
 * them to the app's DCActivityExceuteCallback. Each entry point first unescapes its HTML-encoded
 * argument with Html.fromHtml. onPostExecute reads activityType from the JSON to decide how the
 * payload is shaped. For rewards, a true return from the app triggers SdkCore.reportRewardConfirm.
 */
package com.dataeye.activity;

import android.text.Html;
import android.webkit.JavascriptInterface;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.SdkCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCActivityExceuteJsBridge {
	/**
	 * 公告类型
	 */
	public static final int ACT_TYPE_NOTICE = 0;
	/**
	 * 奖励类型
	 */
	public static final int ACT_TYPE_REWARD = 1;
	/**
	 * 兑换码类型
	 */
	public static final int ACT_TYPE_EXCODE = 2;

	/**
	 * 奖励确定,或者兑换
	 */
	public static final int REWARD_CONFIRM = 0;

	/**
	 * This field is static, so constructing any bridge replaces the callback used by every static
	 * entry point.
	 */
	private static DCActivityExceuteCallback callback;

	public DCActivityExceuteJsBridge(DCActivityExceuteCallback callbackListener) {
		callback = callbackListener;
	}

	/**
	 * 奖励，兑换码获取成功
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public static void onPostExecute(String json) {
		if (null != json) {
			json = Html.fromHtml(json).toString();
		}
		// Copied to a local so the null check and the call use the same callback, even if a new
		// bridge replaces the field in the meantime.
		final DCActivityExceuteCallback tempCallback = callback;
		try {
			if (tempCallback != null) {
				// A missing activityType, placement or reward_list throws JSONException, which the
				// catch below logs without calling the app. For example,
				// {"activityType":1,"placement":"p1","reward_list":[...]} takes the reward branch.
				JSONObject jsonObject = new JSONObject(json);
				int type = jsonObject.getInt("activityType");
				// 活动类型
				if (type == ACT_TYPE_REWARD) {
					// 推广值
					String placement = jsonObject.getString("placement");
					// 奖励列表
					JSONArray jsonArray = jsonObject.getJSONArray("reward_list");
					// An empty reward list returns early, so the app gets no onPostExecute and
					// nothing is confirmed.
					if (jsonArray == null || jsonArray.length() <= 0) {
						DebugLogger.logDefaultMessage("reward list is null, please check rewrad list config");
						return;
					}
					// The server confirmation runs only when the app returns true after handling
					// the list.
					if (tempCallback.onPostExecute(jsonArray.toString(), type)) {
						SdkCore.reportRewardConfirm(jsonArray, placement);
					}
				} else if (type == ACT_TYPE_NOTICE) {
					JSONObject callbackJson = jsonObject.getJSONObject("callback");
					String call = "";
					if (callbackJson != null) {
						call = callbackJson.toString();
					}
					// Notice results pass the callback object as a JSON string, and the app's
					// return value is ignored.
					tempCallback.onPostExecute(call, type);
				} else if (type == ACT_TYPE_EXCODE) {
					JSONArray jsonArray = jsonObject.getJSONArray("reward_list");
					if (jsonArray == null || jsonArray.length() <= 0) {
						DebugLogger.logDefaultMessage("excode list is null, please check rewrad list of the excode");
						return;
					}

					// Redeem-code results ignore the app's return value and send no confirmation.
					// activityType values other than 0, 1 and 2 reach no branch and produce no
					// callback.
					tempCallback.onPostExecute(jsonArray.toString(), ACT_TYPE_EXCODE);
				}
			}
		} catch (JSONException e) {
			DebugLogger.logDefaultMessage("DCActivityExceuteJsBridge.onPostExecute Json get reward_list error!");
		}
	}

	/**
	 * 奖励，兑换码获取开始时
	 * 
	 * @param connect
	 */
	@JavascriptInterface
	public static void onPreExecute(String connect) {
		if (null != connect) {
			connect = Html.fromHtml(connect).toString();
		}
		final DCActivityExceuteCallback tempCallback = callback;
		if (tempCallback != null) {
			tempCallback.onPreExecute(connect);
		}
	}

	/**
	 * 奖励，兑换码获取汇报进度
	 * 
	 * @param connect
	 */
	@JavascriptInterface
	public static void onProgressUpdate(String connect) {
		if (null != connect) {
			connect = Html.fromHtml(connect).toString();
		}
		final DCActivityExceuteCallback tempCallback = callback;
		if (tempCallback != null) {
			tempCallback.onProgressUpdate(connect);
		}
	}
}
