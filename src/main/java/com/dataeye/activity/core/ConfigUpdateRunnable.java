/*
 * Fetches the online configuration once per run. It builds a request from the SDK identity fields
 * and the stored etag and posts it. On HTTP 200 it decodes the body and unpacks it into an
 * OnlineConfigResponse, then stores and loads it through OnlineConfig.applyConfig and notifies the
 * registered callback. Any failure, including a network error, is caught and only printed, so the
 * stored config stays as it was.
 */
package com.dataeye.activity.core;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.dataeye.activity.model.ConfigRequest;
import com.dataeye.activity.model.OnlineConfigResponse;
import com.dataeye.activity.protocol.DataReader;

class ConfigUpdateRunnable implements Runnable {

	public ConfigUpdateRunnable() {
	}

	@Override
	public void run() {
		try {
			// 在线参数请求bean
			ConfigRequest req = new ConfigRequest();
			req.appId = SdkInitializer.appId;
			req.channelId = SdkInitializer.channelId;
			req.sdkVersion = DeviceInfo.getSdkVersion();
			req.platform = PlatformInfo.getPlatform();
			req.appVersion = SdkInitializer.appVersion;
			// Sends the etag of the last stored config, or an empty string when none has been
			// saved yet.
			req.etag = OnlineConfig.getEtag();
			DebugLogger.logSelf("DCconfigParams attrs:" + " etag = " + req.etag);

			String url = "http://cf.statshost.example/config/update";
			// 联网获取在线参数
			HttpResponse resp = SdkUtil.httpPost(url, req);
			// 读取请求结果并解析
			if (resp.getStatusLine().getStatusCode() == 200) {
				byte[] content = EntityUtils.toByteArray(resp.getEntity());

				// The raw body goes through SdkUtil.decodeBytes first; DataReader reads the
				// decoded bytes.
				byte[] data = SdkUtil.decodeBytes(content);

				OnlineConfigResponse respConfig = new OnlineConfigResponse();
				DataReader reader = new DataReader(data);
				respConfig.unpack(reader);

				// 保存在线参数，并生效配置
				OnlineConfig.applyConfig(respConfig);
				// 通知在线参数回调
				if (OnlineConfig.callback != null) {
					OnlineConfig.callback.onUpdated();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
