/*
 * Holds app-wide constants, plus isShowSmall, a mutable static flag that MyBroadcastReceive clears
 * when it swaps the small window for the big one.
 */
package com.zalneren.pet.util;

public class Consts {

	public static final int DATABASEVERSION = 3;
	public static final String PACKAGENAME = "com.zalneren.pet";

	public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
	public static final String SPFILE = "pet";
	public static final String FIRST_PREF = "first_pref";
	public static final String DATE_TIME_FMT = "yyyy-MM-dd HH:mm:ss";
	//是否在显示小窗口
	public static boolean isShowSmall = false;

}
