/*
 * Delivers a placement update failure message to the listener's onUpdateError when run through
 * SdkCore.postToHandler. owner is only stored, and a null listener skips the call.
 */
package com.dataeye.activity.core;

import com.dataeye.activity.DCActivityUpdateListener;

class UpdateErrorRunnable implements Runnable {

	final UpdatePlacementCallback owner;

	private final DCActivityUpdateListener listener;
	private final String message;

	UpdateErrorRunnable(UpdatePlacementCallback owner,
			DCActivityUpdateListener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void run() {
		if (this.listener != null) {
			this.listener.onUpdateError(this.message);
		}
	}
}
