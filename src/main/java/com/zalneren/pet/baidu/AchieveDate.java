/*
 * Finds the first clock time in a sentence with a regular expression, shifted by a day word if one
 * comes before it. It returns the position, the matched text and the epoch millis as a RemindDate.
 */
package com.zalneren.pet.baidu;

import com.zalneren.pet.bean.RemindDate;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从一句话中找出提醒时间, 如 "明天下午3点20分"
 */
public class AchieveDate {

	private static final String[] DAYS = { "今天", "明天", "后天" };
	private static final Pattern TIME = Pattern.compile("(上午|下午|晚上)?(\\d{1,2})点((\\d{1,2})分|半)?");

	/**
	 * @return 找到的时间, 没有"N点"时为null; 没有日子时为今天
	 */
	public static RemindDate getLateDay(String text) {
		Matcher time = TIME.matcher(text);
		if (!time.find()) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		int start = time.start();
		String dayText = "";
		for (int i = 0; i < DAYS.length; i++) {
			int index = text.indexOf(DAYS[i]);
			// Only a day word placed before the time counts. The array index is the number of days
			// to add, and the reported start moves back to the day word.
			if (index >= 0 && index < time.start()) {
				calendar.add(Calendar.DAY_OF_MONTH, i);
				start = index;
				dayText = DAYS[i];
				break;
			}
		}
		int hour = Integer.parseInt(time.group(2));
		// Any period word other than the first one in the pattern moves hours below 12 into the
		// afternoon, so hour 3 with the second period word gives 15.
		if (time.group(1) != null && !time.group(1).equals("上午") && hour < 12) {
			hour += 12;
		}
		int minute = 0;
		if (time.group(4) != null) {
			minute = Integer.parseInt(time.group(4));
		} else if (time.group(3) != null) {
			minute = 30;
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new RemindDate(start, dayText + time.group(), calendar.getTimeInMillis());
	}
}
