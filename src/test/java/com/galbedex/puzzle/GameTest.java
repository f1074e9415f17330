/*
 * These tests start the game activity under Robolectric and call its native bridge from the Java
 * side. They cover the engine view and its fallback, the wake lock and session timing around
 * pause, login, purchase and exit callbacks, saving the scene, the phone id and operator lookups,
 * and the placement-driven activity dialogs. Calls into native code appear in the printed() text
 * as "native NTJniHelper.name(args)", which the tests search. Callbacks posted to the main thread
 * are run by idling the main looper.
 */
package com.galbedex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestDevice.printed;
import static testsupport.TestDevice.startGame;
import static testsupport.TestDevice.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.dataeye.activity.DCActivityConfig;
import com.dataeye.activity.DCActivityExceuteJsBridge;
import com.dataeye.activity.DCActivityUpdate;
import com.dataeye.activity.PopDialog;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.activity.core.SdkUtil;
import com.nt.common.NTJniHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The engine view, or the fallback view, is the first child of the content frame.
     */
    private static View content(HelloCpp game) {
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Placements arrive asynchronously, so this waits until _DE_EXCODE is present before any test
     * uses placement data.
     */
    private static HelloCpp startWithPlacements() throws Exception {
        HelloCpp game = startGame(true).get();
        waitFor("the placement update", () -> DCActivityUpdate.hasActivityAtPlacement("_DE_EXCODE"));
        return game;
    }

    @Test
    public void startShowsTheEngineViewAndUpdatesThePlacements() throws Exception {
        HelloCpp game = startWithPlacements();
        assertTrue(content(game) instanceof Cocos2dxGLSurfaceView);
        assertTrue(SdkCore.initialized);
        assertEquals(2, DCActivityUpdate.getActivityNumberAtPlacement("add_power"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutGles2ANoticeAndABlankViewShow() throws Exception {
        // Without GLES2 support the game shows an alert that mentions OpenGL ES 2.0 and puts a
        // TextView where the engine view would be.
        HelloCpp game = startGame(false).get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("OpenGL ES 2.0"));
        assertTrue(content(game) instanceof TextView);
    }

    @Test
    public void theScreenStaysOnAndTheSessionIsTimedOnlyWhileResumed() throws Exception {
        ActivityController<HelloCpp> controller = startGame(true);
        // The wake lock is held while the activity is resumed, released on pause and held again on
        // resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        long before = SdkCore.sessionDurationMs;
        Thread.sleep(50);
        controller.pause();
        assertFalse(lock.isHeld());
        // Pause adds the time since resume to sessionDurationMs, so the 50 ms sleep shows up as a
        // gain of at least 50.
        assertTrue(SdkCore.sessionDurationMs - before >= 50);
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aLoginNameReachesTheGameOneSecondLaterAndACancelToasts() throws Exception {
        startGame(true);
        NTJniHelper.registerName();
        // registerName posts work to the main looper. Idling runs it so the login flow is set up
        // before the result is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        GameInterface.deliverLoginResult(999, "小明");
        // The name reaches the game 1000 ms after the result arrives. Nothing appears at 900 ms,
        // and the call shows up after another 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(printed().contains("toRegisterName"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(printed().contains("native NTJniHelper.toRegisterName(小明)"));

        // Result code -3 with no name shows a cancel toast.
        GameInterface.deliverLoginResult(-3, null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingTellsTheGameAndToastsTheResult() throws Exception {
        startGame(true);
        // With no billing result set, buying item 0 fails, and the game gets sendFail along with a
        // failure toast.
        NTJniHelper.buy(0);
        assertTrue(printed().contains("native NTJniHelper.sendFail()"));
        assertEquals("购买道具：[复活] 失败！", ShadowToast.getTextOfLatestToast());

        // Result 1 with code "0" counts as success for item 1.
        GameInterface.setBillingResult(1, "0");
        NTJniHelper.buy(1);
        assertTrue(printed().contains("native NTJniHelper.sendSuccess()"));
        assertEquals("购买道具：[600金币] 成功！", ShadowToast.getTextOfLatestToast());

        // Result 1 with code "10" produces the timeout toast instead of the success one.
        GameInterface.setBillingResult(1, "10");
        NTJniHelper.buy(1);
        assertEquals("短信计费超时", ShadowToast.getTextOfLatestToast());

        GameInterface.setBillingResult(3, null);
        NTJniHelper.buy(2);
        assertEquals("购买道具：[1320金币] 取消！", ShadowToast.getTextOfLatestToast());
        // Splitting on the word and subtracting one counts its matches: two matches give three
        // pieces. This works because "()" follows every match, so no trailing empty piece is
        // dropped.
        assertEquals(2, printed().split("sendFail").length - 1);
    }

    @Test
    public void cancellingTheExitDialogToasts() throws Exception {
        startGame(true);
        NTJniHelper.exitGame();
        // The negative button cancels the exit. Its toast is posted, so the looper is idled before
        // it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSceneIsSavedAsPngAndHandedToTheGame() throws Exception {
        startGame(true);
        // A small JPEG is written where the game keeps its current scene. GetandSaveCurrentImage
        // turns it into a PNG under Demo/ScreenImages on external storage.
        File scene = new File("/data/data/com.galbedex.puzzle/files/MyCurScene.jpg");
        scene.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(scene)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try {
            NTJniHelper.GetandSaveCurrentImage();
        } finally {
            // The scene file is deleted even if saving throws, so no later test sees it.
            scene.delete();
        }
        File png = new File(Environment.getExternalStorageDirectory(), "Demo/ScreenImages/Screen_1.png");
        // A width of 8 matches the source bitmap, which shows the saved PNG holds the same
        // picture.
        assertEquals(8, BitmapFactory.decodeFile(png.getPath()).getWidth());
        assertTrue(printed().contains("native NTJniHelper.shareComplete(" + png.getPath() + ")"));

        // With external storage unmounted, nothing is saved and shareComplete is not sent again,
        // so it still appears once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        NTJniHelper.GetandSaveCurrentImage();
        assertEquals(1, printed().split("shareComplete").length - 1);
    }

    @Test
    public void theDeviceIdFollowsTheSimAndTheOperatorIsNamed() throws Exception {
        HelloCpp game = startGame(true).get();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        // The id is stable while the SIM serial stays the same and changes when the serial
        // changes.
        phone.setDeviceId("860000000000001");
        phone.setSimSerialNumber("89860000000000000001");
        String id = NTJniHelper.getImei();
        assertEquals(id, NTJniHelper.getImei());
        phone.setSimSerialNumber("89860000000000000002");
        assertNotEquals(id, NTJniHelper.getImei());

        // Operator codes pair with types by index: the first three give 1, the next two give 2 and
        // 3, and the last gives 0. Each code is used as the failure message.
        String[] operators = {"46000", "46002", "46007", "46001", "46003", "46011"};
        int[] types = {1, 1, 1, 2, 3, 0};
        for (int i = 0; i < operators.length; i++) {
            phone.setSimOperator(operators[i]);
            assertEquals(operators[i], types[i], NTJniHelper.getPhoneSim());
        }
        assertEquals("1.0", NTJniHelper.getVersionName());
    }

    @Test
    public void thePowerActivityOpensAsSetAndClosesOnItsReward() throws Exception {
        HelloCpp game = startWithPlacements();
        // Activity 1 opens the add_power page in a PopDialog.
        NTJniHelper.showGmaeActivity(1);
        PopDialog dialog = (PopDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://api.play.example/page/add_power.html", shadowOf(dialog.getWebContainer()).getLastLoadedUrl());
        DCActivityConfig screen = new DCActivityConfig(game);
        RelativeLayout.LayoutParams page = (RelativeLayout.LayoutParams) ((View) dialog.getWebContainer().getParent()).getLayoutParams();
        assertEquals(SdkUtil.dpToPx(game, 670), page.width);
        assertEquals(SdkUtil.dpToPx(game, 260), page.height);
        // The page is 670 by 260 dp, centred, with a top margin of a quarter of the screen height.
        // For example, a 640 dp tall screen gives 160 dp, converted to pixels.
        assertEquals(SdkUtil.dpToPx(game, screen.getScreenHeightDip() / 4), page.topMargin);
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        assertEquals(R.drawable.grey_bg, shadowOf(shadowOf(dialog.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        // Opening the dialog also calls activityCallback(2, 1) in the game.
        assertTrue(printed().contains("native NTJniHelper.activityCallback(2, 1)"));

        // A bridge result with activityType 1 for add_power closes the dialog.
        DCActivityExceuteJsBridge.onPostExecute("{\"activityType\":1,\"placement\":\"add_power\","
                + "\"reward_list\":[{\"activity_id\":101,\"reward_name\":\"体力\",\"reward_num\":5}]}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void redeemedRewardsAreGrantedAndErrorsToast() throws Exception {
        HelloCpp game = startWithPlacements();
        NTJniHelper.showGmaeActivity(2);
        PopDialog dialog = (PopDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://api.play.example/page/redeem.html", shadowOf(dialog.getWebContainer()).getLastLoadedUrl());
        // Rewards are granted by id: prop1 maps to prop type 1 and gold to type 10, each with its
        // count. The toast then lists every "id:count" entry.
        DCActivityExceuteJsBridge.onPostExecute("{\"activityType\":2,\"reward_list\":["
                + "{\"reward_pkgid\":\"prop1\",\"reward_num\":2},{\"reward_pkgid\":\"gold\",\"reward_num\":100}]}");
        assertTrue(printed().contains("native NTJniHelper.rewardPropByType(1, 2)"));
        assertTrue(printed().contains("native NTJniHelper.rewardPropByType(10, 100)"));
        assertEquals("成功领取prop1:2个, gold:100个, ", ShadowToast.getTextOfLatestToast());

        // An empty placement array clears the maps, so activity 2 now toasts that there is no
        // activity.
        SdkCore.buildPlacementMap("[]");
        NTJniHelper.showGmaeActivity(2);
        assertEquals("当前没有活动", ShadowToast.getTextOfLatestToast());
        // With no active network, the network failure toast appears even though the placements are
        // empty, so the network is checked before the placements.
        shadowOf((android.net.ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NTJniHelper.showGmaeActivity(2);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
