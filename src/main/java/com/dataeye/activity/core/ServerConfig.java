/*
 * Static host and on/off switch for a custom server; both are public and can be changed at run
 * time.
 */
package com.dataeye.activity.core;

/**
 * 是否使用自定义服务器
 *
 */
public class ServerConfig {

	public static String host = "rd.play.statshost.example";
	public static boolean enabled = false;
}
