/*
 * Handles the placement list response. An empty body, or JSON without data.placementList, becomes
 * an error; otherwise the list text goes to SdkCore.buildPlacementMap. Both outcomes reach the
 * listener through SdkCore.postToHandler, not on the calling thread.
 */
package com.dataeye.activity.core;

import android.text.TextUtils;

import com.dataeye.activity.DCActivityUpdateListener;

import org.json.JSONObject;

class UpdatePlacementCallback implements HttpCallback {

	private final DCActivityUpdateListener listener;

	UpdatePlacementCallback(DCActivityUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(String errResult) {
		// 失败后执行当次失败回调
		SdkCore.postToHandler(new UpdateErrorRunnable(this, this.listener, errResult));
	}

	@Override
	public void onSuccess(String result) {
		DebugLogger.logSelf("updatePlacement result:" + result);
		if (TextUtils.isEmpty(result)) {
			// An empty body goes down the same path as a failed request.
			onError("request get_door , resturn null");
		} else {
			try {
				JSONObject json = new JSONObject(result);

				JSONObject data = json.getJSONObject("data");
				String placementListStr = data.getString("placementList");
				// If parsing or buildPlacementMap throws, no completion is posted; the error path
				// runs with the exception message.
				SdkCore.buildPlacementMap(placementListStr);

				SdkCore.postToHandler(new UpdateCompleteRunnable(this, this.listener));
			} catch (Exception e) {
				e.printStackTrace();
				onError("request get_door , bad result:" + e.getMessage());
			}
		}
	}
}
