/*
 * Runs RewardApi.requestWithRetry on its own thread, using the context, URL, parameters and
 * callback captured at construction. The caller is not blocked while the request runs.
 */
package com.dataeye.activity.core;

import android.content.Context;

import org.json.JSONObject;

class RetryRequestThread extends Thread {

	private final Context context;
	private final String url;
	private final JSONObject params;
	private final HttpCallback listener;

	RetryRequestThread(Context context, String urlPath, JSONObject params,
			HttpCallback callback) {
		super();
		this.context = context;
		this.url = urlPath;
		this.params = params;
		this.listener = callback;
	}

	@Override
	public void run() {
		RewardApi.requestWithRetry(this.context, this.url, this.params,
				this.listener);
	}
}
