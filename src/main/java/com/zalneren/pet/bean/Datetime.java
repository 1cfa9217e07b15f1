/*
 * Date and time are kept as two separate strings and are not parsed here.
 */
package com.zalneren.pet.bean;

public class Datetime {

	/** "yyyy-MM-dd" */
	private String date;
	/** "HH:mm:ss" */
	private String time;

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
