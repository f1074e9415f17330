package com.dataeye.activity;

/**
 * JS接口回调接口
 */
public interface DCActivityExceuteCallback {
    
    /**
     * 开始领取奖励，或兑换码时回调, 
     * @param msg 提示信息
     */
    public void onPreExecute(String msg);
    
    /**
     * 奖励或者兑换码信息获取后回调，返回return为true表示
     * 需要SDK将进游戏的奖励信息进行确定，发送服务器
     * 
     * @param rewardJsonList 奖励信息，兑换码
     * @param activityType 活动类型
     */
    public boolean onPostExecute(String rewardJsonList, int activityType);
    
    /**
     * 进度更新回调
     * @param msg 奖励或者兑换码信息
     */
    public void onProgressUpdate(String msg);
    
}
