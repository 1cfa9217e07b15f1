/*
 * Pairs a Datetime with the text of the reminder.
 */
package com.zalneren.pet.bean;

/**
 * 提醒: 时间和内容
 */
public class Schedule {

	private Datetime datetime;
	private String content;

	public Datetime getDatetime() {
		return datetime;
	}

	public String getContent() {
		return content;
	}
}
