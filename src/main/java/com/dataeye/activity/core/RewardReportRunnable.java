package com.dataeye.activity.core;

import com.dataeye.activity.DCActivityExceuteJsBridge;

import org.json.JSONArray;

/**
 * Passes a placement's reward list to the app's callback as JSON text. When the callback returns
 * true, it reports the rewards to the server as confirmed. A null or empty list still notifies the
 * callback with an empty string but never reports. Nothing is confirmed when the callback is null
 * or returns false.
 */
class RewardReportRunnable implements Runnable {

	final SdkCore.AutoRewardListener listener;

	private final JSONArray rewardArray;

	RewardReportRunnable(SdkCore.AutoRewardListener listener,
			JSONArray rewardArray) {
		this.listener = listener;
		this.rewardArray = rewardArray;
	}

	@Override
	public void run() {
		if (this.rewardArray == null || this.rewardArray.length() <= 0) {
			this.listener.callback.onPostExecute("", DCActivityExceuteJsBridge.ACT_TYPE_REWARD);
			return;
		}
		// state becomes 1 only when the app's callback accepts the rewards.
		int state = 0;
		if ((this.listener.callback != null)
				&& (this.listener.callback.onPostExecute(this.rewardArray.toString(),
						DCActivityExceuteJsBridge.ACT_TYPE_REWARD))) {
			state = 1;
		}
		// 上报服务器发奖结果
		if (state == 1) {
			SdkCore.reportRewardConfirm(this.rewardArray, this.listener.placement);

			DebugLogger.logSelf("reportRewardConfirm successfully");
		}
	}
}
