/*
 * WebChromeClient given to preload WebViews; it raises the application cache quota each time a
 * page reaches it.
 */
package com.dataeye.activity.core;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class AppCacheChromeClient extends WebChromeClient {

		final PreloadHandler preloadHandler;

		AppCacheChromeClient(PreloadHandler preloadHandler) {
			super();
			this.preloadHandler = preloadHandler;
		}

		/**
		 * Each time the limit is hit the quota doubles, so 5 MB becomes 10 MB. requiredStorage is
		 * not consulted.
		 */
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
			// 扩容为原来的2倍
			quotaUpdater.updateQuota(quota * 2);
		}
	}
