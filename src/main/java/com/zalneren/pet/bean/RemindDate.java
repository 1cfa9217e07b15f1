/*
 * Immutable result of finding a reminder time in a sentence.
 */
package com.zalneren.pet.bean;

/**
 * 一句话中找到的提醒时间
 */
public class RemindDate {

	/** 时间在文字中开始的位置 */
	private int startIndex;
	/** 时间的文字 */
	private String remindDate;
	/**
	 * Epoch milliseconds of the reminder, built by AchieveDate with seconds and milliseconds set
	 * to zero.
	 */
	private long longRemindDate;

	public RemindDate(int startIndex, String remindDate, long longRemindDate) {
		this.startIndex = startIndex;
		this.remindDate = remindDate;
		this.longRemindDate = longRemindDate;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public String getRemindDate() {
		return remindDate;
	}

	public long getLongRemindDate() {
		return longRemindDate;
	}
}
