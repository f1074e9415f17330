/*
 * Holds the SDK's shared static state and drives its main flows. init stores the application
 * context, checks permissions and runs SdkInitializer; it then sets up preferences, the database,
 * online config, the upload host list and device info before requesting placements.
 * buildPlacementMap turns a placement array into the count and URL maps that showActivity reads to
 * open a PopDialog. Event records are saved through DbManager; uploadCurrent drains them into a
 * HistoryRecord and posts it to currentHost, saving it as history on failure for uploadHistory to
 * retry, while switchSyncHost rotates currentHost through hostList. Reward requests go out through
 * RewardApi and are answered by the nested listeners.
 */
package com.dataeye.activity.core;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dataeye.activity.DCActivityConfig;
import com.dataeye.activity.DCActivityDialogCallback;
import com.dataeye.activity.DCActivityExceuteCallback;
import com.dataeye.activity.DCActivityUpdate;
import com.dataeye.activity.DCActivityUpdateListener;
import com.dataeye.activity.PopDialog;
import com.dataeye.activity.model.CacheRecord;
import com.dataeye.activity.model.EventRecord;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.activity.model.PayloadExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCore {

    // app上下文
    static Context appContext;
    /**
     * The most recently created PopDialog; showDialog replaces it on every call, and showActivity
     * reads isShowing on it right afterwards.
     */
    static PopDialog dialog;
    /**
     * init stops before SdkInitializer runs unless SdkUtil.checkPermissions accepts these
     * permissions.
     */
    static final String[] requiredPermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    /**
     * AutoRewardListener and postToHandler post work here so that it runs on the main thread; both
     * check the handler for null first.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler

    /**
     * Set true only at the end of a successful init, after SdkInitializer reports itself
     * initialized.
     */
    public static boolean initialized = false; // 是否初始化

    public static long requestTimeout = 30000L; // 超时时间

    /**
     * Read by getSessionSeconds, which turns it into whole seconds for the sessiontime upload
     * param.
     */
    public static long sessionDurationMs = 0; // 会话时长

    /**
     * Starts at the class-load time in seconds and is reset to the current second after each
     * successful upload in doUpload or doUploadWithDb.
     */
    public static int sessionSeq = SdkUtil.currentSeconds();

    public static String customData = "";

    /**
     * Raw list of host strings, built by initHostList and walked in order by switchSyncHost.
     */
    public static LinkedList hostList = new LinkedList();

    /**
     * Uploads go to this host. During init, initCurrentHost replaces the default with the
     * persisted DC_CURRENT_HOST value, and switchSyncHost later rotates it.
     */
    public static String currentHost = ServerConfig.host;

    public static int retryCount = 0;

    public static long sessionStartTime = 0;

    /**
     * In milliseconds; the value is added to the upload params only when it differs from the 60000
     * default.
     */
    public static long uploadInterval = 60000L;

    /**
     * Both maps are keyed by placement and rebuilt together by buildPlacementMap. The count map
     * holds num, and the URL map holds onlineUrl, which showActivity needs to open a dialog.
     */
    public static HashMap<String, Integer> placementCountMap = new HashMap<String, Integer>();
    public static HashMap placementUrlMap = new HashMap();

    public static boolean pendingUpload = false;

    static Handler callbackHandler = new PreloadHandler(Looper.getMainLooper());

    /**
     * Receives the auto-reward reply and passes the reward list to RewardReportRunnable on the
     * main thread. The caller's callback and placement stay in this listener so the runnable can
     * reach them.
     */
    static class AutoRewardListener implements HttpCallback {

        public AutoRewardListener(DCActivityExceuteCallback cb, String pm) {
            callback = cb;
            placement = pm;
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.getString("msg");
                // Only a reply whose msg is exactly succ leads to a reward dispatch; any other msg
                // is only logged.
                if (msg != null && msg.equals("succ")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray rewardList = null;
                    if (data != null) {
                        // getJSONArray throws when reward_list is missing; the catch below only
                        // logs that, so no runnable is posted.
                        rewardList = data.getJSONArray("reward_list");
                    }
                    // Posting moves the caller's callback off the network thread; the runnable
                    // receives this listener so it can reach callback and placement.
                    if (mainHandler != null) {
                        mainHandler.post(new RewardReportRunnable(this,
                                                                  rewardList));
                    }
                } else {

                    DebugLogger.logSelf("http response error , " + jsonObject.getString("msg"));

                }

            } catch (JSONException e) {
                DebugLogger.logSelf("ReportAutoRewardHttpListener.onRequestComplete  JSONException");
            }
        }

        @Override
        public void onError(String error) {
            DebugLogger.logSelf("http response error , " + error);
        }

        final DCActivityExceuteCallback callback;
        final String placement;
    }

    /**
     * Once the confirm request succeeds, records a _DESelf_Reward_Done event with the placement
     * and the deduplicated id list, then starts an upload right away.
     */
    private static class RewardConfirmListener implements HttpCallback {

        private JSONArray rewardArray; // 活动ID列表
        private String placement; // 活动位置

        public RewardConfirmListener(JSONArray array, String p) {
            rewardArray = array;
            placement = p;
        }

        @Override
        public void onSuccess(String response) {
            HashMap param = new HashMap();
            param.put("placement", placement);
            param.put("activity_list", rewardArray.toString());
            EventTracker.trackEvent("_DESelf_Reward_Done", param);
            SdkCore.uploadAsync(false);
        }

        @Override
        public void onError(String error) {

            // A failed confirm is only logged; nothing here sends it again.
            DebugLogger.logSelf("http response error , " + error);
        }

    }

    public static Context getAppContext() {
        return appContext;
    }

    // 构建上传数据
    public static HistoryRecord buildUploadData(long sessionStartTime,
                                                SQLiteDatabase db,
                                                boolean isInitPost) {
        // Device and player fields are filled before the database is drained, so the record pairs
        // the current state with the stored events and oss entries the queries return.
        HistoryRecord record = new HistoryRecord();
        fillDeviceInfo(record);
        fillFromDatabase(db,
                                record);
        return record;
    }

    public static void scheduleOnUi(final Activity context) {
        // runOnUiThread runs DialogBackRunnable at once when already on the UI thread and queues
        // it otherwise.
        context.runOnUiThread(new DialogBackRunnable());
    }

    public static void showActivity(final Activity context,
                                    String placement,
                                    final DCActivityConfig cfg,
                                    final DCActivityExceuteCallback callback,
                                    DCActivityDialogCallback dialogCallback) {
        // The door URL comes from placementUrlMap, so it is null until buildPlacementMap has
        // stored this placement.
        String doorUrl = (String) placementUrlMap.get(placement);
        DebugLogger.logSelf("Invoke showActiviyt , find :" + placement + ",  get door url =" + doorUrl);
        // Connectivity is checked before the URL, so an offline call reports
        // ERROR_DIALOG_NETWORK_FAILURE even for an unknown placement.
        if (!SdkUtil.isNetworkConnected(context)) {
            if (dialogCallback != null) {
                dialogCallback.onDialogShowError(DCActivityDialogCallback.ERROR_DIALOG_NETWORK_FAILURE);
            }
            DebugLogger.logDefault("Network Can not Connecte. Please check it first");
            return;
        }
        if (!TextUtils.isEmpty(doorUrl)) {
            showDialog(context,
                       placement,
                       doorUrl,
                       cfg,
                       callback);

            // Each show records a _DESelf_Placement_Click event and starts an upload.
            HashMap param = new HashMap();
            param.put("placement", placement);
            EventTracker.trackEvent("_DESelf_Placement_Click", param);
            uploadAsync(false);
            if (dialogCallback != null) {
                // dialog is the one showDialog just created. If it is not showing once showDialog
                // returns, the caller gets ERROR_DIALOG_POP_FAILURE.
                if (dialog.isShowing()) {
                    dialogCallback.onDialogShowComplete();
                } else {
                    dialogCallback.onDialogShowError(DCActivityDialogCallback.ERROR_DIALOG_POP_FAILURE);
                }
            }
        } else {
            // An empty or unknown placement gets ERROR_DIALOG_MISS_PLACEMENT.
            if (dialogCallback != null) {
                dialogCallback.onDialogShowError(DCActivityDialogCallback.ERROR_DIALOG_MISS_PLACEMENT);
            }
            DebugLogger.logDefault("Please invoke DCActivityUpdate.update() first ");
            return;
        }
    }

    // 显示弹出框
    public static void showDialog(final Activity activity,
                                  String placement,
                                  String doorUrl,
                                  final DCActivityConfig config,
                                  final DCActivityExceuteCallback activityCb) {
        // A new dialog is built on each call and kept in the static field so showActivity can
        // check it afterwards.
        dialog = new PopDialog(activity);
        dialog.showDialog(doorUrl,
                       config,
                       activityCb,
                       placement);
        return;
    }

    // 初始化上下文
    public static void initAppContext(Context context) {
        // Only the first call stores a context, and it stores the application context, so later
        // calls with other contexts change nothing and no Activity is held.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Runs setup in a fixed order: the permission check, then SdkInitializer, then the remaining
     * steps only when SdkInitializer.initialized is true. PreferenceStore must be ready before
     * initCurrentHost reads DC_CURRENT_HOST, and OnlineConfig must be loaded before initHostList
     * reads DESelf_Key_Hosts. A failed permission check returns with initialized still false.
     */
    public static void init(Context context, String appId, String channelId) {
        // 1.初始化上下文
        initAppContext(context);

        DebugLogger.checkLogFile();
        // 2.检测权限
        if (!SdkUtil.checkPermissions(context,
                                     requiredPermissions)) {
            DebugLogger.logDefaultMessage("Acme SDK init fail , Please check uses-permission in AndroidManifest.xml. "); // 信息打印
            return;
        }
        // 3.初始化SDK
        SdkInitializer.initSdk(context,
                               appId,
                               channelId,
                               customData);

        if (SdkInitializer.initialized) {
            PreferenceStore.initPrefs(context,
                                      SdkInitializer.appId);

            DbManager.init(context,
                           SdkInitializer.appId);
            initCurrentHost();
            // 初始化在线配置
            OnlineConfig.loadConfig();
            OnlineConfig.init();

            initHostList();

            DeviceInfo.init(context);
            initialized = true;
            fetchDoors(); // 拉取活动列表

            DebugLogger.logDefault("Acme Channel SDK init success!  "
                                   + "AppId:" + SdkInitializer.appId + "; "
                                   + "ChannelId:" + SdkInitializer.channelId + "; "
                                   + "AppVersion:" + SdkInitializer.appVersion + "; ");
        }

    }

    // 从数据库里读取缓存记录
    private static void fillFromDatabase(SQLiteDatabase db,
                                         HistoryRecord record) {
        // pendingIds is cleared before the two queries and again after deleteAgenda, so the
        // deletion covers only ids gathered during this call. Rows are removed here before the
        // upload is tried; if the upload fails, doUploadWithDb saves the whole record as history,
        // so the data moves to the history table instead of being lost.
        DbManager.clearPendingIds();
        // 获取oss
        ArrayList ossList = DbManager.getInstance()
                                     .queryOss(db);
        // Results are copied into new lists and the query lists are cleared; an empty or null
        // result leaves record.ossList or record.eventList unset.
        if (ossList != null && ossList.size() > 0) {
            record.ossList = new ArrayList();
            record.ossList.addAll(ossList);
            ossList.clear();
        }

        // 获取日志
        ArrayList eventList = DbManager.getInstance()
                                       .queryEvents(db);
        if (eventList != null && eventList.size() > 0) {
            record.eventList = new ArrayList();
            record.eventList.addAll(eventList);
            eventList.clear();
        }
        DbManager.getInstance()
                 .deleteAgenda(db,
                               DbManager.pendingIds);
        DbManager.clearPendingIds();
    }

    // 填充信息
    private static void fillDeviceInfo(HistoryRecord record) {
        record.appId = SdkInitializer.appId;
        record.channelId = SdkInitializer.channelId;
        record.appVersion = SdkInitializer.appVersion;
        record.uid = DeviceInfo.getUid();
        // 设备信息
        record.params = new HashMap();
        record.params.put("mac", SdkInitializer.deviceInfo.mac);
        record.params.put("imei", SdkInitializer.deviceInfo.imei);
        record.params.put("imsi", SdkInitializer.deviceInfo.imsi);
        record.params.put("screen", SdkInitializer.deviceInfo.resolution);
        record.params.put("os", SdkInitializer.deviceInfo.osVersion);
        record.params.put("brand", SdkInitializer.deviceInfo.brand);
        record.params.put("lang", SdkInitializer.deviceInfo.language);
        record.params.put("timeZone", SdkInitializer.deviceInfo.timeZone);
        record.params.put("lon", SdkInitializer.deviceInfo.longitude);
        record.params.put("lat", SdkInitializer.deviceInfo.latitude);
        // Appending "" turns the network type into a string, like the other params.
        record.params.put("network", SdkUtil.getNetworkType(appContext) + "");
        record.params.put("mobileOp", SdkInitializer.deviceInfo.operator);
        // 游戏级别记录信息
        record.params.put("accountId", "" + DCActivityUpdate.getInstance().accountId);
        record.params.put("accountLevel", "" + DCActivityUpdate.getInstance().accountLevel);
        record.params.put("roleId", "" + DCActivityUpdate.getInstance().roleId);
        record.params.put("roleLevel", "" + DCActivityUpdate.getInstance().roleLevel);
        record.params.put("roleRace", "" + DCActivityUpdate.getInstance().roleRace);
        record.params.put("roleType", "" + DCActivityUpdate.getInstance().roleType);
        record.params.put("gameServer", "" + DCActivityUpdate.getInstance().gameServer);
        // invoke 日志
        record.params.put("invokelog", InvokeCounter.getCounterString());
        // session time
        record.params.put("sessiontime", getSessionSeconds() + "");

        record.params.put("package", SdkUtil.getPackageName(appContext) + "");
        // For example, an interval of 30000 adds uploadinterval=30000, while the 60000 default
        // adds nothing.
        if (uploadInterval != 60000L)
            record.params.put("uploadinterval", "" + uploadInterval);

        PayloadExtra payloadExtra = new PayloadExtra();
        // activateTime is attached only while DeviceInfo reports the device as not activated.
        // doUploadWithDb passes it to DeviceInfo.saveActivateTime only after a successful current
        // upload.
        if (!DeviceInfo.isActivated())
            payloadExtra.activateTime = SdkUtil.currentSeconds();
        record.extra = payloadExtra;
    }

    public static void addRecord(EventRecord eventRecord) {
        // If DbManager has no instance yet, the event is dropped without an error.
        if (DbManager.getInstance() != null)
            DbManager.getInstance()
                     .saveEvent(eventRecord);
    }

    public static void cacheRecord(CacheRecord cacheRecord) {
        DbManager.getInstance()
                 .saveOss(cacheRecord);
    }

    public static void update(final DCActivityUpdateListener listener) {
        // Sends the same empty-placement request as fetchDoors; only the reply handler differs,
        // here an UpdatePlacementCallback wrapping the caller's listener.
        JSONObject params = RewardApi.buildPlacementRequest("");
        DebugLogger.logSelf("invoke DCAgent.update ,  query string:" + params.toString());
        DBAsyncUtil.runPostRequest(RewardApi.doorsUrl,
                                   params,
                                   new UpdatePlacementCallback(listener));
    }

    /**
     * Expects a JSON array of objects that each hold placement, num, onlineUrl and
     * activity_id_list. Both maps are cleared first, so placements missing from the new array
     * disappear. For example, [{placement:"p1",num:2,onlineUrl:"u",activity_id_list:"[7]"}] leaves
     * count p1=2 and URL p1="u". A JSONException partway through keeps the entries read so far and
     * skips the upload.
     */
    public static void buildPlacementMap(String jsonString) {
        try {
            if (placementCountMap != null) {
                placementCountMap.clear();
            }
            if (placementUrlMap != null) {
                placementUrlMap.clear();
            }
            JSONArray pmArray = new JSONArray(jsonString);
            DebugLogger.logSelf("buildPlacementMap  JSONArray : " + jsonString);
            for (int i = 0; i < pmArray.length(); i++) {
                String placement = pmArray.getJSONObject(i)
                                          .getString("placement");
                int num = pmArray.getJSONObject(i)
                                 .getInt("num");
                String url = pmArray.getJSONObject(i)
                                    .getString("onlineUrl");
                String activity = pmArray.getJSONObject(i)
                                         .getString("activity_id_list");

                placementCountMap.put(placement,
                                      num);
                placementUrlMap.put(placement,
                                    url);

                HashMap evtParam = new HashMap();
                evtParam.put("placement",
                             placement);
                evtParam.put("activity_list",
                             activity);
                // Each placement gets one _DESelf_Activity_Cover event carrying its activity list;
                // a single upload follows the loop.
                EventTracker.trackEvent("_DESelf_Activity_Cover",
                                        evtParam);
            }

            uploadAsync(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void reportRewardConfirm(JSONArray params,
                                           String placement) {
        // buildActivityIdRequest deduplicates the ids, and the same list is read back so the
        // Reward_Done event records exactly what was sent.
        JSONObject requestParams = RewardApi.buildActivityIdRequest(params);
        JSONArray idList = null;
        try {
            idList = requestParams.getJSONObject("data")
                                  .getJSONArray("activityIdList");

        } catch (JSONException e) {
            DebugLogger.logSelf("reportRewardConfirm JSONException : " + e.toString());
        } finally {
            // Both branches send the request; only the id list handed to the listener differs, and
            // it is null when it could not be read back.
            if (idList != null) {
                DBAsyncUtil.runRetryRequest(appContext,
                                            RewardApi.reward_confirm_url,
                                            requestParams,
                                            new RewardConfirmListener(idList,
                                                                      placement));
            } else {
                DBAsyncUtil.runRetryRequest(appContext,
                                            RewardApi.reward_confirm_url,
                                            requestParams,
                                            new RewardConfirmListener(null,
                                                                      placement));
            }
        }

    }

    // 异步上传
    public static void uploadAsync(boolean isInitPost) {
        // Queues an UploadCallback through DBAsyncUtil.postCallbackTask; a failure to queue it is
        // only logged. Here isInitPost only changes the log line and is passed on to the task.
        DebugLogger.logSelf("Invoke CacheFactory.uploadAsync start [A]");
        try {
            if (isInitPost)
                DebugLogger.logSelf("Acme SDK upload device active info!");
            DBAsyncUtil.postCallbackTask(new UploadCallback(isInitPost));
        } catch (Throwable t) {
            DebugLogger.logSelfError("Acme SDK upload data error(A) , reason" + t.getMessage(),
                                     t);
        }
    }

    public static boolean autoReward(Activity activity,
                                     String placement,
                                     DCActivityExceuteCallback callback) {
        // The request goes to reward_auto_url with the placement in data. The result reaches the
        // caller only through AutoRewardListener, so the return value is always true.
        JSONObject requestParams = RewardApi.buildPlacementParams(placement);
        AutoRewardListener listener = new AutoRewardListener(callback, placement);
        DBAsyncUtil.runRetryRequest(activity,
                                    RewardApi.reward_auto_url,
                                    requestParams,
                                    listener);
        return true;
    }

    public static boolean uploadHistory(Context context,
                                        SQLiteDatabase db) {
        // Uploads each saved history entry and deletes it by id on success. The first failure
        // returns false and leaves that entry, and any not yet reached, in the database for a
        // later call. HashMap order is unspecified, so entries do not go out in id order. When
        // there is no history, the method returns true.
        HashMap param = DbManager.getInstance()
                                 .queryHistory(db);
        if (param.size() != 0) {
            for (Map.Entry entry : (Set<Map.Entry>) param.entrySet()) {
                Integer id = (Integer) entry.getKey();
                HistoryRecord record = (HistoryRecord) entry.getValue();
                if (doUpload(context,
                                              record)) {
                    DbManager.getInstance()
                             .deleteHistory(db,
                                            id);
                    DebugLogger.logDefault("Acme SDK upload data success!(H)");
                } else {
                    DebugLogger.logDefault("Acme SDK upload data fail!(H)");
                    return false;
                }
            }
        }
        return true;
    }

    // 上传
    private static boolean doUpload(Context context,
                                            HistoryRecord record) {
        // When offline, returns false without an attempt; the entry stays in history because
        // uploadHistory deletes only after success.
        boolean isCon = SdkUtil.isNetworkConnected(appContext);
        if (!isCon) {
            DebugLogger.logSelf("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
            return false;
        }
        // The event id records the network type: _dc_oss_def_wifi on Wi-Fi and _dc_oss_def_mobi
        // otherwise. Each attempt reports success, duration in milliseconds, packed size and host.
        String eventId = "_dc_oss_def_mobi";
        long startTime = System.currentTimeMillis();
        boolean isWifi = SdkUtil.isWifi(context);
        // 判断网络是WIFI还是手机网络
        if (isWifi) {
            eventId = "_dc_oss_def_wifi";
        }
        try {
            if (SdkUtil.uploadToHost(currentHost,
                                         record)) {
                long duration = System.currentTimeMillis() - startTime;
                // 事件上报
                EventReporter.reportEvent(eventId,
                                          true,
                                          duration,
                                          record.pack()
                                                .length,
                                          currentHost);
                // A successful upload restarts sessionSeq at the current second.
                sessionSeq = SdkUtil.currentSeconds();
                return true;
            } else {
                // 事件上报
                EventReporter.reportEvent(eventId,
                                          false,
                                          System.currentTimeMillis() - startTime,
                                          record.pack()
                                                .length,
                                          currentHost);
            }
        } catch (Throwable t) {
            EventReporter.reportEvent(eventId,
                                      false,
                                      System.currentTimeMillis() - startTime,
                                      record.pack()
                                            .length,
                                      currentHost);
            DebugLogger.logSelfError("Invoke CacheFactory.doUploadHistory error, reason:" + t.getMessage(),
                                     t);
        }
        return false;
    }

    public static boolean uploadHistoryDb(SQLiteDatabase db) {
        // Same as uploadHistory, using the stored application context.
        return uploadHistory(appContext,
                             db);
    }

    public static boolean uploadCurrent(SQLiteDatabase db,
                                        boolean isInitPost) {
        // Any Throwable while building or uploading the record is logged, and the method returns
        // false.
        boolean res = false;
        try {
            HistoryRecord record = buildUploadData(sessionStartTime,
                                                               db,
                                                               isInitPost);
            res = doUploadWithDb(record,
                                                  db,
                                                  false);
            if (res) {
                DebugLogger.logDefault("Acme SDK upload data success!(A)");
            } else {
                DebugLogger.logDefault("Acme SDK upload data fail!(A)");
            }
        } catch (Throwable t) {
            DebugLogger.logSelfError("Acme SDK upload data error(A) , reason:" + t.getMessage(),
                                     t);
        }
        return res;
    }

    private static boolean doUploadWithDb(HistoryRecord record,
                                          SQLiteDatabase db,
                                          boolean isUploadHistory) {
        // When offline, the fresh record is saved as history at once, so the rows drained in
        // fillFromDatabase are kept for uploadHistory.
        boolean isCon = SdkUtil.isNetworkConnected(appContext);
        if (!isCon) {
            DebugLogger.logSelf("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
            DbManager.getInstance()
                     .saveHistory(record,
                                  db);
            return false;
        }
        // 事件上报
        String eventId = "_dc_oss_def_mobi";
        long startTime = System.currentTimeMillis();
        boolean isWifi = SdkUtil.isWifi(appContext);
        // flag stays false on every path except success, so the finally block saves the record as
        // history after a failed upload or an exception.
        boolean flag = false;
        // 判断网络是WIFI还是手机网络
        if (isWifi) {
            eventId = "_dc_oss_def_wifi";
        }
        try {
            if (SdkUtil.uploadToHost(currentHost,
                                         record)) {
                long duration = System.currentTimeMillis() - startTime;
                // 事件上报
                EventReporter.reportEvent(eventId,
                                          true,
                                          duration,
                                          record.pack()
                                                .length,
                                          currentHost);
                // The activation time is stored only for a current upload; a call with
                // isUploadHistory true skips it.
                if (!isUploadHistory) {
                    if (record.extra.activateTime > 0)
                        DeviceInfo.saveActivateTime(record.extra.activateTime);
                }
                sessionSeq = SdkUtil.currentSeconds();
                flag = true;
                // This return still runs finally, but flag is already true, so the record is not
                // saved as history.
                return true;
            } else {
                // 事件上报
                EventReporter.reportEvent(eventId,
                                          false,
                                          System.currentTimeMillis() - startTime,
                                          record.pack()
                                                .length,
                                          currentHost);
            }
        } catch (Throwable t) {
            EventReporter.reportEvent(eventId,
                                      false,
                                      System.currentTimeMillis() - startTime,
                                      record.pack()
                                            .length,
                                      currentHost);
            DebugLogger.logSelfError("Invoke CacheFactory.doUpload error, reason:" + t.getMessage(),
                                     t);
        } finally {
            // 上传未成功时保存到历史记录
            if (!flag) {
                DbManager.getInstance()
                         .saveHistory(record,
                                      db);
            }
        }
        return false;
    }

    public static int getSessionSeconds() {
        // Integer division truncates: 125400 ms gives 125.
        return (int) (sessionDurationMs / 1000L);
    }

    // 传递关于Runnable的Post信息
    static void postToHandler(Runnable r) {
        // Without a handler the runnable is dropped.
        if (mainHandler != null)
            mainHandler.post(r);
    }

    public static void fetchDoors() {
        // Sends the same empty-placement body as update, with PreloadCallback handling the reply;
        // init calls this once setup is done.
        JSONObject params = RewardApi.buildPlacementRequest("");
        DBAsyncUtil.runPostRequest(RewardApi.doorsUrl,
                                   params,
                                   new PreloadCallback());
    }

    /**
     * The order sets the rotation: the server default first, then the built-in backup, then any
     * non-empty hosts from the DESelf_Key_Hosts online config array. If that config string is not
     * valid JSON, the list keeps only the two built-in hosts.
     */
    public static void initHostList() {
        if (hostList != null) {
            hostList.clear();
        } else {
            hostList = new LinkedList();
        }
        // 先使用服务器端默认地址
        hostList.add(ServerConfig.host);
        // 添加备用Host
        hostList.add("s.backup.example");

        try {
            String str = OnlineConfig.getString("DESelf_Key_Hosts",
                                                "");
            DebugLogger.logSelf("F:" + str);
            // 加载Host列表
            if (!TextUtils.isEmpty(str)) {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    String host = array.getString(i);
                    if (!TextUtils.isEmpty(host)) {
                        hostList.add(host);
                    }
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initCurrentHost() {
        // Restores the host chosen in an earlier run from preferences, falling back to
        // ServerConfig.host.
        currentHost = PreferenceStore.getPrefString("DC_CURRENT_HOST",
                                                    ServerConfig.host);
        DebugLogger.logSelf("inovke initCurrentHost , current host =  " + currentHost);
    }

    /**
     * Moves currentHost to the next entry of hostList, wrapping to the start. With [A,B,C] and
     * current host C, index 2+1 exceeds 2, so the next host is A. An empty current host, or one
     * not in the list, resets to ServerConfig.host, and an empty list also rebuilds hostList.
     * indexOf returns the first match, so for a host listed twice the rotation continues from its
     * first position.
     */
    public static void switchSyncHost() {
        if (TextUtils.isEmpty(currentHost)) {
            currentHost = ServerConfig.host;
            return;
        }
        int size = hostList.size();
        if (size == 0) {
            currentHost = ServerConfig.host;
            initHostList();
            return;
        }
        if (!hostList.contains(currentHost)) {
            currentHost = ServerConfig.host;
            return;
        }
        int currentHostIndex = hostList.indexOf(currentHost);
        int nextHostIndex = (currentHostIndex + 1) > (size - 1) ? 0 : currentHostIndex + 1;
        String nextHost = (String) hostList.get(nextHostIndex);
        DebugLogger.logSelf("inovke switchSyncHost , switch host from " + currentHost + " to " + nextHost);
        currentHost = nextHost;
    }
}
