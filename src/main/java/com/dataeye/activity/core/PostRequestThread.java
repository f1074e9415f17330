/*
 * Runs one POST off the calling thread. run logs the JSON parameters through DebugLogger, then
 * passes the URL, the parameters and the callback to RewardApi.postRequest.
 */
package com.dataeye.activity.core;

import org.json.JSONObject;

class PostRequestThread extends Thread {

	private final JSONObject params;
	private final String url;
	private final HttpCallback listener;

	PostRequestThread(JSONObject params, String urlPath, HttpCallback callback) {
		super();
		this.params = params;
		this.url = urlPath;
		this.listener = callback;
	}

	@Override
	public void run() {
		DebugLogger.logDefault("queryObj:" + params.toString());
		RewardApi.postRequest(url, params, listener);
	}
}
