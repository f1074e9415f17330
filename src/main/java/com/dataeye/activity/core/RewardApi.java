/*
 * Builds the JSON bodies the SDK sends to its placement and reward endpoints, and performs the
 * HTTP POSTs that carry them. Every body has the shape {"header": ..., "data": ...}. The header
 * comes from buildCommonHeader, which merges app identity from SdkInitializer, device fields, and
 * the player's account and role fields from DCActivityUpdate. Both POST helpers send the body as
 * one form field named attr and answer through an HttpCallback. onSuccess fires only for status
 * 200 with a JSON reply whose code is 0; other replies and failures go to onError. Both helpers
 * block the calling thread until the reply is read.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.activity.DCActivityUpdate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardApi {

    /**
     * The endpoint fields are public and mutable. The two reward URLs are concatenated from
     * baseUrl once, when the class loads, so assigning baseUrl later does not change them;
     * doorsUrl is set on its own.
     */
    public static String doorsUrl = "http://api.play.example/deplay/doors";
    public static String baseUrl = "http://api.play.example";
    public static String reward_confirm_url = baseUrl + "/deplay/reward/confirm";
	public static String reward_auto_url = baseUrl + "/deplay/reward/auto";

    /**
     * Builds the shared header that goes under "header" in every body here. Values are read at
     * call time, so the header reflects the current player fields after each change. An exception
     * stops filling at that field, and the partly filled object is still returned rather than
     * null.
     */
    public static JSONObject buildCommonHeader() {
        JSONObject headerRoot = new JSONObject();
        try {
            headerRoot.put("appId", SdkInitializer.appId);
            headerRoot.put("channelId", SdkInitializer.channelId);
            headerRoot.put("uid", DeviceInfo.getUid());
            headerRoot.put("gameVersionCode", SdkInitializer.appVersionCode);
            headerRoot.put("packageName", SdkUtil.getPackageName(SdkCore.getAppContext()));
            headerRoot.put("timeZone", SdkUtil.getTimeZone());
            headerRoot.put("platform", PlatformInfo.getPlatform());
            headerRoot.put("mac", SdkInitializer.deviceInfo.mac);
            headerRoot.put("imei", SdkInitializer.deviceInfo.imei);
            headerRoot.put("imsi", SdkInitializer.deviceInfo.imsi);
            headerRoot.put("sign", SdkUtil.getSign(SdkCore.getAppContext()));
            headerRoot.put("idfa", "");

            // Prefixing "" turns each player field into a string, so a null reference field is
            // sent as the text null.
            headerRoot.put("accountId", "" + DCActivityUpdate.getInstance().accountId);
            headerRoot.put("accountLevel", "" + DCActivityUpdate.getInstance().accountLevel);
            headerRoot.put("roleId", "" + DCActivityUpdate.getInstance().roleId);
            headerRoot.put("roleLevel", "" + DCActivityUpdate.getInstance().roleLevel);
            headerRoot.put("roleRace", "" + DCActivityUpdate.getInstance().roleRace);
            headerRoot.put("roleType", "" + DCActivityUpdate.getInstance().roleType);
            headerRoot.put("gameServer", "" + DCActivityUpdate.getInstance().gameServer);
            // Only a debug build with ServerConfig.enabled false sends the developer-supplied
            // gameVersion. For example, isDebug true with enabled true still takes the else branch
            // and sends SdkInitializer.appVersion.
            if (DCActivityUpdate.getInstance().isDebug && !ServerConfig.enabled) {
                headerRoot.put("gameVersion", "" + DCActivityUpdate.getInstance().gameVersion);
            } else {
                headerRoot.put("gameVersion", "" + SdkInitializer.appVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerRoot;
    }

    public static JSONObject buildPlacementRequest(String str) {
        JSONObject o = new JSONObject();
        try {
            o.put("header", RewardApi.buildCommonHeader());
            JSONObject data = new JSONObject();
            // A null or empty placement becomes "", so data always carries the placement key.
            data.put("placement", TextUtils.isEmpty(str) ? "" : str);
            o.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Takes reward objects that each hold an integer activity_id and sends the ids without
     * duplicates, in first-seen order: [{activity_id:5},{activity_id:3},{activity_id:5}] gives
     * [5,3]. A null array yields an empty list. An element without activity_id raises
     * JSONException, and then null is returned instead of a partial body.
     */
    public static JSONObject buildActivityIdRequest(JSONArray array) {
        JSONObject requestParams = null;
        try {
            requestParams = new JSONObject();
            requestParams.put("header", RewardApi.buildCommonHeader());
            JSONObject data = new JSONObject();
            JSONArray idList = new JSONArray();
            List<Object> allIds = new ArrayList<Object>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    int activity_id = array.getJSONObject(i).getInt("activity_id");
                    // contains compares boxed Integers by value, so equal ids from separate
                    // objects are caught.
                    if (!allIds.contains(activity_id)) {
                        idList.put(activity_id);
                        allIds.add(activity_id);
                    }
                }
            }
            data.put("activityIdList", idList);
            requestParams.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            requestParams = null;
        }
        return requestParams;
    }

    // 带有重试的网络请求
    public static void requestWithRetry(Context context,
                                        String url,
                                        JSONObject query,
                                        HttpCallback callback) {
        // Connectivity is checked before any client is built; an offline call gets
        // onError("network not connected") and no request is made.
        if (!SdkUtil.isNetworkConnected(context)) {
            DebugLogger.logSelf("Invoke rewardConfirmRequestHttp terminate, reason: network not connected ");
            if (callback != null) {
                callback.onError("network not connected");
            }
            return;
        }
        HttpPost request = new HttpPost(url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        DebugLogger.logSelf("requestHttpWithRetry url : " + url);
        DebugLogger.logSelf("requestHttpWithRetry params : " + query.toString());
        // The whole JSON body travels as the single URL-encoded field attr, encoded as UTF-8 when
        // the entity is set.
        params.add(new BasicNameValuePair("attr", query.toString()));

        BasicHttpParams httpParameters = new BasicHttpParams();
        // Connect and read each time out after 30 seconds; a timeout surfaces as an exception and
        // reaches onError through the catch below.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        // SdkUtil.retryHandler decides whether a failed execution is repeated; postRequest sets
        // none and keeps the client's default.
        httpClient.setHttpRequestRetryHandler(SdkUtil.retryHandler);
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine()
                        .getStatusCode() == 200) {
                String rs = EntityUtils.toString(response.getEntity());
                DebugLogger.logSelf("requestHttpWithRetry response: " + rs);
                // A 200 reply with an empty body calls neither onSuccess nor onError.
                if (!TextUtils.isEmpty(rs)) {
                    JSONObject jsonObject = new JSONObject(rs);
                    // A code of 0 means success, and any other code passes the server's msg to
                    // onError. A reply that is not JSON, or that lacks code or msg, throws and is
                    // reported as an exception message instead.
                    if (jsonObject.getInt("code") == 0) {
                        if (callback != null) {
                            callback.onSuccess(rs);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    }

                }
            } else {
                if (callback != null) {
                    callback.onError("http response error , status code:" + response.getStatusLine()
                                                                                    .getStatusCode());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("http request exception , exception:" + e.getMessage());
            }
        } finally {
            // Each call creates and shuts down its own client, so no connection outlives the
            // request, whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Handles the request and reply like requestWithRetry, but without the connectivity check,
     * with default timeouts and with no custom retry handler. A non-zero code is reported with an
     * "http response error" prefix.
     */
    public static void postRequest(String url,
                                   JSONObject query,
                                   HttpCallback callback) {
        HttpPost httpPost = new HttpPost(url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("attr", query.toString()));
        DefaultHttpClient httpClient = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine()
                        .getStatusCode() == 200) {
                String rs = EntityUtils.toString(response.getEntity());
                if (!TextUtils.isEmpty(rs)) {
                    JSONObject jsonObject = new JSONObject(rs);
                    if (jsonObject.getInt("code") == 0) {
                        if (callback != null) {
                            callback.onSuccess(rs);
                        }
                    } else {
                        callback.onError("http response error , " + jsonObject.getString("msg"));
                    }

                }
            } else {
                if (callback != null) {
                    callback.onError("http response error , status code:" + response.getStatusLine()
                                                                                    .getStatusCode());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("http request exception , exception:" + e.getMessage());
            }
        } finally {
            // httpClient is still null if encoding the entity threw before the client was created.
            if (httpClient != null&&httpClient.getConnectionManager()!=null) {
                httpClient.getConnectionManager()
                          .shutdown();
            }
        }
    }

    /**
     * Unlike buildPlacementRequest, the placement is stored as given, and a JSONException returns
     * null instead of a partial object. With org.json, putting a null placement leaves the key out
     * of data.
     */
    public static JSONObject buildPlacementParams(String str) {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("header", RewardApi.buildCommonHeader());
            JSONObject data = new JSONObject();
            data.put("placement", str);
            requestParams.put("data", data);
            return requestParams;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }


}
