/*
 * On success, passes the raw response text to SdkCore.callbackHandler as message 1, which
 * PreloadHandler reads as a preload list. Errors are only logged, and nothing is sent while the
 * handler is null.
 */
package com.dataeye.activity.core;

import android.os.Message;

class PreloadCallback implements HttpCallback {

	PreloadCallback() {

	}

	@Override
	public void onError(String errResult) {
		DebugLogger.logSelf(errResult);
	}

	@Override
	public void onSuccess(String result) {
		DebugLogger.logSelf("preloadPlacement result:" + result);
		if (SdkCore.callbackHandler != null) {
			Message msg = SdkCore.callbackHandler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			SdkCore.callbackHandler.sendMessage(msg);
		}
	}
}
