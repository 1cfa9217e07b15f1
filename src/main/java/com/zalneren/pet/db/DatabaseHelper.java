/*
 * Opens the app's SQLite database through one shared ORMLite helper built from the application
 * context. It creates the alarm table on first open and rebuilds it on upgrade. getAlarmDao caches
 * the Dao so all callers share one instance.
 */
package com.zalneren.pet.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.util.Consts;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "pet.db";

	private static DatabaseHelper mInstance;

	private Dao<Alarm, Long> alarmDao;

	/**
	 * Needs PetApplication.onCreate to have run first, because getInstance is read here.
	 */
	private DatabaseHelper() {
		super(PetApplication.getInstance().getApplicationContext(), DATABASE_NAME, null,
				Consts.DATABASEVERSION);
	}

	public static synchronized DatabaseHelper getDatabaseHelper() {
		if (mInstance == null) {
			mInstance = new DatabaseHelper();
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Failures are rethrown unchecked, so opening the database fails instead of going on
			// without the table.
			TableUtils.createTable(connectionSource, Alarm.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// An upgrade drops the alarm table together with its rows, ignoring errors if the
			// table is missing, then recreates it empty.
			TableUtils.dropTable(connectionSource, Alarm.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Synchronized so that concurrent first calls create only one Dao; a creation failure is
	 * rethrown unchecked.
	 */
	public synchronized Dao<Alarm, Long> getAlarmDao() {
		if (alarmDao == null) {
			try {
				alarmDao = getDao(Alarm.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return alarmDao;
	}
}
