/*
 * Public statistics entry point: onResume initializes the configuration once and stamps a session
 * start in SdkCore. onPause and onKillProcessOrExit add the elapsed time to
 * SdkCore.sessionDurationMs and start an asynchronous upload. setVersion must run before the first
 * onResume, because the version is read only when initialization happens.
 */
package com.dataeye;

import android.content.Context;
import android.os.ConditionVariable;

import com.dataeye.activity.core.DBAsyncUtil;
import com.dataeye.activity.core.InvokeCounter;
import com.dataeye.activity.core.SdkCore;
import com.dataeye.storage.AppConfig;
import com.dataeye.storage.SessionController;

/**
 * 统计SDK对外接口：版本、上报模式和会话时长
 */
public class DCAgent {

    private static String version = "";

    public static void setVersion(String version) {
        InvokeCounter.addInvoke("DCAgent_setVersion");
        DCAgent.version = version;
    }

    /**
     * 1：使用UID对应的账户，其他：默认账户
     */
    public static void setReportMode(int mode) {
        SessionController.sessionMode = mode;
    }

    /**
     * 会话开始；首次调用时初始化，appId和channelId取自AndroidManifest.xml的DC_APPID、DC_CHANNEL
     */
    public static void onResume(Context context) {
        InvokeCounter.addInvoke("DCAgent_onResume");
        // Later resumes skip init while AppConfig.initialized is true.
        if (!AppConfig.initialized) {
            AppConfig.init(context, null, null, version);
        }
        SdkCore.sessionStartTime = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        InvokeCounter.addInvoke("DCAgent_onPause");
        endSession();
    }

    public static void onKillProcessOrExit() {
        InvokeCounter.addInvoke("DCAgent_onKillProcessOrExit");
        endSession();
        // 进程随即退出：等数据库线程执行完上传再返回
        final ConditionVariable uploaded = new ConditionVariable();
        // A Handler runs posts in order, so this runnable opens the condition only after
        // everything queued before it on the database thread has run.
        DBAsyncUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                uploaded.open();
            }
        });
        uploaded.block();
    }

    // 累计会话时长并上传
    private static void endSession() {
        // The zero check and reset stop a pause followed by an exit from counting twice. For
        // example, resume at 1000 ms and pause at 4000 adds 3000 and sets the start to 0; the exit
        // then adds nothing but still uploads.
        if (SdkCore.sessionStartTime > 0) {
            SdkCore.sessionDurationMs += System.currentTimeMillis() - SdkCore.sessionStartTime;
            SdkCore.sessionStartTime = 0;
        }
        SdkCore.uploadAsync(false);
    }
}
