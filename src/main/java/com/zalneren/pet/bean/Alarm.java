/*
 * ORMLite entity for the alarm table; each persisted field is a column, and the getters and
 * setters are how DAOs and screens read and change a row. The flags are stored as text, so
 * comparisons must use strings such as "1", not ints.
 */
package com.zalneren.pet.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 闹铃
 */
@DatabaseTable(tableName = "alarm")
public class Alarm {

	/**
	 * The database fills this in on create, so a new Alarm holds 0 here until AlarmDao.addAlarm
	 * stores it.
	 */
	@DatabaseField(generatedId = true)
	private long alarmid;
	/** 第一次响铃时间 */
	@DatabaseField
	private long firsttime;
	/** 0 提醒, 4 节日 */
	@DatabaseField
	private int alarmtype;
	/** "1" 每周重复 */
	@DatabaseField
	private String isrepeating = "0";
	/** 重复的星期, 二进制从右到左为周一到周日 */
	@DatabaseField
	private String repeatingcycle = "0";
	/** "1" 启用, "0" 停用 */
	@DatabaseField
	private String enable;
	@DatabaseField
	private String bellname;
	/** 铃声路径, 数字时为raw资源id */
	@DatabaseField
	private String bellurl;
	@DatabaseField
	private String message;

	public long getAlarmid() {
		return alarmid;
	}

	public long getFirsttime() {
		return firsttime;
	}

	public void setFirsttime(long firsttime) {
		this.firsttime = firsttime;
	}

	public void setAlarmtype(int alarmtype) {
		this.alarmtype = alarmtype;
	}

	public String getIsrepeating() {
		return isrepeating;
	}

	public void setIsrepeating(String isrepeating) {
		this.isrepeating = isrepeating;
	}

	public String getRepeatingcycle() {
		return repeatingcycle;
	}

	/**
	 * Expects the weekday mask as a binary string. For example, "101" marks Monday and Wednesday.
	 */
	public void setRepeatingcycle(String repeatingcycle) {
		this.repeatingcycle = repeatingcycle;
	}

	/**
	 * enable has no default, so it is null until setEnable is called, unlike isrepeating and
	 * repeatingcycle, which start as "0".
	 */
	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setBellname(String bellname) {
		this.bellname = bellname;
	}

	public String getBellurl() {
		return bellurl;
	}

	public void setBellurl(String bellurl) {
		this.bellurl = bellurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Lists every column, including the message, for logging.
	 */
	@Override
	public String toString() {
		return "Alarm [alarmid=" + alarmid + ", firsttime=" + firsttime + ", alarmtype=" + alarmtype
				+ ", isrepeating=" + isrepeating + ", repeatingcycle=" + repeatingcycle + ", enable="
				+ enable + ", bellname=" + bellname + ", bellurl=" + bellurl + ", message=" + message + "]";
	}
}
