/*
 * Shows the saved alarms as a plain list when the activity is created. It first sends a broadcast
 * to MyBroadcastReceive, then reads every Alarm row through AlarmDao and turns each one into a
 * two-line text: the message, then the first ring time and the repeat cycle.
 */
package com.zalneren.pet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalneren.pet.R;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.receiver.MyBroadcastReceive;
import com.zalneren.pet.util.AlarmUtil;
import com.zalneren.pet.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动宠物, 列出保存的闹铃
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The intent names the receiver class, so only that receiver gets it.
		sendBroadcast(new Intent(this, MyBroadcastReceive.class));

		List<String> rows = new ArrayList<String>();
		// getAllAlarm returns an empty list on a database error, so in that case the list view
		// shows no rows.
		for (Alarm alarm : new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao()).getAllAlarm()) {
			rows.add(alarm.getMessage() + "\n" + StringUtil.longDate2String2(alarm.getFirsttime()) + " "
					+ AlarmUtil.getAlarmCycle(alarm.getRepeatingcycle()));
		}
		ListView lv_alarm = (ListView) findViewById(R.id.lv_alarm);
		lv_alarm.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
