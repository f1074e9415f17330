package com.dataeye.activity;

/**
 * 活动窗口显示回调接口
 */
public interface DCActivityDialogCallback {
    /* 活动窗口拉起失败(缺失推广值) */
    static final int ERROR_DIALOG_MISS_PLACEMENT = 0;
    /* 活动窗口拉起失败(活动数据拉取异常) */
    static final int ERROR_DIALOG_POP_FAILURE = 1;
    /* 活动窗口拉起失败(网路异常) */
    static final int ERROR_DIALOG_NETWORK_FAILURE = 2;

    /* 窗口显示成功回调 */
    void onDialogShowComplete();

    /* 窗口显示失败回调 */
    void onDialogShowError(int code);
}
