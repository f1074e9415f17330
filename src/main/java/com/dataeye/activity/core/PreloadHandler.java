/*
 * For message 1, parses the JSON text and creates one WebView for each entry of
 * data.preloadActivityList, then loads that entry's onlineUrl so the pages and their application
 * cache are fetched ahead of display. Each WebView gets DOM storage, file access, JavaScript, the
 * JS bridge and the chrome client that doubles the cache quota. A parse or setup error stops the
 * remaining entries and is only printed. The message then goes on to normal Handler dispatch.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dataeye.activity.DCActivityJsBridge;

import org.json.JSONArray;
import org.json.JSONObject;

// 自定义的回调handler
	class PreloadHandler extends Handler {

		PreloadHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// 执行预加载逻辑
			String result = msg.obj.toString();
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(result);

					JSONObject data = json.getJSONObject("data");
					JSONArray list = data.getJSONArray("preloadActivityList");

					for (int i = 0; i < list.length(); i++) {
						WebView webview = new WebView(SdkCore.appContext);
						WebSettings ws = webview.getSettings();
						ws.setDomStorageEnabled(true);
						// All preloaded pages share the app-private "cache" directory for their
						// application cache.
						String dataCache = SdkCore.appContext.getApplicationContext().getDir(
							"cache", Context.MODE_PRIVATE).getPath();
						ws.setAppCachePath(dataCache);
						ws.setAllowFileAccess(true);
						ws.setAppCacheEnabled(true);
						ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						webview.getSettings().setJavaScriptEnabled(true);
						// A static flag set before each bridge is created, so the bridge runs in
						// preload mode.
						DCActivityJsBridge.isPreload = 1;
						webview.addJavascriptInterface(new DCActivityJsBridge(
							SdkCore.appContext, null, null), "DCActivityJsBridge");
						// This replaces the LOAD_CACHE_ELSE_NETWORK mode set above, so the pages
						// load with default caching.
						ws.setCacheMode(WebSettings.LOAD_DEFAULT);
						webview.setWebChromeClient(new AppCacheChromeClient(this));
						JSONObject obj = list.getJSONObject(i);
						String onlineUrl = obj.getString("onlineUrl");
						DebugLogger.logDefault("preload " + " onlineUrl :" + onlineUrl);
						webview.loadUrl(onlineUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.dispatchMessage(msg);
		}
	}
