/*
 * Wraps an ORMLite Dao for Alarm rows and turns each SQLException into a logged stack trace, so
 * callers never see a checked exception. Writes fail quietly, a lookup by id gives null, and list
 * queries give an empty list. An empty result can therefore mean either that no rows match or that
 * the database failed.
 */
package com.zalneren.pet.dao;

import com.j256.ormlite.dao.Dao;
import com.zalneren.pet.bean.Alarm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 闹铃表的读写; 出错时记下日志, 查询返回空列表
 */
public class AlarmDao {

	private Dao<Alarm, Long> dao;

	public AlarmDao(Dao<Alarm, Long> dao) {
		this.dao = dao;
	}

	public void addAlarm(Alarm alarm) {
		try {
			dao.create(alarm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAlarmById(long alarmid) {
		try {
			dao.deleteById(alarmid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 没有时为null */
	public Alarm getAlarmById(long alarmid) {
		try {
			return dao.queryForId(alarmid);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<Alarm> getAllAlarm() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Alarm>();
		}
	}

	public List<Alarm> getAlarmByType(int alarmtype) {
		// alarmtype is an int column, so the value is passed unchanged.
		return getAlarmBy("alarmtype", alarmtype);
	}

	/** enable 存为文字 "1" 或 "0" */
	public List<Alarm> getAlarmByEnable(int enable) {
		// Converts the int to text to match the String column, so 1 queries for "1".
		return getAlarmBy("enable", String.valueOf(enable));
	}

	private List<Alarm> getAlarmBy(String column, Object value) {
		try {
			return dao.queryForEq(column, value);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Alarm>();
		}
	}
}
