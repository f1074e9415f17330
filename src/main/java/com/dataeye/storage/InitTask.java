/*
 * Runs account setup before installed-app details on whatever thread executes it. DeviceInfo.init
 * itself collects device info before loading the UID and account.
 */
package com.dataeye.storage;

import android.content.Context;

import com.dataeye.activity.core.DeviceInfo;

/**
 * AppConfig.init 投递的初始化任务：设备信息、UID与账户，然后是已安装应用
 */
class InitTask implements Runnable {
    private final Context context;

    InitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DeviceInfo.init(context);
        AppConfig.initAppDetail(context);
    }
}
