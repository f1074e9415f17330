package com.dataeye.activity.core;

import android.content.Context;

import org.json.JSONObject;

class ContextQueryThread extends Thread {

	private final Context context;
	private final String name;
	private final JSONObject params;
	private final RewardCallback listener;

	ContextQueryThread(Context context, String urlPath, JSONObject params,
			RewardCallback callback) {
		super();
		this.context = context;
		this.name = urlPath;
		this.params = params;
		this.listener = callback;
	}

	@Override
	public void run() {
		RewardApi.requestWithRetry(this.context, this.name, this.params,
				this.listener);
	}
}
