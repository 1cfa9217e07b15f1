/*
 * Formats epoch millis as date strings and parses date strings back. Each call builds a new
 * SimpleDateFormat with the China locale in the device time zone.
 */
package com.zalneren.pet.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成毫秒, 不能解析时为0
	 */
	public static long getStringDate2Long(String date) {
		return parse(Consts.DATE_TIME_FMT, date);
	}

	/**
	 * 闹铃日期加时间 "yyyy-MM-dd HH:mm" 转成毫秒, 不能解析时为0
	 */
	public static long getAlarmFirstTime(String date) {
		return parse("yyyy-MM-dd HH:mm", date);
	}

	/** 今天的日期, 如 "2015年12月25日 星期五" */
	public static String longDate2String(long time) {
		// Locale.CHINA makes EEEE produce Chinese weekday names.
		return format("yyyy年M月d日 EEEE", time);
	}

	/** 完整的日期时间 "yyyy-MM-dd HH:mm:ss" */
	public static String longDate2String2(long time) {
		return format(Consts.DATE_TIME_FMT, time);
	}

	/** 日期 "yyyy-MM-dd" */
	public static String longDate2String3(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 时间 "HH:mm" */
	public static String longDate2String5(long time) {
		return format("HH:mm", time);
	}

	private static String format(String pattern, long time) {
		// A fresh formatter is built on each call, because one SimpleDateFormat must not be used
		// from several threads at once.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static long parse(String pattern, String date) {
		try {
			// Parsing is lenient by default, so an out-of-range field such as minute 75 rolls over
			// into the next hour instead of failing.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
