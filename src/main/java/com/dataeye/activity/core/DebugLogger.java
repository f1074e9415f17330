/*
 * Routes SDK log messages to logcat and to an append-only file on external storage, governed by
 * three static flags. debugMode controls info output and dclogEnabled controls error output.
 * fileLogEnabled, set by checkLogFile when a marker file exists, controls the logSelf family and
 * every file write. File entries are appended to the marker file's own path, so that file doubles
 * as the log.
 */
package com.dataeye.activity.core;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志输出类
 */
public class DebugLogger {

	/**
	 * 开启或关闭调试输出开关
	 */
	public static boolean debugMode = false;
	public static boolean dclogEnabled = false;

	private static boolean fileLogEnabled = false;
	public static boolean enabled = true;

	/**
	 * When the marker file is present, all three outputs turn on. When it is absent, only
	 * fileLogEnabled is cleared; because of the OR below, debugMode and dclogEnabled stay as they
	 * were.
	 */
	public static void checkLogFile(){

		String path = getStorageDir();
		if(TextUtils.isEmpty(path)){
			fileLogEnabled = false;
		} else {
			File file = new File(path+ File.separator + "AbcDEfghijklmnopqrsTuvwxYz.tag");
			if(file.exists()){
				fileLogEnabled = true;
			} else {
				fileLogEnabled = false;
			}
		}

		debugMode = debugMode || fileLogEnabled;
		dclogEnabled = dclogEnabled || fileLogEnabled;
	}

	public static void logSelf(String msg){
		logWithTag("DESelf_Tag", msg);
	}
	/**
	 * logSelf messages are silent unless the marker file was found, since both the logcat and the
	 * file output depend on fileLogEnabled.
	 */
	public static void logWithTag(String tag,String message){
		if(fileLogEnabled){
			Log.e(tag, message + " ");
		}

		if(fileLogEnabled){
			writeLogEntry(tag,message + " ");
		}

	}
	public static void logWithTagError(String tag,String message,Throwable tr){
		if(fileLogEnabled){
			Log.e(tag,message + "\n",tr);
		}

		if(fileLogEnabled){
			writeLogToFile(tag,message + "\n",tr);
		}

	}

	public static void logSelfError(String message, Throwable t){
		logWithTagError("DESelf_Tag", message, t);
	}


	/**需要大家保证真实的环境调试是，AbcDEfghijklmnopqrsTuvwxYz.tag这个文件存在***/
	private static String getStorageDir(){
		File fs = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			fs = Environment.getExternalStorageDirectory();
		}

		// An empty string when storage is not mounted; callers treat that as having no log
		// location.
		return fs != null ? fs.toString() : "";
	}

	/*****************dclog日志***************************/
	/**
	 * DCLOG的输出
	 */
	public static void logDefault(String message) {
		logInfoWithTag("DCLOG", message);
	}


	public static void logInfoWithTag(String tag, String message) {
		if (debugMode) {
			Log.i(tag, message);
		}

		if(fileLogEnabled){
			writeLogEntry(tag,message);
		}

	}


	/**
	 * Logcat always uses the DCLOG tag here, while the file entry keeps the given tag.
	 */
	public static void logErrorWithTag(String tag, String message, Throwable tr) {
		if (dclogEnabled) {
			Log.e("DCLOG", message, tr);
		}

		if(fileLogEnabled){
			writeLogToFile(tag, message, tr);
		}
	}

	public static void logDefaultError(String message, Throwable t){
		logErrorWithTag("DCLOG",message,t);
	}

	public static void logDefaultMessage(String message){
		logErrorWithTag("DCLOG", message, null);
	}

	private static void writeLogEntry(String tag, String message) {
		writeLogToFile(tag, message, null);
	}

	/**
	 * Each entry is one line: a timestamp with pattern yyyy-MM-dd-HH-mm:ss:SSS, the tag and the
	 * message, separated by four spaces. A stack trace follows when a Throwable is given. Nothing
	 * is written when external storage is not mounted.
	 */
	private static void writeLogToFile(String tag, String message, Throwable tr) {
		String dirname = getStorageDir();
		if(TextUtils.isEmpty(dirname)) return;
		String fileName = "AbcDEfghijklmnopqrsTuvwxYz.tag";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA);
		String date = sdf.format(new Date());
		StringBuffer sb = new StringBuffer();
		sb.append(date).append("    ")
				.append(tag).append("    ")
				.append(message).append("\n");

		if (tr != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			sb.append("StackTrace:").append(sw.getBuffer()).append("\n");
		}

		FileWriter fw = null;
		try {
			String path = dirname + File.separator + fileName;
			// The file is opened in append mode, so entries accumulate across runs.
			fw = new FileWriter(path, true);
			fw.write(sb.toString());
			fw.close();
		} catch (Exception e) {

			try{
				fw.close();
			}catch (Exception iex){

			}
		}finally {
			try{
				fw.close();
			}catch (Exception iex){

			}
		}
	}

}
