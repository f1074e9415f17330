/*
 * Callback pair through which an activity update reports success or an error message.
 */
package com.dataeye.activity;

/**
 * 活动更新完成回调接口
 */
public interface DCActivityUpdateListener {

    void onUpdateComplete();

    void onUpdateError(String message);
}
