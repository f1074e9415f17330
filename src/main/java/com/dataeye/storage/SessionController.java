/*
 * Keeps the report mode, set by DCAgent.setReportMode, in a shared static. requestActivation
 * forwards to SdkCore.uploadAsync and passes device as its flag.
 */
package com.dataeye.storage;

import com.dataeye.activity.core.SdkCore;

/**
 * 上报模式与激活请求
 */
public class SessionController {
    /* 1：使用UID对应的账户，其他：默认账户 */
    public static int sessionMode = 0;

    /**
     * 请求上传激活信息；未激活时上传数据带有激活时间，上传成功后保存
     */
    public static void requestActivation(boolean device) {
        SdkCore.uploadAsync(device);
    }
}
