/*
 * Runs the game as a Cocos2d-x activity: it sets up a GL surface with a stencil buffer, loads the
 * native library, checks for OpenGL ES 2.0 on create, then initializes GameInterface,
 * ShareSDKUtils, DCAgent, DCActivityAgent, NTJniHelper and DCActivityUpdate on the UI thread.
 * Resume and pause report to DCAgent, and take and release a screen-dim wake lock.
 */
package com.galbedex.puzzle;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.sharesdk.ShareSDKUtils;

import com.dataeye.DCAgent;
import com.dataeye.activity.DCActivityAgent;
import com.dataeye.activity.DCActivityUpdate;
import com.dataeye.activity.DCActivityUpdateListener;
import com.dataeye.activity.core.SdkUtil;
import com.nt.common.NTJniHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HelloCpp extends Cocos2dxActivity{
    public static int tag;
    public static String cityName;
    public String nlatitude, nlontitude;

    public static Vibrator mVibrator; // 振动，声明

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // HelloCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compare in OpenGL ES
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is version 2.0.
        boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        // On an unsupported device the dialog is shown over an empty TextView, and the setup below
        // still runs.
        if (!supportsEs2) {
            publicShow(this, "抱歉，您的手机不支持OpenGL ES 2.0专业库，无法运行游戏，推荐尝试升级系统");
            TextView tv = new TextView(this);
            setContentView(tv);
        }
        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once, not
        // later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInterface.initializeApp(HelloCpp.this);
                ShareSDKUtils.prepare();
                DCAgent.setVersion(SdkUtil.getAppVersionName(HelloCpp.this));
                DCAgent.setReportMode(1);
                // After the app id and channel, the DCActivityUpdate setters fill in server,
                // version, account and role before update is called.
                DCActivityAgent.initWithAppIdAndChannelId(HelloCpp.this, "YOUR_DATAEYE_APP_ID",
                        "puzzle_001");
                NTJniHelper.init(HelloCpp.this);
                DCActivityUpdate.getInstance().setGameServer("GameServer1");
                DCActivityUpdate.getInstance().setGameVersion("1.0");
                DCActivityUpdate.getInstance().setAccountId("puzzle");
                DCActivityUpdate.getInstance().setAccountLevel(6);
                DCActivityUpdate.getInstance().setRoleId("role1");
                DCActivityUpdate.getInstance().setRoleType("法师");
                DCActivityUpdate.getInstance().setRoleLevel(4);
                DCActivityUpdate.getInstance().setRoleRace("race1");
                // Both callbacks are empty, so update results and errors are ignored.
                DCActivityUpdate.getInstance().update(new DCActivityUpdateListener() {

                    @Override
                    public void onUpdateError(String message) {

                    }

                    @Override
                    public void onUpdateComplete() {

                    }
                });
            }
        });

    }

    /**
     * 申明对话框
     *
     * @param context
     * @param des
     */
    public void publicShow(Context context, String des) {

        // Confirming finishes the activity and then ends the whole process with System.exit.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(des)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                }).show();

    }

    static {
        // Loads the hellocpp native library when the class is first initialized, before any
        // instance's onCreate.
        System.loadLibrary("hellocpp");
    }

    private PowerManager.WakeLock mWakeLock;

    // 初始化定位对象
    private void InitLocation() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private int forTag = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DCAgent.onResume(this);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is made on every resume; the screen-dim level keeps the screen on,
        // dimmed, while the game is in front.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
        // Releases the lock taken in the last onResume, so the screen can turn off while paused.
        if (null != mWakeLock) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
