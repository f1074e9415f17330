/*
 * Robolectric tests that drive the activity SDK through its public entry points against
 * LocalServer. They check what reaches the game callbacks, the web page and the server. TestDevice
 * helpers start the SDK, wait on background work and find uploaded events; LocalServer records
 * uploads and request headers and can refuse uploads. Tests that change shared statics, such as
 * RewardApi URLs or ServerConfig.host, restore them in finally blocks so later tests see the
 * original values.
 */
package com.dataeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestDevice.drainDbThread;
import static testsupport.TestDevice.printed;
import static testsupport.TestDevice.startSdk;
import static testsupport.TestDevice.uploaded;
import static testsupport.TestDevice.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.EventTracker;
import com.dataeye.activity.core.OnlineConfig;
import com.dataeye.activity.core.RewardApi;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.activity.core.ServerConfig;
import com.dataeye.activity.model.EventRecord;
import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class ActivitySdkTest {

    /** Records what the SDK hands to the game. */
    static class Recorder implements DCActivityUpdateListener, DCActivityExceuteCallback, DCActivityDialogCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The value onPostExecute returns; setting it to false lets a test refuse rewards.
         */
        boolean grant = true;

        public void onUpdateComplete() { calls.add("complete"); }
        public void onUpdateError(String message) { calls.add("error " + message); }
        public void onPreExecute(String msg) { calls.add("pre " + msg); }
        public boolean onPostExecute(String rewards, int type) { calls.add("post " + type + " " + rewards); return grant; }
        public void onProgressUpdate(String msg) { calls.add("progress " + msg); }
        public void onDialogShowComplete() { calls.add("shown"); }
        public void onDialogShowError(int code) { calls.add("show error " + code); }
    }

    /**
     * Runs one update after start and waits for onUpdateComplete, so placement counts are
     * available before the caller asserts on them.
     */
    private static Activity startWithPlacements() throws Exception {
        Activity activity = startSdk();
        Recorder listener = new Recorder();
        DCActivityUpdate.getInstance().update(listener);
        waitFor("the update", () -> listener.calls.contains("complete"));
        return activity;
    }

    private static PopDialog latestDialog() {
        // Casts the latest shown dialog, so the test fails with ClassCastException if it is not a
        // PopDialog.
        return (PopDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void initNeedsTheManifestsPermissionsThenStartsItsParts() throws Exception {
        TestDevice.prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        String[] declared = info.requestedPermissions;
        // With only INTERNET declared, init refuses and SdkCore.initialized stays false. Restoring
        // the declared list lets the second call initialize.
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        DCActivityAgent.initWithAppIdAndChannelId(activity, "app", "ch");
        assertFalse(SdkCore.initialized);

        info.requestedPermissions = declared;
        DCActivityAgent.initWithAppIdAndChannelId(activity, "app", "ch");
        assertTrue(SdkCore.initialized);
        assertEquals("app", DCActivityJsBridge.getAppId());
        assertEquals("ch", DCActivityJsBridge.getChannelId());
        // The default host is the first entry in the host list.
        assertEquals(ServerConfig.host, SdkCore.hostList.get(0));
        waitFor("the activation upload", () -> !LocalServer.uploads.isEmpty());
        // The first upload from a fresh install carries an activation time greater than 0.
        assertTrue(LocalServer.uploads.get(0).extra.activateTime > 0);
        // The database file name includes the app id passed to init.
        assertTrue(activity.getDatabasePath("dataeye_database_activity_app.db").exists());
    }

    @Test
    public void updateCountsThePlacementsAndDebugSwitchesTheServers() throws Exception {
        startWithPlacements();
        // add_power holds two activities, and the _DE_EXCODE placement exists as well.
        assertEquals(2, DCActivityUpdate.getActivityNumberAtPlacement("add_power"));
        assertTrue(DCActivityUpdate.hasActivityAtPlacement("_DE_EXCODE"));
        assertFalse(DCActivityUpdate.hasActivityAtPlacement("nowhere"));
        DCActivityUpdate update = DCActivityUpdate.getInstance();
        update.setAccountId("acc");
        update.setRoleLevel(9);
        JSONObject header = new JSONObject(DCActivityJsBridge.getHeader());
        assertEquals("acc", header.getString("accountId"));
        // setRoleLevel takes an int, but the header reports it as the string "9".
        assertEquals("9", header.getString("roleLevel"));

        // The URLs and host are saved before the debug switch overwrites them.
        String doors = RewardApi.doorsUrl;
        String auto = RewardApi.reward_auto_url;
        String confirm = RewardApi.reward_confirm_url;
        String host = ServerConfig.host;
        try {
            // "1" points the reward URLs and the stats host at the dev servers. The later "0" sets
            // them to the production values asserted below.
            update.setIsDebug("1");
            assertEquals("http://dev.api.play.service.example/deplay/doors", RewardApi.doorsUrl);
            assertEquals("http://dev.api.play.service.example/deplay/reward/auto", RewardApi.reward_auto_url);
            assertEquals("dev.rd.play.service.example", ServerConfig.host);
            update.setGameVersion("9.9");
            assertEquals("9.9", new JSONObject(DCActivityJsBridge.getHeader()).getString("gameVersion"));
            // Emptying the placements with "[]" means the count of 2 after the update proves the
            // debug server answered.
            SdkCore.buildPlacementMap("[]");
            Recorder listener = new Recorder();
            update.update(listener);
            waitFor("the update from the debug server", () -> listener.calls.contains("complete"));
            assertEquals(2, DCActivityUpdate.getActivityNumberAtPlacement("add_power"));

            update.setIsDebug("0");
            assertEquals("http://api.play.service.example/deplay/reward/confirm", RewardApi.reward_confirm_url);
            assertEquals("rd.play.service.example", ServerConfig.host);
        } finally {
            // Debug state is reset directly, not through setIsDebug, and then the saved URLs and
            // host are put back.
            update.isDebug = false;
            ServerConfig.enabled = false;
            RewardApi.doorsUrl = doors;
            RewardApi.reward_auto_url = auto;
            RewardApi.reward_confirm_url = confirm;
            ServerConfig.host = host;
        }
    }

    @Test
    public void theCocos2dAndUnityFrontEndsHearTheResult() throws Exception {
        // Loads the native library so the Cocos2d front end can deliver its native callback, which
        // the test reads from printed output.
        System.loadLibrary("hellocpp");
        startSdk();
        DCActivityUpdateCocos2d.getInstance().update();
        waitFor("the native result", () -> printed().contains("native DCActivityUpdateCocos2d.updateComplete({\"result\":\"1\"})"));
        assertEquals(2, DCActivityUpdateCocos2d.getActivityCount("add_power"));
        DCActivityUpdateUnity.getInstance().update("Game", "OnUpdate");
        waitFor("the Unity message", () -> !UnityPlayer.messages.isEmpty());
        // The Unity message holds object name, method name and JSON result, joined here with
        // spaces.
        assertEquals("Game OnUpdate {\"result\":\"1\"}", String.join(" ", UnityPlayer.messages.get(0)));

        String doors = RewardApi.doorsUrl;
        // An unknown path on the doors server returns 404. The Unity error then reports result "0"
        // with the status code in its reason.
        RewardApi.doorsUrl = "http://api.play.example/deplay/none";
        try {
            DCActivityUpdateUnity.getInstance().update("Game", "OnUpdate");
            waitFor("the Unity error", () -> UnityPlayer.messages.size() == 2);
        } finally {
            RewardApi.doorsUrl = doors;
        }
        JSONObject error = new JSONObject(UnityPlayer.messages.get(1)[2]);
        assertEquals("0", error.getString("result"));
        assertEquals("http response error , status code:404", error.getString("reason"));
    }

    @Test
    public void theUnityFrontEndsPlayerContextReachesTheServer() throws Exception {
        startSdk();
        // Waiting for the startup preload first stops its request from overwriting the header that
        // the later update sends.
        waitFor("the preload request", () -> LocalServer.doorsHeader != null);
        DCActivityUpdateUnity.getInstance().setAccountId("unity-acc-77");
        DCActivityUpdateUnity.getInstance().setRoleLevel(12);
        DCActivityUpdateUnity.getInstance().update("Game", "OnUpdate");
        waitFor("the Unity message", () -> !UnityPlayer.messages.isEmpty());
        assertEquals("unity-acc-77", LocalServer.doorsHeader.getString("accountId"));
        assertEquals("12", LocalServer.doorsHeader.getString("roleLevel"));
    }

    @Test
    public void showActivityAppliesItsConfig() throws Exception {
        Activity activity = startWithPlacements();
        // The default config uses the fade animation and the default background, and hides the
        // back image.
        DCActivityAgent.showActivity(activity, "add_power");
        PopDialog dialog = latestDialog();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(R.style.deplay_dialog_fade_anim, window.windowAnimations);
        assertEquals(R.drawable.dataeye_activity_bg, shadowOf(((View) dialog.webContainer.getParent()).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.backImg.getVisibility());

        DCActivityConfig config = new DCActivityConfig(activity);
        config.setSize(DCActivityConfig.WinSize.HalfScreen);
        config.setGravity(DCActivityConfig.WinGravity.Bottom);
        config.setAnimationType(DCActivityConfig.WinAnimType.Zoom);
        config.setContentView_leftMargin(10);
        DCActivityAgent.showActivity(activity, "add_power", config);
        window = latestDialog().getWindow().getAttributes();
        // HalfScreen sets the height to half the screen. The 10 dp left margin becomes pixels by
        // density, with a delta of 1 allowed for rounding.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, window.height);
        assertEquals(DCActivityConfig.WinGravity.Bottom, window.gravity);
        assertEquals(R.style.deplay_dialog_zoom_anim, window.windowAnimations);
        View page = (View) latestDialog().webContainer.getParent();
        assertEquals(10 * activity.getResources().getDisplayMetrics().density,
                ((android.widget.RelativeLayout.LayoutParams) page.getLayoutParams()).leftMargin, 1);

        DCActivityAgent.showActivityForExchangeCode(activity);
        // The exchange-code dialog loads the redeem page. The redeem-code dialog uses the
        // exchange-code background.
        assertEquals("http://api.play.example/page/redeem.html", shadowOf(latestDialog().webContainer).getLastLoadedUrl());
        DCActivityAgent.showActivityForRedeemCode(activity, config);
        page = (View) latestDialog().webContainer.getParent();
        assertEquals(R.drawable.dataeye_activity_excode_bg, shadowOf(page.getBackground()).getCreatedFromResId());
    }

    @Test
    public void dialogCallbacksTellTheOutcomeAndCloseGoesBackFirst() throws Exception {
        Activity activity = startWithPlacements();
        Recorder recorder = new Recorder();
        DCActivityAgent.showActivity(activity, "add_power", null, recorder, recorder);
        DCActivityAgent.showActivity(activity, "nowhere", null, recorder, recorder);
        DCActivityAgent.showActivityForRedeemCode(activity, null, recorder, recorder);
        // A placement with no activity reports show error 0 between the two successful shows.
        assertEquals("[shown, show error 0, shown]", recorder.calls.toString());

        PopDialog dialog = latestDialog();
        // closeActivity first goes back in the web history and keeps the dialog open. Only when it
        // cannot go back does it dismiss the dialog.
        shadowOf(dialog.webContainer).setCanGoBack(true);
        DCActivityAgent.closeActivity(activity);
        assertEquals(1, shadowOf(dialog.webContainer).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        shadowOf(dialog.webContainer).setCanGoBack(false);
        DCActivityAgent.closeActivity(activity);
        assertFalse(dialog.isShowing());

        // With no active network, showing a dialog reports error 2.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DCActivityAgent.showActivity(activity, "add_power", null, recorder, recorder);
        assertEquals("show error 2", recorder.calls.get(3));
    }

    @Test
    public void autoRewardConfirmsTheRewardsOnce() throws Exception {
        Activity activity = startSdk();
        Recorder recorder = new Recorder();
        DCActivityAgent.autoReward(activity, "add_power", recorder);
        waitFor("the rewards", () -> !recorder.calls.isEmpty());
        // The rewards JSON follows the "post 1 " prefix; type 1 is the auto reward.
        JSONArray rewards = new JSONArray(recorder.calls.get(0).substring("post 1 ".length()));
        assertEquals(2, rewards.length());
        assertEquals("spower", rewards.getJSONObject(0).getString("reward_pkgid"));
        waitFor("the reward report", () -> uploaded("_DESelf_Reward_Done") != null);
        EventRecord done = uploaded("_DESelf_Reward_Done");
        assertEquals("add_power", done.params.get("placement"));
        // The confirmation event lists the activity ids as JSON text.
        assertEquals("[101,102]", done.params.get("activity_list"));

        DCActivityAgent.autoReward(activity, "add_power", recorder);
        waitFor("the second answer", () -> recorder.calls.size() == 2);
        // A second autoReward for the same placement returns no rewards, so each reward is
        // confirmed only once.
        assertEquals("post 1 ", recorder.calls.get(1));
    }

    @Test
    public void thePageReachesTheSdkThroughItsBridges() throws Exception {
        Activity activity = startWithPlacements();
        DCActivityAgent.showActivity(activity, "add_power");
        PopDialog dialog = latestDialog();
        DCActivityJsBridge bridge = (DCActivityJsBridge) shadowOf(dialog.webContainer).getJavascriptInterface("DCActivityJsBridge");
        // A dialog opened by showActivity reports isPreload as 0.
        assertEquals(0, DCActivityJsBridge.isPreload());
        assertEquals("app", new JSONObject(DCActivityJsBridge.getHeader()).getString("appId"));
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getMacAddress(), DCActivityJsBridge.getWifiMac());
        assertEquals(View.VISIBLE, dialog.loading.getVisibility());
        // The page-finished message goes through the dialog handler, so the loading view hides
        // only after the main looper runs.
        dialog.webContainer.getWebViewClient().onPageFinished(dialog.webContainer, "http://api.play.example/page/add_power.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.loading.getVisibility());
        DCActivityJsBridge.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.loading.getVisibility());
        DCActivityJsBridge.stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.loading.getVisibility());

        // onEvent uses eventId as the event name and removes it from the uploaded parameters.
        bridge.onEvent("{\"eventId\":\"share\",\"from\":\"page\"}");
        waitFor("the page's event", () -> uploaded("share") != null);
        assertEquals("page", uploaded("share").params.get("from"));
        assertFalse(uploaded("share").params.containsKey("eventId"));

        DCActivityJsBridge.playVideo("http://api.play.example/v.mp4");
        // playVideo starts a chooser intent from the activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        DCActivityJsBridge.closeView();
        assertFalse(dialog.isShowing());

        Recorder recorder = new Recorder();
        recorder.grant = false;
        new DCActivityExceuteJsBridge(recorder);
        // The escaped markup reaches the callback decoded as <b>.
        DCActivityExceuteJsBridge.onPreExecute("&lt;b&gt;");
        // Type 0 passes its callback object, and type 2 passes its reward list. The type-1 message
        // with an empty list and the text that is not JSON produce no callback, as the expected
        // list shows.
        DCActivityExceuteJsBridge.onPostExecute("{\"activityType\":0,\"callback\":{\"go\":1}}");
        DCActivityExceuteJsBridge.onPostExecute("{\"activityType\":1,\"placement\":\"add_power\",\"reward_list\":[]}");
        DCActivityExceuteJsBridge.onPostExecute("{\"activityType\":2,\"reward_list\":[{\"reward_num\":1}]}");
        DCActivityExceuteJsBridge.onPostExecute("not json");
        DCActivityExceuteJsBridge.onProgressUpdate("half");
        assertEquals("[pre <b>, post 0 {\"go\":1}, post 2 [{\"reward_num\":1}], progress half]", recorder.calls.toString());
    }

    @Test
    public void aFailedUploadIsKeptAndSentByTheNext() throws Exception {
        startSdk();
        waitFor("the activation upload", () -> !LocalServer.uploads.isEmpty());
        // While uploads are refused, the tracked event stays stored. The next successful upload
        // sends it together with the new event.
        LocalServer.failUploads = true;
        EventTracker.trackEvent("kept", Collections.singletonMap("try", "1"));
        SdkCore.uploadAsync(false);
        drainDbThread();
        waitFor("the refused upload", () -> printed().contains("stats server: upload refused"));

        LocalServer.failUploads = false;
        EventTracker.trackEvent("next", null);
        SdkCore.uploadAsync(false);
        waitFor("the kept event", () -> uploaded("kept") != null);
        assertEquals("1", uploaded("kept").params.get("try"));
        assertTrue(uploaded("next") != null);
    }

    @Test
    public void onlineConfigIsStoredAndApplied() throws Exception {
        startSdk();
        drainDbThread();
        // After start, the online config has set the timeout, added the host and turned debug
        // logging on. The etag has 32 characters.
        assertEquals(20000, SdkCore.requestTimeout);
        assertTrue(SdkCore.hostList.contains("rd.play.service.example"));
        assertTrue(DebugLogger.enabled);
        String etag = OnlineConfig.getEtag();
        assertEquals(32, etag.length());
        SdkCore.uploadAsync(false);
        waitFor("the third-party event", () -> uploaded("_DESelf_ThirdBird_Event") != null);
        assertEquals("local", uploaded("_DESelf_ThirdBird_Event").params.get("source"));

        // A refresh that returns the same etag leaves the locally changed timeout in place.
        SdkCore.requestTimeout = 25000;
        OnlineConfig.refreshConfig(true);
        drainDbThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25000, SdkCore.requestTimeout);
        assertEquals(etag, OnlineConfig.getEtag());
    }

    @Test
    public void debugModeAndTheLogFileSwitchTheLogs() throws Exception {
        TestDevice.prepare();
        // A tag file on external storage turns on debug mode during init, and the init log line is
        // written into that file.
        File tag = new File(Environment.getExternalStorageDirectory(), "AbcDEfghijklmnopqrsTuvwxYz.tag");
        DCActivityAgent.setDebugMode(true);
        DebugLogger.logDefault("shown");
        DCActivityAgent.setDebugMode(false);
        DebugLogger.logDefault("hidden");
        // Only the log written while debug mode was on reaches the DCLOG tag.
        assertEquals(1, ShadowLog.getLogsForTag("DCLOG").size());

        tag.createNewFile();
        DCActivityAgent.initWithAppIdAndChannelId(Robolectric.buildActivity(Activity.class).setup().get(), "app", "ch");
        assertTrue(DebugLogger.debugMode);
        assertTrue(new String(Files.readAllBytes(tag.toPath()), "UTF-8").contains("Acme Channel SDK init success!"));
    }
}
