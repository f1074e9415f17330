package com.dataeye.activity.core;

public interface RewardCallback {

	public void onSuccess(String response);

	public void onError(String error);
}
