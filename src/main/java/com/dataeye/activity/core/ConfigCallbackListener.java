/*
 * Registered by OnlineConfig.init, so each successful config download ends by applying the
 * settings again.
 */
package com.dataeye.activity.core;

// 在线参数响应接口
class ConfigCallbackListener implements OnlineConfig.ConfigListener {

	ConfigCallbackListener() {
	}

	@Override
	public void onUpdated() {
		DebugLogger.logSelf("Invoke DCUpdateListener.callback() by SDK");
		OnlineConfig.applySettings();
	}
}
