/*
 * Holds static references to the two MainActivity variants and an exit marker string, shared
 * across the app.
 */
package cn.valvoto.mall.utils;

import cn.valvoto.mall.activity.MainActivity;

public class Syspara {
	/* 	Type of Screen */
	public static MainActivity screen = null;
	public static cn.valvoto.mall.h.activity.MainActivity screen_h = null;
	public static String activityExit	= "";
}
