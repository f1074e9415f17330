/*
 * Reads SdkCore.dialog each time it runs, so it acts on the current dialog and does nothing when
 * none is set.
 */
package com.dataeye.activity.core;

/**
 * 返回键处理：网页可后退时后退，否则关闭弹窗
 *
 */
class DialogBackRunnable implements Runnable {

	DialogBackRunnable() {
	}

	@Override
	public void run() {
		// 返回键消失窗口
		if (SdkCore.dialog != null) {
			if (SdkCore.dialog.getWebContainer() != null
				&& SdkCore.dialog.getWebContainer().canGoBack()) {
				SdkCore.dialog.getWebContainer().goBack();
			} else {
				SdkCore.dialog.dismiss();
			}
		}
	}
}
