/*
 * Static entry points an app calls to start the SDK and open activity or redeem-code windows.
 * Every call is forwarded to SdkCore, and only initialization catches exceptions, so a failure
 * there is logged through DebugLogger instead of reaching the caller. The window calls take an
 * optional DCActivityConfig and two optional callbacks, and each overload passes null for whatever
 * it omits. The redeem-code variants use the fixed placement "_DE_EXCODE".
 */
package com.dataeye.activity;

import android.app.Activity;
import android.content.Context;

import com.dataeye.activity.core.DebugLogger;
import com.dataeye.activity.core.SdkCore;

/**
 * 活动SDK对外使用接口
 */
public class DCActivityAgent {
	/**
	 * 初始化SDK
	 */
	public static void initWithAppIdAndChannelId(Context context, String appid, String channel) {
		// Any exception from SdkCore.init is caught and logged, so a bad app id or channel does
		// not crash the host app; the caller learns of the failure only through the log.
		try {
			SdkCore.init(context, appid, channel);
		} catch (Exception e) {
			DebugLogger.logDefaultError("DataEye SDK init error , reason:" + e.getMessage(), e);
		}
	}

	/**
	 * 显示活动窗口，用于领取活动奖励
	 * 
	 * @param context
	 * @param placement
	 */
	public static void showActivity(Activity context, String placement) {
		SdkCore.showActivity(context, placement, null,null,null);

	}
	/**
	 * 显示活动窗口，并可以对其窗口进行个性化配置。
	 * 
	 * @param context
	 * @param placement
	 * @param winConfig
	 */
	public static void showActivity(Activity context, String placement, DCActivityConfig winConfig) {
		SdkCore.showActivity(context, placement, winConfig,null,null);
	}

	public static void showActivity(Activity context, String placement, DCActivityConfig winConfig,DCActivityExceuteCallback callBack,DCActivityDialogCallback dialogCallBack) {
		SdkCore.showActivity(context, placement, winConfig,callBack,dialogCallBack);
	}

	/**
	 * 显示兑换码窗口，用于领取活动奖励,默认界面参数配置
	 * 
	 * @param context
	 */
	public static void showActivityForExchangeCode(Activity context) {
		// This uses the same placement as showActivityForRedeemCode, so both methods open the same
		// window.
		SdkCore.showActivity(context, "_DE_EXCODE", null,null,null);
	}

	/**
	 * 显示兑换码窗口，用于领取活动奖励,可以传入界面参数设置
	 * 
	 * @param context
	 * @param winConfig
	 *            可以对窗口进行个性化配置。
	 */
	public static void showActivityForRedeemCode(Activity context, DCActivityConfig winConfig) {
		SdkCore.showActivity(context, "_DE_EXCODE", winConfig,null,null);
	}

	public static void showActivityForRedeemCode(Activity context, DCActivityConfig winConfig,DCActivityExceuteCallback callBack,DCActivityDialogCallback dialogCallBack) {
		SdkCore.showActivity(context, "_DE_EXCODE", winConfig,callBack,dialogCallBack);
	}

	/**
	 * 开启或关闭调试输出开关，上线时可关闭
	 */
	public static void setDebugMode(boolean enable) {
		// Only the Log.i output in DebugLogger.logInfoWithTag reads this flag. A later
		// DebugLogger.checkLogFile call can set it back to true when the marker file exists.
		DebugLogger.debugMode = enable;
	}

	public static void autoReward(Activity context, String placement, DCActivityExceuteCallback callBack) {
		SdkCore.autoReward(context, placement, callBack);
	}

	public static native void activityBegin(String placement);

	public static native void activityDoing(String placement);

	public static native boolean activityEnd(String placement, int activityResult);

	/**
	 * 关闭当前的活动窗口
	 * 
	 * @param context
	 */
	public static void closeActivity(Activity context) {
		SdkCore.scheduleOnUi(context);
	}
}
