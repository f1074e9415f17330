package com.dataeye.activity.core;

import org.json.JSONObject;

class QueryObjThread extends Thread {

	private final JSONObject params;
	private final String name;
	private final RewardCallback listener;

	QueryObjThread(JSONObject params, String urlPath, RewardCallback callback) {
		super();
		this.params = params;
		this.name = urlPath;
		this.listener = callback;
	}

	@Override
	public void run() {
		DebugLogger.logDefault("queryObj:" + params.toString());
		RewardApi.postRequest(name, params, listener);
	}
}
