/*
 * Connects the game's native code to Android and SDK services through static methods and shared
 * static state. init(Context) must first store the Activity, because several calls cast mContext
 * to Activity. Login starts at payHandler message 0, which sets up GameInterface; on a
 * continue-login result it stores the name in myName, and toCHandler passes it to native code one
 * second later. Billing, exit, screenshot sharing, device and carrier queries and event pages
 * report back through the native methods declared here, such as sendSuccess, sendFail,
 * shareComplete, rewardPropByType and activityCallback. Billing and event pages are posted to the
 * UI thread with runOnUiThread.
 */
package com.nt.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.dataeye.DCAgent;
import com.dataeye.activity.DCActivityAgent;
import com.dataeye.activity.DCActivityConfig;
import com.dataeye.activity.DCActivityDialogCallback;
import com.dataeye.activity.DCActivityExceuteCallback;
import com.dataeye.activity.DCActivityExceuteJsBridge;
import com.galbedex.puzzle.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class NTJniHelper {
	private static Handler mHandler;
	public static void init(Handler h) {
		mHandler = h;
	}
	
	/**
	 * Shared by every method here; buy, showGmaeActivity, exitGame's confirm callback and
	 * payHandler's message 0 cast it to Activity, so init must receive an Activity before those
	 * run.
	 */
	static Context mContext = null;
	public static void init(Context c) {
		mContext = c;
	}
	
    /**
     * Holds the user name from the most recent continue-login result; it stays empty until then
     * and is read when toCHandler runs.
     */
    static String myName = "";
    /**
     * Does not log in here: it posts message 0 to payHandler, so GameInterface setup runs on that
     * handler's looper, the thread that initialised this class.
     */
    public static void registerName()
    {
    	payHandler.sendEmptyMessage(0);
    }
    
    public static native void toRegisterName(String name);
    
    public static native void rewardPropByType(int type,int num);
    
    static int m_payidx = 0;
    
    /**
     * Any message, whatever its what value, forwards the current myName to native code; payHandler
     * posts to it one second after a continue-login result.
     */
    static Handler toCHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		NTJniHelper.toRegisterName(myName);
    	}
    };
    
    
    /**
     * 根据设备号和SIM卡序列号生成唯一标识
     */
    public static String getImei(){
        // The UUID is built from the hash codes of the device id and the SIM serial. The "" +
        // prefix turns a null return into the text "null", so the result is never null and two
        // nulls always give the same UUID.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);   
    
        final String tmDevice, tmSerial; 
        tmDevice = "" + tm.getDeviceId(); 
        tmSerial = "" + tm.getSimSerialNumber(); 
 
        UUID deviceUuid = new UUID(tmDevice.hashCode(), tmSerial.hashCode());
        return deviceUuid.toString();
    }
    
    /**
     * 把当前场景截图另存为PNG到SD卡，并通知本地层
     */
    public static void GetandSaveCurrentImage() {
    	// The copy is always written under the fixed name Screen_1.png, so each call overwrites
    	// the previous file.
    	Bitmap bitmap = BitmapFactory.decodeFile("/data/data/com.galbedex.puzzle/files/MyCurScene.jpg");
    	try {
    		String savePath = getSDCardPath() + "/Demo/ScreenImages";
    		File path = new File(savePath);
    		String filepath = savePath + "/Screen_1.png";
    		File file = new File(filepath);
    		// The directory is created before createNewFile, because that call fails when the
    		// parent does not exist.
    		if (!path.exists()) {
    			path.mkdirs();
    		}
    		if (!file.exists()) {
    			file.createNewFile();
    		}
    		// try-with-resources closes the stream even if compress throws; PNG is lossless, so
    		// the quality value 90 has no effect.
    		try (FileOutputStream fos = new FileOutputStream(file)) {
    			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
    			fos.flush();
    		}
    		Log.d("tag", filepath);
    		// Native code gets the path only after the write has finished. Any exception skips
    		// this call and is only printed.
    		shareComplete(filepath);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static String getSDCardPath() {
    	File sdcardDir = null;
    	// Returns the external storage root only when its state is MEDIA_MOUNTED.
    	boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (sdcardExist) {
    		sdcardDir = Environment.getExternalStorageDirectory();
    	}
    	return sdcardDir.toString();
    }
    
    /**
     * 获取运营商类型：1 移动，2 联通，3 电信，0 未知
     */
    public static int getPhoneSim() {
    	TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	// The SIM operator code is compared with fixed values: three codes give 1, one gives 2 and
    	// one gives 3, and a null or unmatched code gives 0. For example, "46001" returns 2.
    	String operator = telManager.getSimOperator();
    	if (operator != null) {
    		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
    			Log.d("TAG", "中国移动");
    			return 1;
    		}
    		if (operator.equals("46001")) {
    			Log.d("TAG", "中国联通");
    			return 2;
    		}
    		if (operator.equals("46003")) {
    			Log.d("TAG", "中国电信");
    			return 3;
    		}
    	}
    	return 0;
    }
    
	private static final int RQF_PAY = 1;
	/**
	 * Dispatches on msg.what. Message 1 re-posts message 0 and shows msg.obj as a toast, so obj
	 * must be non-null. Message 2 logs obj as a String. Message 0 initialises GameInterface with
	 * the Activity and installs the login callback. Other values are ignored.
	 */
	private static Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				payHandler.sendEmptyMessage(0);
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Log.d("TAG", "支付宝返回结果："+((String)msg.obj).toString());
				break;
			case 0:
				GameInterface.initializeApp((Activity)mContext);
				GameInterface.setActivityCallback((Activity)mContext, new GameInterface.IActivityCallback() {

					@Override
					public void onResult(int resultCode, String userName) {
						// Only -3 (login cancelled, toast only) and 999 (continue login) are
						// handled; any other code does nothing.
						if(resultCode == -3) {
							//登录取消
							Toast.makeText(mContext, "登录取消", Toast.LENGTH_LONG).show();
						}
						// 用户选择继续登录游戏
						if(resultCode == 999) {
							myName = userName;
							
							// The name reaches native code about one second later through
							// toCHandler, not from inside this callback.
							toCHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				});
				break;
			}
		}
	};

	public static void initZFB(int position, String sell, String privateKey) {
	}

	private static String getSignType() {
		// Produces sign_type="RSA", quoting the value in the same key="value" style that
		// getNewOrderInfo uses.
		return "sign_type=" + '"' + "RSA" + '"';
	}

	private static String getJson(String str) {
		if (str != null && str.startsWith("\uFEFF")) {
			str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
		}
		return str;
	}


	
	/**
	 * Pairs are joined as key="value"&key="value"; each append closes the previous quote before
	 * opening the next key, and the final append closes the last value. The price is written as
	 * the raw int, and the URLs go through the default-charset URLEncoder overload.
	 */
	private static String getNewOrderInfo(int price, String seller) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(getOutTradeNo());
		sb.append("\"&subject=\"");
		sb.append("流氓兔酷跑充值");
		sb.append("\"&body=\"");
		sb.append("欢迎充值");
		sb.append("\"&total_fee=\"");
		sb.append(price);
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode("http://notify.example/index.jsp"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");		//支付类型
		sb.append("\"&seller_id=\"").append(seller);	//实际收款的支付宝账号
		sb.append("\"&it_b_pay=\"").append("1m");	//支付宝自动关闭时间  1m为1分钟
		sb.append("\"");

		return new String(sb);
	}
	
		
	public static String cityContent = null;

	private static String getOutTradeNo() {
		// The key is ten date digits followed by a random int, and only the first 15 characters
		// are kept. For example, "0315142530" plus "-123456789" gives "0315142530-1234". The int
		// can be negative, so a minus sign may appear in the result.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	
	public static native void isMsgSend(int msg);
	private static native void sendMsgComplete(int msg, int _payidx);
	private static native void shareComplete(String filepath);
	
    /**
     * buy indexes payCodes and props_name with the same idx, so only 0 to 3 reach a pay code.
     */
    static String[]payCodes=new String[]{"100015003","100015004","100015001","100015002"};
    static String[]price=new String[]{"006","002","003","004","005","001","007"};
    static String[] props_name = new String[]{"复活", "600金币", "1320金币", "2880金币", "3900金币", "新手基金", "体力全满"};
	
	public static void exitGame()
	{
		// Confirming the exit reports it to DCAgent, finishes the Activity and then ends the
		// process with System.exit(0). Cancelling only shows a toast.
		GameInterface.exit(mContext, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				DCAgent.onKillProcessOrExit();
				((Activity) mContext).finish();
				System.exit(0);
			}
			
			@Override
			public void onCancelExit() {
				Toast.makeText(mContext, "取消退出", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reads versionName from the PackageInfo of this app's own package, found with flags 0.
	 */
	public static String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(
			mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	public static void buy(final int idx)
	{
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The pay code for idx is billed on the UI thread. Result 1 calls sendSuccess,
					// including when obj is "10" (SMS billing timeout), while result 2 and every
					// other code call sendFail. Each case shows its own toast.
					GameInterface.doBilling(mContext, true, true, payCodes[idx], null, new GameInterface.IPayCallback() {
						@Override
						public void onResult(int resultCode, String billingIndex, Object obj) {
							String result = "";
							switch (resultCode) {
							case 1:
								// Result 1 calls obj.toString(), so the callback must supply a
								// non-null obj for that code.
								if("10".equals(obj.toString()))
									result = "短信计费超时";//短信计费超时数值为10
								else
									result="购买道具：["+props_name[idx]+"] 成功！";
								sendSuccess();
								break;
							case 2:
								result="购买道具：["+props_name[idx]+"] 失败！";
								sendFail();
								break;
							default:
								sendFail();
								result="购买道具：["+props_name[idx]+"] 取消！";
								break;
							}
							Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
	}
	
	
	public static native void sendSuccess();
	public static native void sendFail();
	public static native void activityCallback (int arg0,int arg1);
	
    /**
     * 显示GameActivity的方法
     */
	public static void showGmaeActivity(final int type){
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both page types share this layout: full screen, centred, fade animation, content
				// 670 wide and 260 high, with the top margin set to a quarter of the screen height
				// in dip. The back button sits a further eighteenth lower; for a 720 dip screen
				// that gives 180 and 220.
				DCActivityConfig size_config = new DCActivityConfig(mContext);
				// 设置动画
				size_config.setAnimationType(DCActivityConfig.WinAnimType.Fade);
				// 设置页面大小（居中弹出框）
				size_config.setSize(DCActivityConfig.WinSize.FullScreen);
				// 对齐方式
				size_config.setGravity(Gravity.CENTER);
				// 设置页面高度
				size_config.setContentView_height(260);
				// 设置页面上边距
				size_config.setContentView_topMargin(size_config.getScreenHeightDip()/4);
				// 设置页面宽度
				size_config.setContentView_width(670);
				// 设置弹出框的背景Res id
				size_config.setWin_bgResid(R.drawable.grey_bg);
				// 设置返回键上边距
				size_config.setBackButton_topMargin(size_config.getScreenHeightDip()/4 + size_config.getScreenHeightDip()/18);
				// 设置返回键左边距
				size_config.setBackButton_leftMargin(20);
				
				// Type 1 opens the "add_power" activity page, type 2 opens the redeem-code page,
				// and any other value does nothing.
				switch (type) {
				case 1:
					// 设置关闭按钮右边距
					size_config.setCloseButton_rightMargin(20);
					// 设置关闭按钮上边距
					size_config.setCloseButton_topMargin(size_config.getScreenHeightDip()/4 + 5);
					
					// 展示页面（免登陆活动）
					DCActivityAgent.showActivity((Activity) mContext,"add_power",
							size_config,
							new DCActivityExceuteCallback() {
								
								/**
	                              * 用户执行的奖励
	                              * @param rewardJsonList 奖励列表json
	                              * @param actType 奖励类型
	                              */
								@Override
								public boolean onPostExecute(String rewardJsonList, int actType) {
									// Reward entries are read here only when actType is the reward
									// type. A parse error is printed, and whatever the case, the
									// page is closed and true is returned.
									if(actType==DCActivityExceuteJsBridge.ACT_TYPE_REWARD){
										try {
											
											JSONArray rewardList = new JSONArray(rewardJsonList);
											String s = "";
											for(int i=0;i<rewardList.length();i++){
												String name = rewardList.getJSONObject(i).getString("reward_name");
												int num = rewardList.getJSONObject(i).getInt("reward_num");
												s += name + ":" + num + "个" +", ";
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									DCActivityAgent.closeActivity((Activity)mContext);
									return true;
								}

								/**
	                              * 用户开始执行奖励
	                              */
								@Override
								public void onPreExecute(String msg) {
								}

								/**
	                              * 用户正在执行奖励
	                              */
								@Override
								public void onProgressUpdate(String msg) {
								}
							}, new DCActivityDialogCallback() {
								
								@Override
								public void onDialogShowError(int error) {
								}

								/**
	                              * 活动展示页面成功之后，会回调该方法
	                              */
								@Override
								public void onDialogShowComplete() {
									// Signals native code with (2, 1) once the page has been
									// shown.
									activityCallback(2, 1);
								}
							}
					);
					break;
				case 2:
					
					// 设置关闭按钮右边距
					size_config.setCloseButton_rightMargin(20);
					// 设置关闭按钮上边距
					size_config.setCloseButton_topMargin(size_config.getScreenHeightDip()/4 + 25);
					DCActivityAgent.showActivityForRedeemCode((Activity) mContext, size_config, new DCActivityExceuteCallback() {
									
									/**
		                              * 用户正在执行奖励
		                              */
									@Override
									public void onProgressUpdate(String msg) {
										
									}
									
									/**
		                              * 用户执行的奖励
		                              * @param rewardJsonList 奖励列表json，为null或""表示没有奖励
		                              * @param activityType 奖励类型
		                              */
									@Override
									public boolean onPostExecute(String rewardJsonList, int activityType) {
										// A null or empty reward list shows a toast and returns
										// false without any parsing.
										if(rewardJsonList==null || rewardJsonList.equals("")){
											Toast.makeText(mContext, "当前没有奖励领取", Toast.LENGTH_LONG).show();
											return false;
										}else
										try {
											
											JSONArray rewardList = new JSONArray(rewardJsonList);
											String s = "";
											for(int i=0;i<rewardList.length();i++){
												// Each reward_pkgid maps to a native reward type:
												// prop1 to prop4 map to 1 to 4, spower to 5, bpower
												// to 6 and gold to 10. Unknown ids are still listed
												// in the toast but grant nothing. For example,
												// {"reward_pkgid":"gold","reward_num":50} calls
												// rewardPropByType(10, 50).
												String name = rewardList.getJSONObject(i).getString("reward_pkgid");
												int num = rewardList.getJSONObject(i).getInt("reward_num");
												s += name + ":" + num + "个" +", ";
												if (name.equals("prop1")) {
													rewardPropByType(1,num);
												} else if (name.equals("prop2")) {
													rewardPropByType(2,num);
												} else if (name.equals("prop3")) {
													rewardPropByType(3,num);
												} else if (name.equals("prop4")) {
													rewardPropByType(4,num);
												} else if (name.equals("spower")) {
													rewardPropByType(5,num);
												} else if (name.equals("bpower")) {
													rewardPropByType(6,num);
												} else if (name.equals("gold")) {
													rewardPropByType(10,num);
												}
											}
											Toast.makeText(mContext, "成功领取"+s, Toast.LENGTH_LONG).show();
										} catch (JSONException e) {
											// A JSON error stops the loop, so rewards granted
											// before the bad entry stay granted and no success
											// toast appears; true is still returned.
											e.printStackTrace();
										}
										return true;
									}
									
									/**
		                              * 用户开始执行奖励
		                              */
									@Override
									public void onPreExecute(String msg) {
										
									}
								}, new DCActivityDialogCallback() {
									
									@Override
									public void onDialogShowError(int error) {
										// Only these three error codes show a toast; any other
										// code is silent.
										if (error == DCActivityDialogCallback.ERROR_DIALOG_MISS_PLACEMENT) {
											Toast.makeText(mContext, "当前没有活动", Toast.LENGTH_LONG)
													.show();
										} else if (error == DCActivityDialogCallback.ERROR_DIALOG_POP_FAILURE) {
											Toast.makeText(mContext, "弹出框程序错误", Toast.LENGTH_LONG)
													.show();
										} else if (error == DCActivityDialogCallback.ERROR_DIALOG_NETWORK_FAILURE) {
											Toast.makeText(mContext, "网络连接失败",
													Toast.LENGTH_LONG).show();
										}
									}

									@Override
									public void onDialogShowComplete() {
									}
								});
					break;

				default:
					break;
				}
			}
		});
	}

}
