/*
 * Posted through SdkCore.postToHandler once the placement map has been rebuilt; calls
 * onUpdateComplete, or does nothing when the listener is null.
 */
package com.dataeye.activity.core;

import com.dataeye.activity.DCActivityUpdateListener;

class UpdateCompleteRunnable implements Runnable {

	final UpdatePlacementCallback owner;

	private final DCActivityUpdateListener listener;

	UpdateCompleteRunnable(UpdatePlacementCallback owner,
			DCActivityUpdateListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (this.listener != null) {
			this.listener.onUpdateComplete();
		}
	}
}
